/*
 * Throttles button presses: isFastClick returns true only when at least 500 ms have passed since
 * its previous call.
 */
package jp.co.norvivel.manabi.monshin

private const val MIN_CLICK_DELAY_TIME = 500
private var lastClickTime: Long = 0

/**
 * ボタン連続押下チェック
 */
fun isFastClick(): Boolean {
    val currentTime = System.currentTimeMillis()
    val isFastClick = currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME
    lastClickTime = currentTime
    return isFastClick
}
