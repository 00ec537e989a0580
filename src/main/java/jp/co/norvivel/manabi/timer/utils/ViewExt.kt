/*
 * Adds a click listener that ignores repeated taps and a helper that drops one leading zero from a
 * time string.
 */
package jp.co.norvivel.manabi.timer.utils

import android.os.SystemClock
import android.view.View

/**
 * 連打防止のクリックリスナー。前回のクリックから1秒以内のクリックは無視する
 */
fun View.setSafeOnClickListener(onSafeClick: (View) -> Unit) {
    // Each call gets its own timestamp, and starting at 0 lets the first tap through.
    var lastClickTime = 0L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime >= 1000) {
            lastClickTime = now
            onSafeClick(it)
        }
    }
}

/**
 * "HH : MM" の時の先頭の0を取り除く。"07 : 05" は "7 : 05" になる
 */
fun String.ignoreTimeZero(): CharSequence {
    // Only one zero is removed: "00 : 05" becomes "0 : 05".
    return if (length > 1 && this[0] == '0' && this[1].isDigit()) substring(1) else this
}
