/*
 * Holds helpers shared by the timer tests and tests the countdown timer. login stores the member's
 * login info and session cookies and asserts that the app then counts as logged in. openTimer
 * builds on login to start the timer hub, and timerView finds one fragment's view inside the hub.
 * history reads records back through the same API client the app uses. The countdown tests start a
 * 50-minute maths timer, let ten minutes of main-looper time pass, and check the end alarm against
 * the stored start time and pass time.
 */
package jp.co.norvivel.manabi.timer

import aws.model.StudyItem
import android.app.AlarmManager
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import androidx.core.app.NotificationCompat
import androidx.fragment.app.Fragment
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.home.model.SnsLoginInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stub.AppHost
import java.time.Duration

/** Logs a member in: the login state the app stores. */
fun login(member: String) {
    // The stored login info and the cookies on manabiHost are both set before the isLogin check
    // below.
    appStorage().setSnsLoginInfo(SnsLoginInfo().apply { userid = member; sessionId = "s1" })
    for (c in listOf("fnssso_https_sessionkey=7c1e9a40d2b5", "digi_grade=3"))
        CookieManager.getInstance().setCookie(appContext().manabiHost, c)
    // The assert fails the calling test at once if this state does not count as a login.
    assertTrue(Common.isLogin())
}

/** Opens the timer as the apps link does for a logged-in member. */
fun openTimer(member: String = "SASSI0000001"): TimeBottomBaseActivity {
    login(member)
    return AppHost.start(Intent(RuntimeEnvironment.getApplication(), TimeBottomBaseActivity::class.java)) as TimeBottomBaseActivity
}

/** The member's records of one subject on one day, as the history asks the server for them. */
fun history(date: String, kyouka: String): List<StudyItem> =
    awsClient().studyHistoryFromToLimitOffsetGet("10", "0", date, date, kyouka, appStorage().getUUID(), "all", appStorage().getSnsLoginInfo().userid).result

/** The view of one of the timer hub's fragments (pages of the top pager included). */
fun timerView(base: TimeBottomBaseActivity, cls: Class<out Fragment>): View {
    // Child fragments are searched one level deep, which reaches the pages of the top pager.
    // Deeper nesting is not searched.
    val all = base.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
    // first throws if no fragment of that class exists, and requireView throws if its view is not
    // created.
    return all.first { cls.isInstance(it) }.requireView()
}

@RunWith(RobolectricTestRunner::class)
class TimerCountdownTest {

    @Test
    fun countdownPausesRestartsAlarmsAndFinishes() {
        val page = timerView(openTimer(), TimerPageFragment::class.java)
        page.findViewById<View>(R.id.tv_subject_maths).performClick()
        page.findViewById<View>(R.id.tv_timer_start).performClick()
        val countdown = AppHost.next() as TimerCountdownActivity
        assertTrue(AppHost.texts(countdown).contains("数学"))

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        countdown.findViewById<View>(R.id.ll_timer_suspend).performClick()
        // Pausing stores the PAUSE name as the study status.
        assertEquals(Status.PAUSE.name, appStorage().getStudyStatus())
        countdown.findViewById<View>(R.id.ll_timer_restart).performClick()
        val alarm = shadowOf(countdown.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // the end alarm comes when the time left runs out, and posts the study notification on channel "push"
        assertEquals((50 * 60 - appStorage().getStudyPassTime()) * 1000L, alarm.triggerAtMs - appStorage().getStudyStartTime())
        // Sending the alarm's PendingIntent by hand does what the alarm firing would do, and idle
        // lets the notification be posted.
        alarm.operation!!.send()
        shadowOf(Looper.getMainLooper()).idle()
        val notification = shadowOf(countdown.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("push", notification.channelId)
        // The text must contain " 0時間50分", the full 50-minute length, with a leading space.
        assertTrue(notification.extras.getCharSequence(NotificationCompat.EXTRA_TEXT).toString().contains(" 0時間50分"))

        // 45 more minutes makes 55 in all, past the 50-minute end, so the finish screen is
        // expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(45))
        val finish = AppHost.next() as TimerFinishActivity
        // The finish screen must show the subject and Common.secondsToMS(3000), the full 50
        // minutes.
        assertTrue(AppHost.texts(finish).containsAll(listOf("数学", Common.secondsToMS(50 * 60))))
    }

    @Test
    fun backToTheAppKeepsTheEndAlarm() {
        val page = timerView(openTimer(), TimerPageFragment::class.java)
        page.findViewById<View>(R.id.tv_subject_maths).performClick()
        page.findViewById<View>(R.id.tv_timer_start).performClick()
        val countdown = AppHost.next() as TimerCountdownActivity
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10))
        countdown.findViewById<View>(R.id.btn_nav_back).performClick()
        // Confirming the leave dialog and idling the looper finishes the countdown screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(countdown.isFinishing)
        // the timer runs on while away, so its end alarm stays
        val alarm = shadowOf(countdown.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        // The same formula as in the first test applies: the trigger is still the start time plus
        // the time left.
        assertEquals((50 * 60 - appStorage().getStudyPassTime()) * 1000L, alarm.triggerAtMs - appStorage().getStudyStartTime())
    }
}
