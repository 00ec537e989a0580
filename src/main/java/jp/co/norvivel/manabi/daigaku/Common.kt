/*
 * Shared helpers for the university screens: drawable and label tables, a check of on-screen
 * search parameters against stored ones, date formatting, half- to full-width conversion and
 * vocational-school detection. diffQueryParameters relies on diffStringList for its list checks,
 * and nothing here keeps state.
 */
package jp.co.norvivel.manabi.daigaku

import java.text.Normalizer
import java.util.regex.Pattern

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.calendar.isUnivCdSenmon
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams

/**
 * チェックイメージ
 */
val checkImageList = arrayOf(
    R.drawable.ic_baseline_check_box_outline_blank_24,
    R.drawable.ic_baseline_check_box_24,
    R.drawable.ic_baseline_indeterminate_check_box_24,
    R.drawable.ic_baseline_radio_button_unchecked_24,
    R.drawable.ic_baseline_radio_button_checked_24
)

/**
 * 矢印イメージ
 */
val arrowImageList = arrayOf(
    R.drawable.ic_baseline_keyboard_arrow_down_24,
    R.drawable.ic_baseline_keyboard_arrow_up_24,
)

/**
 * 絞り込み用デフォルトスピナーデータ
 */
val listLabel = arrayListOf("下限なし","上限なし")

/**
 * 画面内クエリパラメータとストレージ上クエリパラメータの比較
 * @return true:画面内パラメータetc.へ変更なし false:画面内パラメータetc.へ変更あり
 */
fun diffQueryParameters(q1: DaigakuQueryParams, q2: DaigakuQueryParams): Boolean {
    // A blank free-text q in q1 means every range and list field is compared; otherwise only q
    // counts.
    val queryStr = q1.q
    var result = false
    if (queryStr.isBlank()) {
        // q2.q is ignored in this branch, so a blank q1.q against a set q2.q with equal filters
        // still returns true.
        result = !(q1.dtf != q2.dtf
                || q1.dtt != q2.dtt
                || q1.edf != q2.edf
                || q1.edt != q2.edt
                || q1.ef != q2.ef
                || q1.et != q2.et
                || q1.gf != q2.gf
                || q1.gt != q2.gt
                || q1.hf != q2.hf
                || q1.ht != q2.ht
                || q1.ocf != q2.ocf
                || q1.oct != q2.oct
                || q1.nk_type != q2.nk_type
                || !diffStringList(q1.sk.toList(), q2.sk.toList())
                || !diffStringList(q1.pc.toList(), q2.pc.toList())
                || !diffStringList(q1.kt.toList(), q2.kt.toList())
                || !diffStringList(q1.ap.toList(), q2.ap.toList())
                || !diffStringList(q1.lc.toList(), q2.lc.toList())
                || !diffStringList(q1.op.toList(), q2.op.toList())
                || !diffStringList(q1.nk1.toList(), q2.nk1.toList())
                || !diffStringList(q1.nk2.toList(), q2.nk2.toList())
                || !diffStringList(q1.sh.toList(), q2.sh.toList())
                || !diffStringList(q1.st.toList(), q2.st.toList())
                )
    } else if (q1.q.isBlank() || q1.q != q2.q) {
        result = false
    } else {
        // Equal non-blank q values return true even when the filters differ.
        result = true
    }
    return result
}

/**
 * リストの比較
 * @param list1 画面内クエリパラメータのリスト
 * @param list2 ストレージ上クエリパラメータのリスト
 * @return true リストへ対する変更なし false リストの変更あり
 */
fun diffStringList(list1: List<String>, list2: List<String>): Boolean {
    // Ignores order and does not count duplicates, so [a, a, b] against [a, b, b] counts as
    // unchanged.
    return list1.size == list2.size &&
            list1.containsAll(list2) &&
            list2.containsAll(list1)
}

/**
 * 日付の編集(YYYYMMDD→YYYY/MM/DD)
 */
fun getFormatDate(input: String): String {
    // Non-blank input needs at least eight characters or substring throws; "12345678" becomes
    // "1234/56/78".
    return if (input.isBlank()) "" else "${input.substring(0, 4)}/${input.substring(4, 6)}/${input.substring(6, 8)}"
}

/**
 * 半角→全角変換
 */
fun changeHalfToFull(str: String?): String? {
    var ret: String?
    ret = str?.toUpperCase()
    // NFKC first folds full-width forms to plain ASCII, so full-width and half-width input end up
    // alike; null input returns null at the elvis below.
    ret = ret?.let { Normalizer.normalize(it, Normalizer.Form.NFKC) }?.let { normalized ->
        // 英数字を全角へ
        val builder = StringBuilder(normalized)
        for (i in 0 until builder.length) {
            val c = builder[i]
            if (c in '0'..'9' || c in 'A'..'Z' || c in 'a'..'z') {
                // 0xfee0 is the gap between ASCII 0x21–0x7e and full-width U+FF01–U+FF5E, so 'A'
                // (0x41) becomes 'Ａ' (0xFF21).
                builder.setCharAt(i, c + 0xfee0)
            }
        }
        builder.toString()
    }
    val converted = ret ?: return null
    val charArray = CharArray(converted.length) { converted[it] }
    for (i: Int in charArray.indices) {
        // Space has no full-width partner in that block, so it becomes the ideographic space
        // U+3000; U+2212 becomes the long-vowel mark U+30FC.
        if (charArray[i] == ' ') {
            charArray[i] = '　'
        } else if (charArray[i] == '\u2212') {
            charArray[i] = '\u30fc';
        } else if (charArray[i].code < 0x7f || charArray[i].code == 0x2212) {
            charArray[i] = charArray[i] + 0xfee0
        }
    }
    return String(charArray)
}

/**
 * 専門学校判定
 * 大学コードに英字を含む場合、または専門学校のコードの場合に専門学校と判定する
 * @return true:専門学校, false:専門学校以外
 */
fun isSenmon(univCd: String): Boolean {
    // Any ASCII letter returns true without calling isUnivCdSenmon; all-digit codes are passed to
    // it.
    val p = Pattern.compile("[A-Za-z]")
    return p.toRegex().containsMatchIn(univCd) || isUnivCdSenmon(univCd)
}
