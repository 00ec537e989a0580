package jp.co.norvivel.manabi.home.model

/**
 * header and stdt start non-null, holding a blank header and an empty array.
 */
class ScchResponse {

//    {
//        "header" : {  ヘッダー
//          "callDate" : "yyyyMMddHHmmss",  受信日時
//          "resultCode": 0,  結果コード 正常=0、異常=-1
//          "errorInfo" : null,  エラー情報なし
//          "responseDate" : "yyyyMMddHHmmss"  応答日時
//        },
//        "stdt": [
//          {
//            }    志望校マスター
//          ]
//    }

    var header: ScchHeader = ScchHeader()
    var stdt: Array<StdtItem> = emptyArray()
}
