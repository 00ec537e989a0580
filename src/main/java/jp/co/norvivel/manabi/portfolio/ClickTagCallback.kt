/*
 * Receiver for tag taps, given only the tapped tag's id string.
 */
package jp.co.norvivel.manabi.portfolio

interface ClickTagCallback {
    /**
     * タグをクリック(タップ)したときの処理
     */
    fun onClickTag(tagId: String)
}
