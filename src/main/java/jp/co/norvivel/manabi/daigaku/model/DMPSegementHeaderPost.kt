package jp.co.norvivel.manabi.daigaku.model

class DMPSegementHeaderPost { // データ構造
    /**
     * Present only when the request failed; callers just test it for null.
     */
    var errorInfo: Any? = null
}
