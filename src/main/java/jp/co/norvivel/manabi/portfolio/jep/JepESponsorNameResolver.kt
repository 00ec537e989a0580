/*
 * An empty incoming value falls back to the __sponsor_name detail. Any non-empty value is returned
 * unchanged.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal val JepESponsorNameResolver = pfo@{ it: String, info: PfoJepEventInfo ->
    if (it == "") {
        info.detail("__sponsor_name")
    } else {
        it
    }
}
