/*
 * cdFlag starts at 0; the other scalars and every array element may be null.
 */
package jp.co.norvivel.manabi.home.model

class OneShotSearchResult {
    var cdFlag: Int = 0
    var hn: Int? = null
    var hx: Int? = null
    var sk: String? = null
    var kt: Array<Int?> = emptyArray()
    var pc: Array<Int?> = emptyArray()
}
