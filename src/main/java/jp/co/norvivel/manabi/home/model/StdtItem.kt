package jp.co.norvivel.manabi.home.model

/**
 * 生徒基本情報取得APIの生徒データ
 */

class StdtItem {
    /**
     * Digital-IDと属性が格納されるリスト
     */
    var scch: Array<ScchItem> = arrayOf()

    /**
     * 生徒に紐づいたDigital-ID
     */
    var digitalId: String? = null
}
