package jp.co.norvivel.manabi.search

import android.app.Activity
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.RequestCallback
import okhttp3.OkHttpClient

/**
 * Api通信基本クラス
 */
open class SearchRequest(callback: RequestCallback, activity: Activity?) : BaseRequest(callback, activity) {

    /**
     * okhttp3 client
     */
    var client = OkHttpClient.Builder()
            .build()

}
