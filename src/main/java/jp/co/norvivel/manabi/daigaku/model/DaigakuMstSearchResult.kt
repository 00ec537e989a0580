/*
 * A status string plus a result that is never null and starts as empty lists.
 */
package jp.co.norvivel.manabi.daigaku.model

class DaigakuMstSearchResult { // データ構造
    var status: String = ""
    var result: DaigakuMstResult = DaigakuMstResult()
}
