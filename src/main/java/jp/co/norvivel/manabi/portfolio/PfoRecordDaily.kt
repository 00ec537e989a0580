/*
 * Holds shared defaults for record pages and TextInputLayout error helpers; error2 clears any
 * shown error before setting the new text, and clearError removes it.
 */
package jp.co.norvivel.manabi.portfolio

import com.google.android.material.textfield.TextInputLayout

import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplate

val placeholderTemplate = PfoRecordTemplate()

var placeholderDetail = "記録をするときには、出来事とそのとき考えたこと、今後の目標などを書こう。"

fun TextInputLayout.error2(txt: String) {
    error = null
    isErrorEnabled = false
    error = txt
}

fun TextInputLayout.clearError() {
    error = null
    isErrorEnabled = false
}
