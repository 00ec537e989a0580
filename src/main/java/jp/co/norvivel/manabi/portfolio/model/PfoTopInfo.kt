/*
 * Groups the student record and the tag modal data, both null until set.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoTopInfo {
    var stdt: PfoStdt? = null
    var tagModal: PfoTagModal? = null
}
