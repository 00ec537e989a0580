package jp.co.norvivel.manabi.portfolio

/**
 * リンククリック時の遷移先種別
 *
 */
enum class LinkSpanType {
    /**
     *　ファイル
     */
    FILE,
    /**
     * URLオンリーリンク
     */
    URL
}
