/*
 * Detail item that also carries a function from a string and a PfoJepEventInfo to an optional
 * string.
 */
package jp.co.norvivel.manabi.portfolio

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

class DetailItemCallback(label: String, key: String, html: Boolean = false, var callback: (String, PfoJepEventInfo) -> String?) :
    JepDetailItem(label, key, html)
