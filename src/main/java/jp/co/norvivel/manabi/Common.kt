/*
 * Routes URLs to the external browser, the in-app BrowserActivity or native screens, and also
 * holds the login checks, the single sign-on flow, dialogs, badge updates and small formatting
 * helpers. openURL classifies a URL with isLinkToOuter. openURLOut then pins the intent to the
 * resolved default browser. openURLIn first lets linkToNative claim the URL and falls back to
 * BrowserActivity only when it returns false. Single sign-on chains two AsyncTasks:
 * taskSsoOnetimeIdApi may hand off to taskSessionIdUpdateApi, which calls back into
 * taskSsoOnetimeIdApi with a refreshed session. Shared state lives in appStorage(), appContext(),
 * WebCookie and the asesessmentFlag field.
 */
package jp.co.norvivel.manabi

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.util.Base64
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import cz.msebera.android.httpclient.NameValuePair
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity
import cz.msebera.android.httpclient.client.methods.HttpPost
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder
import cz.msebera.android.httpclient.message.BasicNameValuePair

import java.io.ByteArrayOutputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale

import jp.co.norvivel.manabi.ankicard.AnkicardTopActivity
import jp.co.norvivel.manabi.ankicard.AnkicardWebkkTopActivity
import jp.co.norvivel.manabi.calendar.CalendarActivity
import jp.co.norvivel.manabi.camera.CameraActivity
import jp.co.norvivel.manabi.home.BrowserActivity
import jp.co.norvivel.manabi.home.FragmentType
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.home.LoginActivity
import jp.co.norvivel.manabi.home.PDFActivity
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateRequestParams
import jp.co.norvivel.manabi.home.model.ApiSessionIdUpdateResponseResult
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdRequestParams
import jp.co.norvivel.manabi.home.model.ApiSsoOnetimeIdResponseResult
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import jp.co.norvivel.manabi.monshin.MonshinEditTopActivity
import jp.co.norvivel.manabi.moshimsg.MoshiMsgTimeLineActivity
import jp.co.norvivel.manabi.portfolio.PfoCommon
import jp.co.norvivel.manabi.profile.ProfileTopActivity
import jp.co.norvivel.manabi.timer.Status
import jp.co.norvivel.manabi.timer.TimeBottomBaseActivity
import jp.co.norvivel.manabi.timer.TimerCountdownActivity
import jp.co.norvivel.manabi.timer.TimerFinishActivity
import jp.co.norvivel.manabi.timer.TimerStopWatchActivity

import me.leolin.shortcutbadger.ShortcutBadger

/**
 * Kotlin object, so each helper and the asesessmentFlag field are shared across the whole process.
 */
object Common {
    /**
     * Shows a dialog that cannot be cancelled by back or an outside tap; its single button only
     * dismisses it. Callers passing only content get an empty title and an "OK" button.
     */
    fun alert(context: Context, content: String, title: String = "", okTxt: String = "OK") {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(content)
        builder.setCancelable(false)
        builder.setPositiveButton(okTxt, { dialog, which -> dialog.cancel() })
        val alert = builder.create()
        alert.show()
    }

