/*
 * Uses the same fallback as JepDSponsorName: an empty v gives the __sponsor_name detail, otherwise
 * v.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDSponsorNameAlt = { v: String, info: PfoJepEventInfo ->
    if (v == "") info.detail("__sponsor_name") else v
}
