/*
 * Runs the app's startup sequence. onCreate loads the AWS settings, keeps any push extras, and
 * stores either an SNS redirect code or an app-link URL. It then picks a route based on whether
 * start info is already cached and whether a UUID is stored. The public success and failure
 * methods are handed to the tasks this screen starts. A successful start-info fetch stores the
 * notice lists, then goes through the tutorial (first launch only) and next(). onActivityResult
 * rejoins that chain after the tutorial or login screen, and every failure path ends in
 * ErrorActivity.
 */
package jp.co.norvivel.manabi.home

import android.content.Intent
import android.os.Bundle

import aws.model.ResAppStartItemInfo

import jp.co.norvivel.manabi.AWSLog
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.LogId
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage

/**
 * Request codes that tell the tutorial result apart from the login result in onActivityResult; the
 * two values only need to differ.
 */
private const val RequetCodeLogin = 1
private const val RequetCodeTutorial = 2

/**
 * 起動画面
 * UUID作成（未作成時）→ 起動情報取得 → チュートリアル（初回）→ ログイン状態ならログインし直し → ホーム
 */
class LauncherActivity : ManabiBaseActivity() {

    // SNS認証のリダイレクトで受け取った認証コード
    private var snsAuthCode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)

        appContext().awsEnv = appStorage().getAWSSDK()
        // push通知から起動した場合のデータ（処理はホーム画面で行う）
        intent.extras?.let { appContext().pushData = it }
        // アプリリンク / SNS認証のリダイレクト
        intent.data?.let { uri ->
            val code = uri.getQueryParameter("code")
            // A URL is treated as the SNS redirect only if its path ends with the redirect page
            // and it carries a non-blank code. For example, a redirect with an empty "code=" falls
            // into the else branch and is kept as an app link, which startHome later opens.
            if (uri.path?.endsWith("nativeapp/authredirect.html") == true && !code.isNullOrBlank()) {
                snsAuthCode = code
            } else {
                appContext().applinkUrl = uri.toString()
            }
        }

        when {
            // 起動情報取得済み（アプリ起動中）の場合はホームへ
            appContext().startInfo != null && snsAuthCode == null -> startHome()
            // Start info is cached but an SNS code arrived, so fetching is skipped and next()
            // forwards the code to LoginActivity.
            appContext().startInfo != null -> next()
            // With no stored UUID one is created first; createUUIDSuccess saves it and only then
            // fetches start info.
            appStorage().getUUID().isBlank() -> TaskGetUUID(this).execute()
            else -> TaskGetStartInfo(this).execute()
        }
    }

    fun createUUIDSuccess(uuid: String) {
        appStorage().saveUUID(uuid)
        TaskGetStartInfo(this).execute()
    }

    fun createUUIDFailed() {
        AWSLog.error(LogId.UUIDCreateFailed)
        netError()
    }

    fun getStartInfoSuccess(res: ResAppStartItemInfo) {
        appContext().startInfo = res
        // お知らせ一覧と、そのうちまだ表示していないもの（ホームで表示する）
        appContext().shirase = res.displayInfo?.infomationDialog.orEmpty().map { checkInfomationDialogItem(it) }.toMutableList()
        // The unshown notices are the full list minus ids already marked shown, ordered by
        // displayOrder. For example, orders 3 and 1 with neither shown become [1, 3].
        appContext().shiraseLast = appContext().shirase.filterNot { appStorage().isShiraseShown(it.id) }.sortedBy { it.displayOrder }.toMutableList()
        // マナビID送信に失敗していれば再送する
        if (appStorage().isSendManbiIDFailed() && Common.isLogin()) {
            TaskSendManabiId().execute()
        }
        // Returning here defers next() to onActivityResult under RequetCodeTutorial, which
        // proceeds whatever the tutorial's resultCode was.
        if (!appStorage().hasShownTutorial()) {
            val intent = Intent(this, TutorialActivity::class.java)
            intent.putExtra("isFromLauncher", true)
            startActivityForResult(intent, RequetCodeTutorial)
            return
        }
        next()
    }

    fun getStartInfoFailed() {
        AWSLog.error(LogId.MaintenanceGetFailed)
        netError()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            RequetCodeTutorial -> next()
            // The login result is not checked; home opens whether login succeeded or was
            // cancelled.
            RequetCodeLogin -> startHome()
        }
    }

    /**
     * SNS認証コードがあれば認証へ、ログイン中ならログインし直し、それ以外はホームへ
     */
    private fun next() {
        val intent = Intent(this, LoginActivity::class.java)
        // An SNS code takes priority over an existing login; only with neither does the flow go
        // straight home.
        if (snsAuthCode != null) {
            intent.putExtra("snsAuthCode", snsAuthCode)
        } else if (Common.isLogin()) {
            intent.putExtra("isFromLauncher", true)
        } else {
            startHome()
            return
        }
        startActivityForResult(intent, RequetCodeLogin)
    }

    private fun startHome() {
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
        // Combined with finish() below, this keeps the launcher out of the back stack behind home.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        // アプリリンクのURLを開く
        if (appContext().applinkUrl.isNotBlank()) {
            Common.openURLIn(appContext().applinkUrl, this)
        }
        finish()
    }

    private fun netError() {
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }
}
