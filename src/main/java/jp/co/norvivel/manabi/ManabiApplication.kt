/*
 * Keeps the app-wide objects on the one application instance and exposes them through top-level
 * functions such as appStorage and awsClient. Those functions read the lateinit instance, so
 * calling them before onCreate runs throws UninitializedPropertyAccessException.
 */
package jp.co.norvivel.manabi

import android.app.Activity
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import aws.ManabiAPIClient
import aws.model.Log
import com.amazonaws.mobileconnectors.apigateway.DevAWSClientFactory
import com.orhanobut.logger.AndroidLogAdapter
import com.orhanobut.logger.Logger
import devliving.online.securedpreferencestore.SecuredPreferenceStore
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.mail.Mail
import jp.co.norvivel.manabi.portfolio._PfoContext

/**
 * アプリ本体。起動時に保存領域を初期化し、通知チャンネル "push" を作る
 */
class ManabiApplication : Application() {

    var mainActivity: HomeBottomBaseActivity? = null

    val appContext = AppContext()
    val storage = Storage()
    val mail = Mail()
    val pfoContext = _PfoContext()
    /**
     * Built on first use, so appContext.awsApiKey is read at that point, and later calls reuse the
     * same client.
     */
    val awsClient: ManabiAPIClient by lazy {
        DevAWSClientFactory().apiKey(appContext.awsApiKey).build(ManabiAPIClient::class.java)
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        Logger.addLogAdapter(AndroidLogAdapter())
        SecuredPreferenceStore.init(this)
        storage.init(this)
        // Creating a channel whose id already exists does not add a second one, so repeating this
        // at each start is harmless.
        val channel = NotificationChannel("push", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT)
        (getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }

    companion object {
        lateinit var instance: ManabiApplication
    }
}

fun app(): ManabiApplication = ManabiApplication.instance

fun appContext(): AppContext = app().appContext

fun appStorage(): Storage = app().storage

fun appMail(): Mail = app().mail

fun pfoContext(): _PfoContext = app().pfoContext

fun awsClient(): ManabiAPIClient = app().awsClient

fun mainActivity(): Activity? = app().mainActivity

/**
 * 全画面の基底アクティビティ
 */
open class ManabiBaseActivity : AppCompatActivity() {

    /**
     * Checked on every resume, so a change made in settings applies when the user comes back to a
     * screen.
     */
    override fun onResume() {
        super.onResume()
        // 画面をスリープさせない (設定画面で保存)
        if (appStorage().getKeepScreen()) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

/**
 * タブレット (最小幅 600dp 以上) かどうか
 */
fun isPad(context: Context): Boolean {
    // smallestScreenWidthDp ignores rotation: a phone of 411dp by 891dp reports 411 and returns
    // false in both orientations.
    return context.resources.configuration.smallestScreenWidthDp >= 600
}

/**
 * 長辺が max を超える画像を max に縮める
 */
fun Bitmap.resize(max: Int): Bitmap {
    // A 4000x3000 bitmap with max 1000 gives scale 0.25 and a 1000x750 copy, while an 800x600
    // bitmap gives 1.25 and is returned unchanged.
    val scale = max.toFloat() / maxOf(width, height)
    if (scale >= 1f) return this
    return Bitmap.createScaledBitmap(this, (width * scale).toInt(), (height * scale).toInt(), true)
}

fun resizeBitmap(imageView: ImageView, max: Int) {
    val bitmap = (imageView.drawable as? BitmapDrawable)?.bitmap ?: return
    val resized = bitmap.resize(max)
    // The identity check updates the view only when resize made a new bitmap.
    if (resized !== bitmap) imageView.setImageBitmap(resized)
}

/**
 * エラーログの送信
 */
class TaskSendErrorLog(val id: String, val desc: String) : AsyncTask<Void, Void, Unit>() {

    /**
     * Runs on the AsyncTask worker thread; any exception is written to Logger and dropped, so a
     * failed send is not retried.
     */
    override fun doInBackground(vararg params: Void?) {
        try {
            val log = Log()
            log.id = id
            log.description = desc
            awsClient().logPost(log)
        } catch (e: Exception) {
            Logger.e(e, "send error log failed")
        }
    }
}
