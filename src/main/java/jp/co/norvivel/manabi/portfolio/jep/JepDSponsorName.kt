/*
 * Returns v unless it is empty; an empty v falls back to the event's __sponsor_name detail.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

val JepDSponsorName = { v: String, info: PfoJepEventInfo ->
    if (v == "") info.detail("__sponsor_name") else v;
}