    fun hideKeyboard(activity: Activity) {
        // Uses the window token of the activity's content root; when findViewById returns null,
        // the keyboard is left as it is.
        val view = activity.findViewById<View>(android.R.id.content)
        view?.let {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

    /**
     * The choice comes entirely from isLinkToOuter. For example, a URL containing "assessstp=1"
     * always goes to openURLOut, unless isDeveloping() is true and the URL matches a debug inner
     * link.
     */
    fun openURL(url: String, context: Context) {
        if (isLinkToOuter(url)) {
            openURLOut(url, context)
        } else {
            openURLIn(url, context)
        }
    }

    /**
     * Resolves which activity handles a plain https VIEW intent to learn the default browser
     * package, then pins the real intent to that package so the URL opens there rather than in
     * another app that claims the link. A resolved package named "android" is treated as no
     * specific browser, and the intent is left unpinned. Any failure, including no matching
     * activity, is logged and swallowed.
     */
    fun openURLOut(url: String, context: Context) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://xxx.xxx.xxx.xxx"))
            var browserPackageName: String? = null
            // API 33 added the ResolveInfoFlags overload; older versions use the int-flag overload
            // with the same MATCH_DEFAULT_ONLY meaning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                val resolveInfo = context.packageManager.resolveActivity(browserIntent, PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY.toLong()))
                browserPackageName = resolveInfo?.activityInfo?.packageName
            } else {
                val resolveInfo = context.packageManager.resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY)
                browserPackageName = resolveInfo?.activityInfo?.packageName
            }
            if (browserPackageName != null && browserPackageName != "android") {
                intent.`package` = browserPackageName
            }
            context.startActivity(intent)
        } catch (e: Throwable) {
            Logger.e(e, "")
        }
    }

    /**
     * Appends path to manabiHost verbatim with no separator added, and always opens externally,
     * whatever isLinkToOuter would say.
     */
    fun openManabiOut(path: String, context: Context) {
        openURLOut(appContext().manabiHost + path, context)
    }

    /**
     * Returns early when linkToNative has already started a native screen. Only unclaimed URLs
     * reach BrowserActivity, which gets the URL under "url" and the caller's simple class name
     * under "fromActivity".
     */
    fun openURLIn(url: String, context: Context) {
        if (linkToNative(url, context)) {
            return
        }

        val intent = Intent(context, BrowserActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("fromActivity", context::class.simpleName)
        context.startActivity(intent)
    }

    fun openManabiIn(path: String, context: Context) {
        // Same concatenation as openManabiOut, but the result still passes through linkToNative
        // before the in-app browser.
        openURLIn(appContext().manabiHost + path, context)
    }

    /**
     * Login needs all three of these: a non-blank stored session id, a user id that starts with
     * "sassi" after lowercasing (so "SASSI01" qualifies), and a non-blank DigiGrade cookie. If any
     * one fails, the result is false.
     */
    fun isLogin(): Boolean {
        val snsLoginInfo = appStorage().getSnsLoginInfo()

        if (snsLoginInfo.sessionId.isBlank()) {
            return false
        }

        val userId_lower = snsLoginInfo.userid.lowercase(Locale.getDefault())
        return if (userId_lower.isNotBlank() && userId_lower.startsWith("sassi")) {
            WebCookie.getDigiGrade().isNotBlank()
        } else {
            false
        }
    }

    fun openUrlWithSSO(path: String, errorHandler:() -> Unit, context: Context) {
        // The result arrives asynchronously. On success the SSO URL opens in the external browser;
        // on failure errorHandler runs on the main thread from onPostExecute.
        taskSsoOnetimeIdApi(appStorage().getSnsLoginInfo(), errorHandler, context ,path)
    }

    /**
     * Debounce flag for the assessment record link in linkToNative. It is set to true when that
     * screen opens and reset to false by a Handler one second later, so a second tap inside that
     * window is ignored.
     */
    var asesessmentFlag = false

    /**
     * Posts app_id, sessionid and authid as a UTF-8 form to "appapi/onetimekey" on snsAuthHost in
     * the background and parses the JSON reply with Moshi. Any exception is logged and the
     * default-constructed result is returned instead. In onPostExecute, "ONETIME0000" opens the
     * SSO URL, "ONETIME0001" starts a session refresh, and any other code calls errorHandler.
     */
    internal fun taskSsoOnetimeIdApi(snsLoginInfo: SnsLoginInfo, errorHandler:() -> Unit, context: Context, nextUrl: String) {
        val inputParams = ApiSsoOnetimeIdRequestParams()
        inputParams.appId = context.getString(R.string.app_id)
        inputParams.authid = snsLoginInfo.authid
        inputParams.sessionid = snsLoginInfo.sessionId

        Logger.d("SsoOnetimeId Api start")
        object : AsyncTask<Void, Void, ApiSsoOnetimeIdResponseResult>() {
            override fun doInBackground(vararg params: Void?): ApiSsoOnetimeIdResponseResult {
                var outputParams: ApiSsoOnetimeIdResponseResult = ApiSsoOnetimeIdResponseResult()
                try {
                    var url = appContext().snsAuthHost + "appapi/onetimekey"
                    // request POST info
                    val apiParam = ArrayList<NameValuePair>()
                    apiParam.add(BasicNameValuePair("app_id", inputParams.appId))
                    apiParam.add(BasicNameValuePair("sessionid", inputParams.sessionid))
                    apiParam.add(BasicNameValuePair("authid", inputParams.authid))

                    // inputParams was filled from snsLoginInfo, so these writes persist the
                    // instance that was passed in. This matters when taskSessionIdUpdateApi calls
                    // back here with a refreshed session id and authid: they are saved at this
                    // point.
                    snsLoginInfo.sessionId = inputParams.sessionid
                    snsLoginInfo.appId = inputParams.appId
                    snsLoginInfo.authid = inputParams.authid
                    appStorage().setSnsLoginInfo(snsLoginInfo)

                    val builder = HttpClientBuilder.create()
                    val client = builder.build()
                    val post = HttpPost(url)
                    try {
                        // If this fails, it is only logged and the request is still sent without a
                        // form body.
                        post.setEntity(UrlEncodedFormEntity(apiParam, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        // Log exception
                        Logger.e(e, "SsoOnetimeId Api error")
                        e.printStackTrace()
                    }

                    var respData = ""

                    // use closes the client after the block; response.use closes the response once
                    // its entity has been copied into the buffer.
                    client?.use {
                        val response = client.execute(post)
                        val outputStream = ByteArrayOutputStream()
                        response.use { response.entity.writeTo(outputStream) }

                        // ByteArrayOutputStream.toString decodes the bytes with the platform
                        // default charset.
                        respData = outputStream.toString()

                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        val jsonAdapter = moshi.adapter(ApiSsoOnetimeIdResponseResult::class.java)
                        // A body that parses to JSON null makes !! throw; the outer catch then
                        // keeps the default result.
                        outputParams = jsonAdapter.fromJson(respData)!!
                    }
                } catch (e: Exception) {
                    // Log exception
                    Logger.e(e, "SsoOnetimeId Api error")
                    e.printStackTrace()
                }
                return outputParams
            }

            // Runs on the main thread, so errorHandler and the activity start below happen on the
            // UI thread. A null result fails both code comparisons and reaches errorHandler.
            override fun onPostExecute(result: ApiSsoOnetimeIdResponseResult?) {
                super.onPostExecute(result)
                if(result?.resultcode == "ONETIME0000") {
                    Logger.d("SsoOnetimeId Api done")
                    // Records the refresh time and sets the sns_provider_id cookie for WebViews
                    // before leaving the app.
                    appStorage().setLoginRefreshTime(System.currentTimeMillis())
                    addSsoCookie(appContext().snsProviderId)

                    // app_id and nextUrl are URL-encoded but onetimeid is inserted as returned.
                    // For example, a nextUrl of "x/y?z=1" is sent as "x%2Fy%3Fz%3D1".
                    val query = "?app_id=" + URLEncoder.encode(context.getString(R.string.app_id), "UTF-8") +
                                "&onetimeid=" + result?.onetimeid + "&next=" + URLEncoder.encode(nextUrl, "UTF-8")

                    // Opened with openURLOut directly, bypassing both isLinkToOuter and
                    // linkToNative.
                    openURLOut(appContext().snsAuthHost + "appsso/sso" + query, context)
                } else if(result?.resultcode == "ONETIME0001") {
                    Logger.d("SsoOnetimeId Api Check Error " + result?.resultcode)
                    val inputSessionIdUpdateApiParams = ApiSessionIdUpdateRequestParams()
                    inputSessionIdUpdateApiParams.authid = inputParams.authid
                    inputSessionIdUpdateApiParams.appId = context.getString(R.string.app_id)
                    inputSessionIdUpdateApiParams.sessionid = snsLoginInfo.sessionId
                    // Passes the same snsLoginInfo, errorHandler and nextUrl along, so a
                    // successful refresh still lands on the original destination.
                    taskSessionIdUpdateApi(snsLoginInfo, errorHandler, context, nextUrl)
                } else {
                    errorHandler()
                }
            }
        }.execute()
    }

    /**
     * Same POST-and-parse shape as taskSsoOnetimeIdApi, but against "appapi/update" and without
     * saving snsLoginInfo first. On "UPDATE0000" it takes authid from the reply and the id of the
     * first session entry whose secure field is the string "true", stores both on snsLoginInfo,
     * and calls taskSsoOnetimeIdApi, which persists them. Any other code, including a failed call,
     * ends in errorHandler.
     */
    internal fun taskSessionIdUpdateApi(snsLoginInfo: SnsLoginInfo, errorHandler:() -> Unit, context: Context, nextUrl: String) {
        Logger.d("sessionIdUpdate Api start")
        val inputParams = ApiSsoOnetimeIdRequestParams()
        inputParams.appId = context.getString(R.string.app_id)
        inputParams.authid = snsLoginInfo.authid
        inputParams.sessionid = snsLoginInfo.sessionId

        object : AsyncTask<Void, Void, ApiSessionIdUpdateResponseResult>() {
            override fun doInBackground(vararg params: Void?): ApiSessionIdUpdateResponseResult {
                var outputParams: ApiSessionIdUpdateResponseResult = ApiSessionIdUpdateResponseResult()
                try {
                    var url = appContext().snsAuthHost + "appapi/update"
                    // request POST info
                    val apiParam = ArrayList<NameValuePair>()
                    apiParam.add(BasicNameValuePair("app_id", inputParams.appId))
                    apiParam.add(BasicNameValuePair("sessionid", inputParams.sessionid))
                    apiParam.add(BasicNameValuePair("authid", inputParams.authid))

                    val builder = HttpClientBuilder.create()
                    val client = builder.build()
                    val post = HttpPost(url)
                    try {
                        post.setEntity(UrlEncodedFormEntity(apiParam, "UTF-8"))
                    } catch (e: UnsupportedEncodingException) {
                        Logger.e(e, "sessionIdUpdate Api error")
                        e.printStackTrace()
                    }

                    var respData = ""

                    client?.use {
                        val response = client.execute(post)
                        val outputStream = ByteArrayOutputStream()
                        response.use { response.entity.writeTo(outputStream) }

                        respData = outputStream.toString()

                        val moshi = Moshi.Builder()
                            .add(KotlinJsonAdapterFactory())
                            .build()
                        val jsonAdapter = moshi.adapter(ApiSessionIdUpdateResponseResult::class.java)
                        outputParams = jsonAdapter.fromJson(respData)!!
                    }
                } catch (e: Exception) {
                    // Log exception
                    Logger.e(e, "sessionIdUpdate Api error")
                    e.printStackTrace()
                }
                return outputParams
            }

            override fun onPostExecute(result: ApiSessionIdUpdateResponseResult?) {
                super.onPostExecute(result)
                // Comparing a null result yields false, so a missing reply goes to the error
                // branch.
                val isSuccessful = result?.resultcode == "UPDATE0000"
                if(isSuccessful) {
                    Logger.d("sessionIdUpdate Api done")
                    val inputSsoOnetimeIdApiParams = ApiSsoOnetimeIdRequestParams()
                    inputSsoOnetimeIdApiParams.appId = context.getString(R.string.app_id)
                    // isSuccessful being true implies result is non-null, so !! cannot throw here.
                    inputSsoOnetimeIdApiParams.authid = result!!.authid
                    result?.session?.let {
                        // The secure check is a string comparison; break keeps the first matching
                        // entry even if later ones also match.
                        for(item in it) {
                            if(item.secure == "true") {
                                inputSsoOnetimeIdApiParams.sessionid = item.id
                                break
                            }
                        }
                    }

                    // These values become the input of the next onetimekey call, which writes them
                    // to storage.
                    snsLoginInfo.sessionId = inputSsoOnetimeIdApiParams.sessionid
                    snsLoginInfo.authid = inputSsoOnetimeIdApiParams.authid
                    taskSsoOnetimeIdApi(snsLoginInfo, errorHandler, context, nextUrl)
                } else {
                    Logger.d("sessionIdUpdate Api Check Error " + result?.resultcode)
                    errorHandler()
                }
            }
        }.execute()
    }

    /**
     * Enables cookie acceptance on the WebView CookieManager, sets sns_provider_id on the shared
     * parent domain with path "/", and flushes so the cookie is written to persistent storage
     * immediately.
     */
    fun addSsoCookie(providerId: String) {
        val cookieManager = CookieManager.getInstance()
        val domain = ".norvivel.ne.jp"
        cookieManager.setAcceptCookie(true)
        cookieManager.setCookie(domain, "sns_provider_id=" + providerId + "; expires=-1; path=/;")
        cookieManager.flush()
    }

    fun isNetworkConnectionAvailable(context: Context): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when no network is active; in that case false is returned
        // without checking isConnected.
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo

        return activeNetwork != null && activeNetwork.isConnected
    }

    fun tipNetworkError(context: Context) {
        // Fixed network-error title and message, shown with alert's default "OK" button.
        alert(context, "ネットワーク環境をご確認の上、もう一度お試しください", "通信エラー")
    }

    /**
     * Does nothing when mainActivity() is null. Counts the mails whose alppeadFlg is false and
     * caps the count at 99: 150 unread shows 99, and 0 unread removes the badge.
     */
    fun updateAppBadge() {
        val activity = mainActivity() ?: return
        var unreadCount = 0
        for (item in appMail().mails) {
            if (!item.alppeadFlg) {
                unreadCount++
            }
        }
        val badgeCount = Math.min(99, unreadCount)
        Logger.d("set app badge $badgeCount")

        setAppBadge(badgeCount, activity)
    }

    fun setAppBadge(count: Int, activity: Activity) {
        // Counts of zero or below clear the badge instead of applying a number.
        if (count <= 0) {
            ShortcutBadger.removeCount(activity)
        } else {
            ShortcutBadger.applyCount(activity, count)
        }

    }

    /**
     * Requires isLogin() and a member-type cookie that contains the given token as a literal
     * substring.
     */
    fun showMail(): Boolean {
        if (!isLogin()) {
            return false
        }
        return WebCookie.getMemberType().contains("RElHSQ")
    }

    /**
     * A null activity is a no-op. The OK button calls finishAffinity, which finishes this activity
     * and those below it in the same task that share its affinity.
     */
    fun tipOutOfMemory(activity: Activity?) {
        if (activity == null) return
        val builder = AlertDialog.Builder(activity)
        builder.setMessage("端末のメモリが不足しています。他に起動中のアプリを終了させてから、再度起動してください")
        builder.setCancelable(false)
        builder.setPositiveButton("OK") { dialog, id ->
            activity.finishAffinity()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * Hours are not capped; minutes and seconds are zero-padded to two digits. For example, 3725
     * gives hour 1, minute (3725-3600)/60%60 = 2 and second 125%60 = 5, so "01:02:05"; 100000
     * gives "27:46:40". The output is formatted with the default locale.
     */
    fun secondsToMS(seconds: Int): String {
        val hour: Int
        val minute: Int
        val second: Int

        hour = Math.floor(seconds / 3600.0).toInt()
        minute = (seconds - (hour * 3600)) / 60 % 60
        second = (seconds - (hour * 3600)) % 60

        return java.lang.String.format("%02d:%02d:%02d", hour, minute, second)
    }

    /**
     * Same arithmetic as secondsToMS without zero padding, so 3725 becomes "1:2:5".
     */
    fun secondsToMS2(seconds: Int): String {
        val hour: Int
        val minute: Int
        val second: Int

        hour = Math.floor(seconds / 3600.0).toInt()
        minute = (seconds - (hour * 3600)) / 60 % 60
        second = (seconds - (hour * 3600)) % 60

        return java.lang.String.format("%d:%d:%d", hour, minute, second)
    }



    /**
     * Encodes the UTF-8 bytes; NO_WRAP keeps the output on one line however long the input is.
     */
    fun base64Encode(text: String): String {
        val bytes = text.toByteArray(Charsets.UTF_8)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    /**
     * Checks run in this order: debug inner links (only when isDeveloping()), then "assessstp=1"
     * forces external, then innerLink forces internal, then outerLink forces external. Anything
     * else without manabiFlag is external. Every test is a substring match, so a listed domain
     * anywhere in the URL, query included, counts. A URL matching both innerLink and outerLink is
     * treated as internal.
     */
    fun isLinkToOuter(url: String): Boolean {
        // for debug link
        if (isDeveloping()) {
            for (domain in appContext().innerLinkDebug) {
                if (url.contains(domain)) {
                    return false
                }
            }
        }

        if (url.contains("assessstp=1")) {
            return true
        }

        for (domain in appContext().innerLink) {
            if (url.contains(domain)) {
                return false
            }
        }

        for (domain in appContext().outerLink) {
            if (url.contains(domain)) {
                return true
            }
        }

        // manabiドメインでない場合は外部ページとして開く
        return !url.contains(appContext().manabiFlag)
    }

    /**
     * Decodes in two passes. The first, with inJustDecodeBounds, reads only the dimensions. The
     * second decodes with an integer sample size taken from the larger side, at least 1. For
     * 4000x3000 and maxSize 1000, scale is max(4,3) = 4, giving about 1000x750. An unreadable file
     * reports -1 dimensions, so scale becomes 1 and decodeFile returns null.
     */
    fun decodeBitmap(path: String, maxSize: Int): Bitmap? {
        // サイズのみ取得
        val op = BitmapFactory.Options()
        op.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, op)
        val width = op.outWidth
        val height = op.outHeight

        // 大きめのサイズのほうを基準に縮小する
        val scale = Math.max(Math.max(width / maxSize, height / maxSize), 1)

        // リサイズして読み込む
        val op2 = BitmapFactory.Options()
        op2.inJustDecodeBounds = false
        // BitmapFactory rounds inSampleSize down to a power of two, so a scale of 3 decodes at
        // 1/2.
        op2.inSampleSize = scale
        return BitmapFactory.decodeFile(path, op2)
    }

    /**
     * Matches exact host and path pairs only; queries are ignored, and a path with an extra
     * trailing slash or other suffix does not match.
     */
    fun isLinkToLogin(url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.host == appContext().manabiDomain) {
            if (uri.path == "/wi/gy1/login" || uri.path == "/wi/jsp/gy1_toroku/login_failure.jsp") {
                return true
            }
        }
        if (uri.host == "login.norvivel.ne.jp" || uri.host == "login-test.norvivel.ne.jp") {
            if (uri.path == "/mnv/login") {
                return true
            }
        }
        return false
    }

    /**
     * Returns true when it has started a native screen and the caller must not load the URL, false
     * to let the caller open it in the WebView. Checks run in this order: ".pdf" anywhere,
     * portfolio paths (only when the ads_flg cookie is "1" and the context is an Activity), fixed
     * native paths, manabiHost-prefixed message and member rules, and finally flashcard URLs. The
     * first match wins.
     */
    fun linkToNative(urlStr: String, context: Context): Boolean {
        // Only %2F and %3A are decoded, so an encoded next= parameter becomes literal before the
        // substring checks. The uri below, and the URL passed to PDFActivity, are built from this
        // decoded string.
        var url = urlStr
            .replace("%2F", "/")
            .replace("%3A", ":")

        // PDFはアプリ内で開く
        if (url.contains(".pdf")) {
            val pdfIntent = Intent(context, PDFActivity::class.java)
            pdfIntent.putExtra("url", url)
            context.startActivity(pdfIntent)
            return true
        }

        val uri = Uri.parse(url) ?: return false

        ////////////////// ポートフォリオ //////////////////

        if(WebCookie.getCookie("ads_flg") == "1") {
            // For a non-Activity context the portfolio routes are skipped and matching continues
            // with the native paths.
            val activity = context as? Activity

            if(activity != null) {
                when(uri.path) {
                    "/portfolio/daily/record/" -> {
                        PfoCommon.writeRecordDaily(activity)
                        return true
                    }
                    "/portfolio/career/record/" -> {
                        PfoCommon.writeRecordCareer(activity, false)
                        return true
                    }
                    "/portfolio/career/opencampus/record/" -> {
                        PfoCommon.writeRecordCareer(activity, true)
                        return true
                    }
                    "/portfolio/assessment/record/" -> {
                        val examid = uri.getQueryParameter("examId")
                        if(examid != null) {
                            // 連続タップによる二重起動を防ぐ
                            if(!asesessmentFlag) {
                                PfoCommon.writeRecordAssessment(activity, examid)
                                asesessmentFlag = true
                                // The no-argument Handler binds to the calling thread's Looper, so
                                // this branch must run on a thread that has one, such as the main
                                // thread.
                                Handler().postDelayed({
                                    asesessmentFlag = false
                                }, 1000)
                            }
                        } else {
                            PfoCommon.writeRecordAssessment(activity)
                        }

                        return true
                    }
                    "/portfolio/review/record/" -> {
                        PfoCommon.writeRecordReview(activity)
                        return true
                    }
                    "/portfolio/" -> {
                        PfoCommon.top(activity)
                        return true
                    }
                }
            }
        }

        // ネーティブ遷移
        when(uri.path) {
            "/native/timer" -> {
                checkTimerLogin(context)
                return true
            }
            "/native/camera" -> {
                val intent = Intent(context, CameraActivity::class.java)
                context.startActivity(intent)
                return true
            }
            "/daigaku/index.html", "/daigaku/" -> {
                // With any query parameter this branch returns nothing, and the URL continues to
                // the prefix checks below.
                if (uri.queryParameterNames.isEmpty()) {
                    val tabIntent = Intent(context, HomeBottomBaseActivity::class.java)
                    tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    tabIntent.putExtra("fragmentFlag", FragmentType.SEARCH.name)
                    context.startActivity(tabIntent)
                    return true
                }
            }
            "/manabimypage/web/calendar/index.html" -> {
                context.startActivity(Intent(context, CalendarActivity::class.java))
                return true
            }
            "/manabimypage/web/calendar/" -> {
                context.startActivity(Intent(context, CalendarActivity::class.java))
                return true
            }
            "/member/interview/" -> {
                // These member paths return false here so they skip the generic "member/" redirect
                // to the home tabs below.
                return false
            }
            "/member/concurrent/" -> {
                return false
            }
            "/member/diagnosis/" -> {
                return false
            }
            "/seiseki/web/seiseki/select/" -> {
                val tabIntent = Intent(context, HomeBottomBaseActivity::class.java)
                tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                tabIntent.putExtra("fragmentFlag", FragmentType.SEISEKI.name)
                context.startActivity(tabIntent)
                return true
            }
            "/manabimypage/web/mypage/" -> {
                val tabIntent = Intent(context, ProfileTopActivity::class.java)
                tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(tabIntent)
                return true
            }
            "/member/conditions/" -> {
                val tabIntent = Intent(context, MonshinEditTopActivity::class.java)
                tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(tabIntent)
                return true
            }
            "/member/schedule/" -> {
                val intent = Intent(context, CalendarActivity::class.java)
                intent.putExtra("fromFlag", "webview")
                context.startActivity(intent)
                return true
            }
        }
        // /msg/view/list?anaId=
        if (url.startsWith(appContext().manabiHost + "msg/view/list")) {
            val intent = Intent(context, MoshiMsgTimeLineActivity::class.java)
            val anaId = uri.getQueryParameter("anaId")
            if (anaId != null) {
                intent.putExtra("anaId", anaId)
            }
            context.startActivity(intent)
            return true
        } else if (url.startsWith(appContext().manabiHost + "member/calendar.html")) {
            // Returns false before the member/ rule for the same reason as the member paths above.
            return false
        } else if (isLogin() && url.startsWith(appContext().manabiHost + "member/")) {
            // With startInfo missing, the app clears mainActivity and relaunches through the
            // launcher intent. Otherwise HomeBottomBaseActivity is brought to the front with
            // CLEAR_TOP.
            if (appContext().startInfo == null) {
                app().mainActivity = null
                restart(context)
            } else {
                val tabIntent = Intent(context, HomeBottomBaseActivity::class.java)
                tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                context.startActivity(tabIntent)
            }
            return true
        } else if (!isLogin() && url.contains(appContext().manabiHost + "member/")) {
            val tabIntent = Intent(context, HomeBottomBaseActivity::class.java)
            tabIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            context.startActivity(tabIntent)
            return true
        }
        // Left unclaimed before the flashcard check, so it always loads in the WebView.
        if (url.startsWith(appContext().manabiHost + "wi/gy1/auth/DigiIdJudgeMentServlet")) {
            return false
        }

        // flashcard
        // https://manabi-gakushu.norvivel.ne.jp/ext/card/ichiran/index.html?kamoku=kokugo&from=top
        if (url.startsWith(if (appStorage().webEnv.isBlank()) "https://manabi-gakushu.norvivel.ne.jp/ext/card/ichiran/index.html?" else "https://manabi-gakushu-t.norvivel.ne.jp/ext/card/ichiran/index.html?")) {
            var kamoku = uri.getQueryParameter("kamoku")
            // A non-blank kamoku takes precedence, so bunya parameters are ignored whenever it is
            // present.
            if (kamoku != null && !kamoku.isBlank()) {
                GA.event("flashcard_top_open")

                val intent = Intent(context, AnkicardTopActivity::class.java)
                intent.putExtra("kamoku", kamoku)
                context.startActivity(intent)
                return true
            }

            var bunyaArgs = uri.getQueryParameter("bunya1")
            if (bunyaArgs != null && !bunyaArgs.isBlank()) {
                // bunya1以外の"bunya"で始まるパラメータの値を"&"で連結する
                val paramsName = uri.getQueryParameterNames()
                for (name in paramsName) {
                    if (name != "bunya1" && name.length > 5) {
                        if (name.substring(0, 5) == "bunya") {
                            bunyaArgs += "&" + uri.getQueryParameter(name)
                        }
                    }

                }

                val kai = uri.getQueryParameter("kai")
                val from = uri.getQueryParameter("from")
                // "kcc" selects one event and any other value, including null, the other. kai and
                // from may be passed as null extras.
                if (from == "kcc") {
                    GA.event("flashcard_kcc_open")
                } else {
                    GA.event("flashcard_webkk_open")
                }

                val intent = Intent(context, AnkicardWebkkTopActivity::class.java)
                intent.putExtra("bunya", bunyaArgs)
                intent.putExtra("kai", kai)
                intent.putExtra("from", from)
                context.startActivity(intent)
                return true
            }
        }

        return false
    }

    /**
     * Uses this package's launch intent with CLEAR_TOP. If the package manager returns no launch
     * intent, nothing is started.
     */
    fun restart(baseContext: Context) {
        val packageManager = baseContext.packageManager
        val intent = packageManager.getLaunchIntentForPackage(baseContext.packageName)
        intent?.let {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            baseContext.startActivity(intent)
        }
    }

    /**
     * When logged in, it sends the event with the ga-value12 cookie value and calls gotoTimer.
     * Otherwise it shows a dialog in which the positive button only closes and the negative button
     * opens LoginActivity.
     */
    private fun checkTimerLogin(context: Context) {
        if (isLogin()) {
            val ga = WebCookie.getCookie("ga-value12")
            GA.event("timer_open", mapOf("sch_cd" to ga))
            gotoTimer(context)
        } else {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("確認")
                .setMessage("「勉強タイマー」のご利用にはログインが必要です。ログインしますか？")
                .setCancelable(false)
                .setPositiveButton("やめる") { dialog, which ->

                }
                .setNegativeButton("ログイン") { dialog, which ->
                    val intent = Intent(context, LoginActivity::class.java)
                    context.startActivity(intent)
                }

            val alert = builder.create()
            alert.show()
        }
    }

    /**
     * fragemntFlg 0 selects countdown mode: a finished study status opens TimerFinishActivity, a
     * positive study time opens TimerCountdownActivity, and anything else opens
     * TimeBottomBaseActivity. Flag 1 selects stopwatch mode: a finished status or a positive time
     * opens TimerStopWatchActivity, otherwise TimeBottomBaseActivity. Any other flag value starts
     * nothing.
     */
    private fun gotoTimer(context: Context) {
        if (appStorage().getTimerTopPageInfo().fragemntFlg == 0) {
            if (appStorage().getStudyStatus() == Status.FINISH.name) {
                context.startActivity(Intent(context, TimerFinishActivity::class.java))
                return
            }
            if (appStorage().getStudyTime() > 0) {
                context.startActivity(Intent(context, TimerCountdownActivity::class.java))
                return
            }
            context.startActivity(Intent(context, TimeBottomBaseActivity::class.java))
        } else if (appStorage().getTimerTopPageInfo().fragemntFlg == 1) {
            if (appStorage().getStopWatchStatus() == Status.FINISH.name) {
                context.startActivity(Intent(context, TimerStopWatchActivity::class.java))
                return
            }
            if (appStorage().getStopWatchTime() > 0) {
                context.startActivity(Intent(context, TimerStopWatchActivity::class.java))
                return
            }
            context.startActivity(Intent(context, TimeBottomBaseActivity::class.java))
        }
    }

    /**
     * Returns false, so the debug inner-link check in isLinkToOuter is skipped.
     */
    fun isDeveloping(): Boolean {
        return false
    }
}
