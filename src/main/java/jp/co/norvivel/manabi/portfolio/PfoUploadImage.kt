/*
 * Uploads a bitmap as a multipart JPEG to the portfolio upload endpoint and keeps the stored
 * file's URL. start() runs prepare(), shrinks the bitmap in place, compresses it and enqueues the
 * call with this object as the OkHttp Callback. The outcome arrives asynchronously in onFailure or
 * onResponse, and both end in finish.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.graphics.Bitmap

import com.orhanobut.logger.Logger

import java.io.ByteArrayOutputStream
import java.io.IOException

import jp.co.norvivel.manabi.NoCallback
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.stringOrNull

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONObject

/**
 * 画像アップロードAPI
 */
class PfoUploadImage(
    image: Bitmap,
    callback: RequestCallback = NoCallback,
    activity: Activity? = null
) : PfoRequest(callback, activity), Callback {

    var image : Bitmap
    /**
     * Stem of the multipart file name; if left empty, the part is sent as ".jpeg".
     */
    var fileName : String = ""
    var fileStoreUrl : String = ""
    /**
     * Longest side in pixels that resizeImage allows.
     */
    var maxSize = 2048.0

    init {
        this.image = image
    }

    override fun start(): Boolean {

        // 共通処理
        prepare()

        // This must run before compress so that the encoded JPEG is built from the scaled bitmap.
        resizeImage()

        Logger.d("upload image start")

        // リクエストボディ作成
        val outputStream = ByteArrayOutputStream()
        image.compress(Bitmap.CompressFormat.JPEG, 80, outputStream)
        val requestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), outputStream.toByteArray())
        val reqBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("attachedFile", "${fileName}.jpeg", requestBody)
            .build()

        // リクエスト作成
        val request = Request.Builder()
            .url(appContext().manabiHost + "portfolio/services/public/upload")
            .post(reqBody)
            .build()

        // リクエスト実行
        client.newCall(request).enqueue(this)

        // True only means the call was queued; the result comes later through finish.
        return true
    }

    /**
     * 縦横ともmaxSize以内の大きさに縮小する。
     */
    fun resizeImage(){
        // Scale starts at 1.0, so images already within maxSize are never enlarged. For example,
        // 4096x3072 gives r1 0.5 and r2 about 0.67, so scale is 0.5 and the result is 2048x1536.
        var scale = 1.0
        val r1 = (maxSize / image.width)
        val r2 = (maxSize / image.height)
        scale = kotlin.math.min(scale, r1)
        scale = kotlin.math.min(scale, r2)

        Logger.d("resize image scale ${scale}")
        if (scale < 1.0) {
            val newImage =
                Bitmap.createScaledBitmap(image, (image.width * scale).toInt(), (image.height * scale).toInt(), false)
            // Recycling frees the original's pixel memory, so the old bitmap must not be drawn
            // after this.
            if (image != null && !image.isRecycled) {
                image.recycle()
                image = newImage
            }
        }
    }

    override fun onFailure(call: Call, e: IOException) {

        Logger.e(e,"upload image failed")

        // 共通処理
        finish(false)
    }

    override fun onResponse(call: Call, response: Response) {

        Logger.d("upload image done")

        // 成功時のJSON解析

        response.body?.let {
            // レスポンスBODY データ取得
            it.stringOrNull()?.apply {
                // Non-JSON bodies, missing keys or any other exception fall through to
                // finish(false). The return below leaves onResponse, so that path is skipped on
                // success.
                try {
                    val json = JSONObject(this)
                    json.getJSONObject("attachedFile")?.let{
                        it.getString("fileStoreUrl")?.let{
                            fileStoreUrl = it

                            // 共通処理
                            finish(true)
                            return
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        // 共通処理
        finish(false)
    }

}
