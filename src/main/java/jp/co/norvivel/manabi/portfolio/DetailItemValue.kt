/*
 * Detail item that adds a suffix string, empty by default, to the shared fields.
 */
package jp.co.norvivel.manabi.portfolio

class DetailItemValue(label: String, key: String, html: Boolean = false, var suffix: String = "") :
    JepDetailItem(label, key, html)
