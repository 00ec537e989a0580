/*
 * Wraps the template array under tmplates, which is empty by default.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoRecordTemplates {
    var tmplates: Array<PfoRecordTemplate> = arrayOf()
}
