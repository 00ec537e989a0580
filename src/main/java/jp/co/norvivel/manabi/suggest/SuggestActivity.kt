/*
 * Runs a feedback form. The user picks a category tab and a target from a spinner, writes 10 to
 * 1000 trimmed characters, and may attach up to three gallery images. On confirm, the attached
 * images upload one at a time through OkHttp. Each callback returns to the UI thread through
 * uploadFinish, which either starts the next upload or calls send. send posts the text, device
 * details and the collected image file names through an AsyncTask, and resets the form on success.
 * The category that is sent is read back from the input's hint, so selectTab must set it before
 * any send; selectImages, uploadFileNames and select_image_index are shared by the picker, upload
 * and send steps.
 */
package jp.co.norvivel.manabi.suggest

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import aws.model.ExecuteResult
import aws.model.UserOpinion

import com.orhanobut.logger.Logger

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.home.BaseDialog

import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

import org.json.JSONException
import org.json.JSONObject

/* ======================================================
    要望報告画面
   ====================================================== */
class SuggestActivity : ManabiBaseActivity(), TextWatcher
{
    // 対象spinner
    var targetListSpinner : Spinner? = null
    // spinnerで選択したテキスト
    var targetSpinnerText : String = ""

    // 送信タスク
    var task : AsyncTask<Void, Void, ExecuteResult>? = null
    // 選択種別ラベル (ここを送信時の種別コードとする)
    private val tints: Array<String> = arrayOf("不具合報告", "機能要望", "その他")

    // 該当ボタン
    private var tabBtns: Array<LinearLayout> = arrayOf()
    // 該当アイコン
    private var tabIcons: Array<ImageView> = arrayOf()
    // 該当ラベル
    private var tabTexts: Array<TextView> = arrayOf()

    // イメージ選択ボタン
    var imageSelectButtons : Array<FrameLayout> = arrayOf()
    // イメージクローズボタン
    var imageCloseButtons : Array<ImageView> = arrayOf()
    // フォトイメージ
    var selectImageViews : Array<ImageView> = arrayOf()

    // 選択されたイメージを保持
    var selectImages : MutableList<Uri> = mutableListOf<Uri>()
    // Server file names returned by successful uploads, appended in upload order so that entry n
    // becomes img(n+1) in send; cleared before each upload run and replaced by initImage.
    var uploadFileNames : MutableList<String> = mutableListOf<String>()
    // Request code for the storage permission prompt raised in showImageSelecter.
    private val PERMISION_READ_STORAGE = 1001
    // Request code that onActivityResult matches to recognize the image picker's result.
    private val PICK_IMAGE_REQUESTCODE = 400

    // Slot (0 to 2) whose select button was tapped last; onActivityResult writes the picked image
    // into this slot, so it must be set before showImageSelecter starts the picker.
    private var select_image_index = 0

