/*
 * Adds helpers for Material widgets: one makes the tabs of a TabLayout ignore touches, and two
 * read and write the text of a TextInputLayout's inner EditText.
 */
package jp.co.norvivel.manabi.portfolio

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout

private val openCampusTemplate =
"""■オープンキャンパス参加の背景・目的

■キャンパスの雰囲気

■施設・設備（図書館・研究室・学食など）

■参加したイベント（模擬授業・入試説明会など）

■その他（サークル活動や就職状況など）

■結果・結論（気持ちが深まったこと、変わったこと）

■今後どうしていきたいか
"""

fun TabLayout.disableSelect() {
    (getChildAt(0) as? ViewGroup)?.also { slidingTabs ->
        val lastIndex = slidingTabs.childCount - 1
        for (index in 0..lastIndex) {
            // Returning true consumes every touch, so a tab can no longer be tapped; tabs added
            // after this call are not affected.
            slidingTabs.getChildAt(index).setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    return true
                }
            })
        }
    }
}

fun TextInputLayout.setText(txt: String) {
    editText?.setText(txt)
}

fun TextInputLayout.text(): String {
    // Yields an empty string when no EditText is attached.
    return editText?.text?.toString() ?: ""
}
