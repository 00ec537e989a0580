/*
 * Holds helpers for the news screen: deciding which notification actions are tappable, pulling a
 * URL out of item JSON, building the news dialog and its button action, filtering news items by
 * grade, login state and PCL completion, and copying an item with null fields replaced by
 * defaults.
 */
@file:JvmName("ShiraseActivityKt")

package jp.co.norvivel.manabi.home

import android.app.Activity
import android.content.DialogInterface

import aws.model.InfomationDialogItem
import aws.model.NotificationItem

import com.orhanobut.logger.Logger

import java.util.Locale

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext

import org.json.JSONException
import org.json.JSONObject

/**
 * True for exactly the actions that ShiraseActivity's notification click handler acts on.
 */
fun NotificationItem.isLink(): Boolean {
    return when (action) {
        "open_url_inapp" -> true
        "open_url_browser" -> true
        "show_message" -> true
        else -> false
    }
}

fun getURLFromJson(data: String): String {
    // Returns "" after logging when data is not valid JSON or has no "url" key.
    return try { JSONObject(data).getString("url") } catch (e: JSONException) { Logger.e("e", e); "" } }

/**
 * The dialog of a news item (the news tab and home): its button opens the item's URL as its action says.
 */
fun shiraseDialog(activity: Activity, item: InfomationDialogItem) = InfoDialog(activity, R.style.InfoDialogBackground, activity, item,
    DialogInterface.OnClickListener { dialog, _ ->
        dialog?.dismiss()
        // The dialog is dismissed before the action runs. "default" and unknown actions do
        // nothing, but the click is still logged to analytics.
        when (item.action) {
            "open_url_inapp" -> Common.openURLIn(getURLFromJson(item.data), activity)
            "open_url_browser" -> Common.openURLOut(getURLFromJson(item.data), activity)
            "default" -> {  }
        }
        GA.event("click_information_button", mapOf("id" to item.id))
    })

/**
 * All checks must pass. Target grade "0" (after trimming) matches everyone; otherwise it must
 * equal grade. Login status "0" means logged-out users only, "1" means logged-in users only, and
 * any other value means both. A PCL flag of "on" (any case) hides the item from logged-out users
 * and from users whose PCL is finished; a null flag skips that check.
 */
fun shiraseCanShow(cur: InfomationDialogItem, isLogin: Boolean, grade: String): Boolean {
    // 対象者区分ありなしの場合は表示する
    if (!(cur.displayTargetGrade.trim() == "0" || cur.displayTargetGrade.trim() == grade)) {
        return false
    }

    // ログイン状況チェック
    if (cur.displayLoginStatus == "0" && isLogin) {
        return false
    }
    if (cur.displayLoginStatus == "1" && !isLogin) {
        return false
    }

    // PCL修了チェック
    if (cur.pclCheckFlg?.lowercase(Locale.getDefault()) == "on") {
        // 非ログインの場合は表示しない
        if (!isLogin) {
            return false
        }
        // PCL修了済みの場合は表示しない
        if (appContext().pclFinish) {
            return false
        }
    }
    return true
}

/**
 * Builds a new item rather than changing the input, replacing each null field with a default.
 */
fun checkInfomationDialogItem(item: InfomationDialogItem): InfomationDialogItem {
    return InfomationDialogItem().also {
        // null check:continue using origin value if not null
        it.id = item.id ?: ""
        it.title = item.title ?: ""
        it.bodyType = item.bodyType ?: "html"
        it.body = item.body ?: ""
        it.buttonLabel = item.buttonLabel ?: "閉じる"
        it.publishDate = item.publishDate ?: ""
        it.action = item.action ?: "default"
        it.data = item.data ?: ""
        it.displayCount = item.displayCount ?: "once"
        // A missing order counts as 1 when ShiraseActivity sorts by displayOrder.
        it.displayOrder = item.displayOrder ?: 1.toBigDecimal()
        it.displayIsLogin = item.displayIsLogin ?: false
        it.displayTargetGrade = item.displayTargetGrade ?: "0"
        it.pclCheckFlg = item.pclCheckFlg ?: "off"
        it.displayLoginStatus = item.displayLoginStatus ?: "2"
        it.category = item.category ?: ""
        it.backgroundColor = item.backgroundColor ?: "#FFFFFFFF"
    }
}
