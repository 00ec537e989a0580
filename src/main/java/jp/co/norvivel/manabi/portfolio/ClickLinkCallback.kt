/*
 * Receiver for link taps, given the tapped URL and its LinkSpanType.
 */
package jp.co.norvivel.manabi.portfolio

interface ClickLinkCallback {
    /**
     * URLリンクをクリック(タップ)したときの処理
     */
    fun onClickLink(url: String, type: LinkSpanType)
}
