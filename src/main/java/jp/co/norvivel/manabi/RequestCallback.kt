/*
 * Receives a finished BaseRequest through response; NoCallback does nothing with it.
 */
package jp.co.norvivel.manabi

/**
 * 通信結果の受け取り口
 */
interface RequestCallback {
    fun response(base: BaseRequest)
}

/**
 * 結果を使わない通信の既定の受け取り口
 */
object NoCallback : RequestCallback {
    override fun response(base: BaseRequest) {}
}