    /**
     * 生成時
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_suggest)

        // initView must run before initListener, because the tab listener loop indexes tabBtns,
        // which is filled only in initView.
        initView()
        initListener()
    }

    // End onCreate

    // 画面初期化
    private fun initView() {
        // Start with the progress overlay hidden and the form shown; the submit path shows the
        // overlay and onPostExecute hides it again.
        findViewById<FrameLayout>(R.id.fl_suggest_progressbar).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_suggest_content).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.suggest_image_slot).clipToOutline = true

        // 機能要望をデフォルト選択にしておく
        findViewById<LinearLayout>(R.id.ll_function_hope_group).isSelected = true
        // 選択ボタン類
        tabBtns = arrayOf(findViewById(R.id.ll_miss_report_group), findViewById(R.id.ll_function_hope_group), findViewById(R.id.ll_other_hope_group))

        // アイコン類
        tabIcons = arrayOf(findViewById(R.id.iv_miss_report), findViewById(R.id.iv_function_hope), findViewById(R.id.iv_other_hope))

        // ラベル類
        tabTexts = arrayOf(findViewById(R.id.tv_miss_report), findViewById(R.id.tv_function_hope), findViewById(R.id.tv_other_hope))

        // spinner
        targetListSpinner = findViewById<Spinner>(R.id.sp_target_list)
        // Called after targetListSpinner is assigned, because getTargetListData skips attaching
        // the adapter and listener while that field is null.
        getTargetListData()

        // タブ
        selectTab(1)

        // 対象イメージボタン
        imageSelectButtons = arrayOf(findViewById(R.id.btn_image1), findViewById(R.id.btn_image2), findViewById(R.id.btn_image3))
        for (i in imageSelectButtons.indices)
        {
            imageSelectButtons[i].clipToOutline = true
        }

        // 対象イメージ
        selectImageViews = arrayOf(findViewById(R.id.iv_attachment1), findViewById(R.id.iv_attachment2), findViewById(R.id.iv_attachment3))
        // クローズボタン
        imageCloseButtons = arrayOf(findViewById(R.id.iv_attachment_close1), findViewById(R.id.iv_attachment_close2), findViewById(R.id.iv_attachment_close3))

        // 画像初期化
        initImage()

        // 入力数チェック
        updateCount()
    }

    // リスナー
    private fun initListener() {
        // The back arrow goes through the dispatcher so it behaves like the system back key, which
        // reaches onBackPressed below.
        findViewById<ImageView>(R.id.iv_suggest_nav_back).setOnClickListener {
            // 戻る
            this.onBackPressedDispatcher.onBackPressed()
        }

        // 該当タブボタンリスナー
        for (i in 0 until 3) {
            // Each tab passes its own index to selectTab, matching the order of tabBtns and tints:
            // 0 bug report, 1 feature request, 2 other.
            tabBtns[i].setOnClickListener {
                // タブを押されたときの処理
                selectTab(i)
            }
        }

        // updateCount disables this view while the count is out of range, so taps only reach
        // onTapSubmit with 10 to 1000 trimmed characters.
        findViewById<RelativeLayout>(R.id.rl_submit_group).setOnClickListener {
            // 「送信」押下時
            onTapSubmit()
        }

        // The activity is its own TextWatcher, so every edit runs onTextChanged and refreshes the
        // counter and the submit state.
        findViewById<EditText>(R.id.input).addTextChangedListener(this)

        // マニュアルURLを押したとき
        findViewById<LinearLayout>(R.id.ll_qa_group).setOnClickListener {
            // Opens the guidance page outside the app through Common.openURLOut.
            Common.openURLOut("https://study-app.example/doc/g94_annai/toiawase.html", this)
        }
        // お問い合わせFAQを押したとき
        findViewById<LinearLayout>(R.id.ll_qa_link_group).setOnClickListener {
            Common.openURLOut("https://study-app.example/doc/faq/", this)
        }

        // イメージ選択ボタン１
        findViewById<FrameLayout>(R.id.btn_image1).setOnClickListener {
            // Remember the tapped slot before launching the picker, since onActivityResult places
            // the result by this index.
            select_image_index = 0
            showImageSelecter()
        }

        // イメージ選択ボタン２
        findViewById<FrameLayout>(R.id.btn_image2).setOnClickListener {
            select_image_index = 1
            showImageSelecter()
        }

        // イメージ選択ボタン３
        findViewById<FrameLayout>(R.id.btn_image3).setOnClickListener {
            select_image_index = 2
            showImageSelecter()
        }

        // イメージクローズボタン１
        findViewById<ImageView>(R.id.iv_attachment_close1).setOnClickListener {
            // Close buttons remove by slot index; slot order equals the order of selectImages, so
            // index n removes the n-th picked image.
            closeImage(0)
        }
        // イメージクローズボタン２
        findViewById<ImageView>(R.id.iv_attachment_close2).setOnClickListener {
            closeImage(1)
        }
        // イメージクローズボタン３
        findViewById<ImageView>(R.id.iv_attachment_close3).setOnClickListener {
            closeImage(2)
        }

        // 注意事項をタップした場合
        findViewById<LinearLayout>(R.id.ll_terms_group).setOnClickListener {
            // Shows the notes dialog built in showTermsDialog.
            showTermsDialog()
        }
    }

    // イメージ選択ダイアログ
    private fun showImageSelecter() {
        // アクセス権限の確認
        if (ActivityCompat.checkSelfPermission(
                applicationContext,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // マニフェストに書いたパーミッションをリクエスト
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                PERMISION_READ_STORAGE
            )
        }
        // ギャラリー呼び出し
        val intent = Intent(
            Intent.ACTION_OPEN_DOCUMENT,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        ).apply {
            // Filter to only show results that can be "opened", such as a
            // file (as opposed to a list of contacts or timezones)
            addCategory(Intent.CATEGORY_OPENABLE)

            // Filter to show only images, using the image MIME data type.
            // If one wanted to search for ogg vorbis files, the type would be
            // "audio/ogg".
            // To search for all documents available via installed storage providers,
            // it would be "*/*".
            type = "image/*"
        }
        // The picked image comes back in onActivityResult tagged with PICK_IMAGE_REQUESTCODE.
        startActivityForResult(intent, PICK_IMAGE_REQUESTCODE)
    }

    // 画像を閉じる
    private fun closeImage(closeIndex: Int) {
        // リセット
        for (i in 0..2) {
            // First blank all three slots, then redraw from the shortened list so the remaining
            // images close up toward slot 0.
            selectImageViews[i].setImageURI(null)
            imageCloseButtons[i].visibility = View.INVISIBLE
            imageSelectButtons[i].visibility = View.INVISIBLE
        }
        // 削除
        selectImages.removeAt(closeIndex)

        // 表示をIndexに合わせて更新
        for ((i, image) in selectImages.withIndex()) {
            // With [A, B, C] and closeIndex 1 the list becomes [A, C]; slots 0 and 1 show A and C
            // with close buttons, and slot 2 is reset below.
            selectImageViews[i].setImageURI(image)
            imageCloseButtons[i].visibility = View.VISIBLE
            imageSelectButtons[i].visibility = View.VISIBLE
        }

        // 配列数の次表示分は選択ボタン表示
        selectImageViews[selectImages.size].setImageURI(null)
        // The slot just past the last image shows an empty select button so another image can be
        // added; since one image was just removed, size is at most 2 and this index stays in
        // range.
        imageCloseButtons[selectImages.size].visibility = View.INVISIBLE
        imageSelectButtons[selectImages.size].visibility = View.VISIBLE
    }

    // 起動時と、送信が終わったときなどに画像ボタンを初期表示へ
    fun initImage() {
        // 初期表示は０番目の選択ボタンのみ
        selectImageViews[0].setImageURI(null)
        // At first only slot 0 offers selection; later slots appear one by one as onActivityResult
        // fills the slot before them.
        imageCloseButtons[0].visibility = View.INVISIBLE
        imageSelectButtons[0].visibility = View.VISIBLE
        // 残りのボタンは非表示
        for (i in 1..2) {
            selectImageViews[i].setImageURI(null)
            imageCloseButtons[i].visibility = View.INVISIBLE
            imageSelectButtons[i].visibility = View.INVISIBLE
        }
        // Replaces both lists with new empty ones, dropping every picked image and every uploaded
        // name.
        selectImages = mutableListOf<Uri>()
        uploadFileNames = mutableListOf<String>()
    }

    // 選択イメージ用の戻りイベントを受け取る
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled picks and other request codes change nothing.
        if (requestCode == PICK_IMAGE_REQUESTCODE && resultCode == Activity.RESULT_OK) {
            // The document selected by the user won't be returned in the intent.
            // Instead, a URI to that document will be contained in the return intent
            // provided to this method as a parameter.
            // Pull that URI using resultData.getData().
            Log.d("", "画像が選択されました")
            var uri: Uri? = null

            if (data != null) {
                uri = data.data

                // Show the picked image in the tapped slot and reveal its close button.
                selectImageViews[select_image_index].setImageURI(uri)
                imageCloseButtons[select_image_index].visibility = View.VISIBLE
                // 次の枠があるときは表示を解除
                if(select_image_index < 2){
                    // Reveal the next slot's select button so one more image can be added, up to
                    // slot 2.
                    imageSelectButtons[select_image_index + 1].visibility = View.VISIBLE
                }
                // Appends when the slot lies past the list's end and replaces otherwise: with two
                // images (size 2), tapping slot 2 gives 1 < 2 and adds, while tapping slot 0 gives
                // 1 < 0, false, and replaces the first image.
                if (selectImages.size - 1 < select_image_index)
                    selectImages.add(select_image_index, uri!!)
                else
                    selectImages[select_image_index] = uri!!
            }
        }

    }

    // Sets the selected state on the button, icon and label of the tab at index and clears it on
    // the others; it also copies that tab's tints label into the input hint, which selectingType
    // later reads back as the type that is sent.
    private fun selectTab(index: Int) {
        // Loops over tabBtns.size, which is 3 after initView; tabIcons, tabTexts and tints are
        // indexed by the same i, so all four arrays need the same length.
        val length = tabBtns.size
        for (i in 0 until length) {
            if (index == i) {
                tabBtns[i].isSelected = true
                tabIcons[i].isSelected = true
                tabTexts[i].isSelected = true
                // タブが変更されたとき、テキストエリアのヒント内容を変化させる
                findViewById<EditText>(R.id.input).hint = tints[i]
            } else {
                // 該当しないものはクリア
                tabBtns[i].isSelected = false
                tabIcons[i].isSelected = false
                tabTexts[i].isSelected = false
            }
        }
    }

    // 現在の選択タブ
    private fun selectingType(): String = findViewById<EditText>(R.id.input).hint.toString()

    // SUBMIT
    private fun onTapSubmit() {
        // Nothing is sent until the user confirms in SuggestSubmitDialog.
        showSubmitDialog()
    }

    // ダイアログ
    private fun showSubmitDialog() {
        // The confirm listener shows the progress overlay, then either starts the upload chain at
        // index 0 or sends the text right away; the dialog is dismissed while the network work
        // continues in the background.
        SuggestSubmitDialog.Builder(this)
            .setSubmitButtonListener({ di, i ->
                // プログレスを表示
                findViewById<FrameLayout>(R.id.fl_suggest_progressbar).visibility = View.VISIBLE

                // 画像もアップロードする
                if (selectImages.size > 0) {
                    // Clear names left from an earlier attempt so a retry does not send stale or
                    // doubled file names.
                    uploadFileNames.clear()
                    sendPhoto(0)
                }
                // アップロードを実施
                else {

                    // 送信を実施
                    send()
                }

                di.dismiss()
            })
            .create()
            .show()
    }

    // Confirmation dialog that onPostExecute shows after a successful post.
    internal fun showSubmitFinishDialog() {
        BaseDialog(
            this,
            R.style.InfoDialogBackground,
            this,
            getString(R.string.suggest_finish_title),
            getString(R.string.suggest_finish_content)
        ).show()
    }

    // 画像アップロード
    private fun sendPhoto(index: Int): Boolean {
        // Uploads the image in slot index and returns at once; the outcome arrives later in
        // uploadFinish, called from an OkHttp thread. It returns true in every case.
        val url: String
        // A new client with 20 s connect and read timeouts and a 30 s write timeout is built for
        // each image.
        val client = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build()
        // 写真はセレクタのindex順なので、ループからの送信時はindexをもとに実施
        val imageView = selectImageViews[index]
        // The bitmap is read back from the slot's ImageView, not from the Uri; the cast expects
        // setImageURI to have produced a BitmapDrawable.
        val bitmapDrawable: BitmapDrawable = imageView.drawable as BitmapDrawable
        // 大きすぎる可能性のある画像を長辺2000まで小さくする
        var bitmap = bitmapDrawable.bitmap
        // The scale factor is 2000 over the longer side: a 4000×3000 image gives 0.5 and becomes
        // 2000×1500, while a 1800×1200 image is left unscaled.
        if (bitmap.width > 2000 || bitmap.height > 2000) {
            val magni =
                2000.0 / if (bitmap.width >= bitmap.height) bitmap.width else bitmap.height
            val sizex = (bitmap.width * magni).toInt()
            val sizey = (bitmap.height * magni).toInt()
            bitmap = Bitmap.createScaledBitmap(bitmap, sizex, sizey, true)
        }

        val byteArrayOutputStream = ByteArrayOutputStream()
        // Always encodes as JPEG at quality 80, whatever the source format was.
        bitmap.compress(
            Bitmap.CompressFormat.JPEG,
            80 /*ignored for PNG*/,
            byteArrayOutputStream
        )
        val mediaType = "image/jpeg".toMediaTypeOrNull()
        val data = byteArrayOutputStream.toByteArray()
        val body = RequestBody.create(mediaType, data)

        // A getAWSSDK value of "dev" picks the development base; every other value, including
        // "本番", picks the production base.
        url = when (appStorage().getAWSSDK()) {
            "dev" -> "https://opinion-api-dev.example/dev"
            "本番" -> "https://opinion-api.example/v1"
            else -> "https://opinion-api.example/v1"
        }

        // The JPEG goes as the raw body to userOpinionImageUpload, with the device UUID and the
        // API key as headers.
        val request: Request = Request.Builder()
            .url("$url/userOpinionImageUpload")
            .addHeader("uuid", appStorage().getUUID())
            .addHeader("x-api-key", appContext().awsApiKey)
            .addHeader("Content-Type", "image/jpeg")
            .post(body)
            .build()

        Logger.d("request upload start")

        // enqueue runs the call on OkHttp's own threads, so both callbacks below run off the UI
        // thread.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Logger.e(e, "request upload failed")
                // Network errors, a missing body, a non-SUCCESS status and unparseable JSON all
                // end in uploadFinish with success false and an empty name.
                uploadFinish(false, index, "")
            }

            override fun onResponse(call: Call, response: Response) {
                val resBodyStr: String? = response.body?.string()
                Logger.d("request upload done " + (resBodyStr ?: ""))

                if (resBodyStr == null) {
                    uploadFinish(false, index, "")
                } else {
                    try {
                        val obj = JSONObject(resBodyStr)
                        // Success needs a status field equal to "SUCCESS"; the stored name then
                        // comes from imageFileName, and if that key is missing getString throws
                        // JSONException, which the catch below turns into a failure.
                        if (obj.has("status") && obj.getString("status") == "SUCCESS") {
                            val imagefileName = obj.getString("imageFileName")
                            uploadFinish(true, index, imagefileName)
                        } else uploadFinish(false, index, "")
                    } catch (e: JSONException) {
                        Logger.e(e, "request upload failed")
                        uploadFinish(false, index, "")
                    }
                }
            }
        })

        return true
    }

    // アップロード終了コールバック
    fun uploadFinish(success: Boolean, index: Int, uploadfileName: String) {
        // Callers are OkHttp threads, so the method re-posts itself onto the UI thread and
        // returns; the rest runs only on the main thread, where the shared lists and views are
        // touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread { uploadFinish(success, index, uploadfileName) }
            return
        }
        Logger.d("uploadFinish")

        // On success the name is kept and the chain moves on: with three images, index 0 and 1
        // start the next upload, and at index 2 (size − 1 = 2, not greater) send is called.
        if (success) {
            // 成功した場合、アップロードしたファイル名をアップロードファイルとしてリストに追加する
            uploadFileNames.add(uploadfileName)
            // 次のファイルがある場合はアップロード継続
            if (selectImages.size - 1 > index) {
                sendPhoto(index + 1)
            }
            else{
                send()
            }
        } else {
            // A failed upload ends the chain; the post is sent with the names gathered so far, and
            // the images after the failed one are not uploaded.
            send()
        }

    }

    // POST
    private fun send() {
        // Applies the same trimmed limits as updateCount; outside 10 to 1000 characters it returns
        // without posting.
        val text = findViewById<EditText>(R.id.input).text.trim()
        val content = text.toString()
        if (content.length < countMin) return
        if (content.length > countMax) return

        // The message is laid out as "[対象]", the spinner text, "[本文]", then the trimmed body, each
        // on its own line.
        val targetContent = "[対象]" + "\n" + targetSpinnerText
        val mainContent = "[本文]"+ "\n" + content
        val message = targetContent + "\n" + mainContent

        // ログイン状態
        val isLogin = Common.isLogin()
        // DIGIの選択学年
        val digiGrade = WebCookie.getDigiGrade()
        // 選択しているもの
        val type = selectingType()
        // デバイス
        val device = Build.BRAND
        // デバイスモデル
        val deviceModel = Build.MODEL
        // OSバージョン
        val osVersion = Build.VERSION.RELEASE
        // 代表コード
        val daihyoCode = WebCookie.getDaihyoCode()

        Logger.d("send suggest start")

        // Every value above is read on the UI thread before the task starts; doInBackground then
        // uses these captured locals plus uploadFileNames and appStorage.
        task = object : AsyncTask<Void, Void, ExecuteResult>() {

            // 接続実行
            override fun doInBackground(vararg params: Void?): ExecuteResult? {
                // Any Throwable from the client is logged and leaves result null, which
                // onPostExecute treats as a failure.
                var result: ExecuteResult? = null
                try {
                    // バージョン番号
                    result = awsClient().userOpinionPost(UserOpinion().apply {
                        appVersion =     "6.0.2"
                        this.isLogin =   isLogin
                        targetGrade =    digiGrade
                        opinionType =    type
                        opinionContent = message
                        platform =       "Android"
                        deviceBrand =    device
                        this.deviceModel = deviceModel
                        this.osVersion = osVersion
                        this.daihyoCode = daihyoCode
                        // getOrNull turns missing entries into null, so with one uploaded image
                        // img2 and img3 are null.
                        img1 = uploadFileNames.getOrNull(0)
                        img2 = uploadFileNames.getOrNull(1)
                        img3 = uploadFileNames.getOrNull(2)
                    }, appStorage().getUUID())
                } catch (e: Throwable) {
                    Logger.e(e, "")
                }
                return result
            }

            // 接続後
            override fun onPostExecute(result: ExecuteResult?) {
                Logger.d("send suggest done")

                super.onPostExecute(result)
                // Drop the reference now that the task has finished.
                task = null
                // 終了後なにもしない
                if (isFinishing) {
                    // do nothing
                } else {
                    // A finishing activity gets no view updates; otherwise the overlay is hidden
                    // and the form shown again.
                    findViewById<FrameLayout>(R.id.fl_suggest_progressbar).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.ll_suggest_content).visibility = View.VISIBLE

                    // A null result or any status other than "SUCCESS" counts as a failure; the
                    // text and images are kept so the user can try again.
                    if (result == null || result.status != "SUCCESS") {
                        // エラーダイアログ
                        val handler = Handler(Looper.getMainLooper())
                        // On failure the alert is posted through a main-looper Handler, and the
                        // submit button is enabled again.
                        handler.post {
                            findViewById<FrameLayout>(R.id.fl_suggest_progressbar).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.ll_suggest_content).visibility = View.VISIBLE
                            findViewById<RelativeLayout>(R.id.rl_submit_group).isEnabled = true

                            Common.alert(this@SuggestActivity, "送信できませんでした\nお手数ですがもう一度お試しください", "エラー")
                        }
                    } else {
                        // 投稿を初期化
                        findViewById<EditText>(R.id.input).setText("")
                        // On success, clearing the text also runs updateCount through the watcher;
                        // the spinner goes back to position 0 and initImage resets the slots.
                        targetListSpinner?.setSelection(0)

                        // 写真の初期化
                        initImage()

                        // Dialog
                        showSubmitFinishDialog()
                    }
                }
            }
        }
        task!!.execute()
    }

    // ナビゲーションの戻る
    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed so that a running send task is cancelled too.
        onBackPressed()
        return true
    }

    // 戻る
    override fun onBackPressed() {
        super.onBackPressed()
        // cancel(true) may interrupt doInBackground; a cancelled AsyncTask calls onCancelled
        // instead of onPostExecute, so no result dialog appears.
        task?.cancel(true)
        task = null
    }

    /* Textwatch
   ==================================================================== */
    // 入力規制
    private val countMin: Int = 10
    // Both limits are set when the activity is constructed, so they hold 10 and 1000 before
    // onCreate reaches updateCount, even though they are declared near the end of the class.
    private val countMax: Int = 1000

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Runs on every edit, including programmatic setText calls.
        updateCount()
    }

    // 入力文字数を確認して、規制値より外の場合は送信ボタンを無効化
    private fun updateCount() {
        val s = findViewById<EditText>(R.id.input).text
        // Counts the trimmed text, so spaces at either end are ignored: "  hello world  " gives 11
        // and enables submit, while "   short  " gives 5 and disables it.
        val len = s.trim().length

        findViewById<TextView>(R.id.txt_count).text = len.toString()

        // Out of range turns the counter red, disables submit and swaps in the disabled
        // background; in range restores the normal color and the enabled background.
        if (len < countMin || len > countMax) {
            findViewById<TextView>(R.id.txt_count)
                .setTextColor(Color.RED)
            findViewById<RelativeLayout>(R.id.rl_submit_group).isEnabled = false
            findViewById<RelativeLayout>(R.id.rl_submit_group)
                    .setBackgroundResource(R.drawable.suggest_button_corner_disable_shape)
        } else {
            findViewById<TextView>(R.id.txt_count)
                .setTextColor(ContextCompat.getColor(this, R.color.colorText))
            findViewById<RelativeLayout>(R.id.rl_submit_group).isEnabled = true
            findViewById<RelativeLayout>(R.id.rl_submit_group)
                .setBackgroundResource(R.drawable.suggest_button_corner_enable_shape)
        }
    }

    // 対象のリストを設置
    private fun getTargetListData() {
        // Entries come from a string array resource; the listener below treats position 0 as the
        // "not selected" entry.
        val items = resources.getStringArray(R.array.suggest_target_list)

        val adapter = ArrayAdapter(this, R.layout.suggest_spinner_item, items)
        adapter.setDropDownViewResource(R.layout.suggest_spinner_dropdown_item)
        if (targetListSpinner != null) {
            targetListSpinner?.adapter = adapter
        }

        if (targetListSpinner != null) {
            // The listener keeps targetSpinnerText in step with the spinner; send copies that text
            // into the message's target line.
            targetListSpinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val spinner = parent as Spinner
                    val item = spinner.selectedItem as String

                    // Position 0 is always sent as "未選択", whatever text that entry shows.
                    if (position == 0) {
                        //スピナーの「未選択」が選択された時の処理
                        targetSpinnerText = "未選択"
                    } else {
                        //「未選択」以外が選択された時の処理
                        targetSpinnerText = item
                    }

                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    // Having no selection is also reported as "未選択".
                    targetSpinnerText = "未選択"
                }
            }
        }
    }

    // 注意事項
    private fun showTermsDialog() {
        // The notes dialog shows the term_html string and passes an extra true flag to BaseDialog.
        BaseDialog(
            this,
            R.style.InfoDialogBackground,
            this,
            getString(R.string.suggest_term_title),
            getString(R.string.term_html),
                true
        ).show()
    }

}
