package jp.co.norvivel.manabi.home.model

/**
 * Status defaults to "1" and each Umu flag to "0", all as strings; shoriexamId, shortName and
 * gakkaCd start null.
 */
class ShikenItem {
    // 成績処理会番号
    var shoriexamId: String? = null
    // 成績処理会短縮名称
    var shortName: String? = null
    // 成績処理会番号
    var examId: String = ""
    // 成績処理会名称
    var name: String = ""
    // 公開日
    var releaseDay: String = ""
    // ステータス
    var status: String = "1"
    // 記述有無
    var kijutsuUmu: String = "0"
    // 英作文・スピーキング有無
    var engSpeakingUmu: String = "0"
    // 講評・まとめ有無
    var summaryUmu: String = "0"
    // 学科CD
    var gakkaCd: String? = null
}
