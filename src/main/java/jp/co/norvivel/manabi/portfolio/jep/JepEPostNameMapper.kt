/*
 * Resolves the post name by comparing the incoming value with "P718".
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

// 役職名
internal val JepEPostNameMapper = pfo@{ it: String, info: PfoJepEventInfo ->
    if (it == "P718") {
        // A match returns the post_name_text detail.
        info.detail("post_name_text")
    } else {
        // Any other value looks up the post_name detail, not the incoming value, in jepPostName.
        jepPostName[info.detail("post_name")]
    }
}
