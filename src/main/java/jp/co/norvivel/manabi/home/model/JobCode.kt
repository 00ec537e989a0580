/*
 * Wraps one array of DaigakuMstItem that starts out empty.
 */
package jp.co.norvivel.manabi.home.model

import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem

/**
 * 職業コード一覧の格納用
 */
class JobCode {
    var jobCodeList: Array<DaigakuMstItem> = emptyArray()
}
