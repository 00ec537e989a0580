package jp.co.norvivel.manabi.tekikensa

import android.os.Looper
import android.view.View
import com.orzangleli.radar.XRadarView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.daigaku.click
import jp.co.norvivel.manabi.monshin.home
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class TekikensaTest {

    /** The seed member's saved diagnosis as the server holds it. */
    private fun saved() = OkHttpClient().newCall(Request.Builder().url("https://diag-api.example/v1/diagnosis")
        .header("Cookie", "fnssso_https_sessionkey=7c1e9a40d2b5").build()).execute().body!!.string()

    /** The test taken from home's 適性検査 card: yes to a (研究性), neither to d (芸術性), no to the rest; or no to all. */
    private fun take(allNo: Boolean = false): TekikensaQuestionActivity {
        click(home(), R.id.tv_top_shindan)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cv_tekikensa_start).performClick()
        val test = AppHost.next() as TekikensaQuestionActivity
        assertTrue(AppHost.texts(test).contains("自然や科学のしくみを調べるのが好きだ"))
        // questions go a, b, c, d, e twice
        for (i in 1..10) {
            test.findViewById<View>(if (allNo) R.id.rl_select_two_group else if (i % 5 == 1) R.id.rl_select_one_group else if (i % 5 == 4) R.id.rl_select_three_group else R.id.rl_select_two_group).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        return test
    }

    @Test
    fun answeredTestIsSavedAndShownWithChartAndLists() {
        val test = take()
        // a diagnosis was saved before, so it may also be seen unsaved; this one is saved
        assertTrue(AppHost.texts(test).containsAll(listOf("前回の結果は新しい結果で上書きされます", "保存しないで結果を見る")))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_resultview_start).performClick()
        AppHost.settle()
        val result = AppHost.next() as TekikensaResultActivity
        val today = SimpleDateFormat("yyyy/MM/dd").format(Date())
        assertTrue(AppHost.texts(result).containsAll(listOf("探究クリエイタータイプ", "実施日:$today", "研究者", "ゲームプランナー", "情報学")))
        assertTrue(!AppHost.texts(result).contains("建築家"))
        assertArrayEquals(doubleArrayOf(1.0, 0.0, 0.0, 0.5, 0.0), result.findViewById<XRadarView>(R.id.radarView).percents, 1e-9)
        result.findViewById<View>(R.id.tv_graph_start).performClick()
        assertTrue(ShadowDialog.getLatestDialog() is TekikensaGraphDialog)
    }

    @Test
    fun leavingInThePauseAfterTheLastAnswerShowsNoDialog() {
        click(home(), R.id.tv_top_shindan)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cv_tekikensa_start).performClick()
        val test = AppHost.next() as TekikensaQuestionActivity
        for (i in 1..10) {
            test.findViewById<View>(R.id.rl_select_two_group).performClick()
            if (i < 10) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        // the screen is destroyed (turned) within the 600 ms pause: no save dialog on the old screen
        test.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(ShadowDialog.getLatestDialog() is TekikensaSaveDialog)
    }

    @Test
    fun resultCanBeSeenUnsaved() {
        take(allNo = true)
        val kept = saved()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_nosave_start).performClick()
        val result = AppHost.next() as TekikensaResultActivity
        // all no ties the five categories: ab
        assertTrue(AppHost.texts(result).containsAll(listOf("社会探究アナリストタイプ", "政策アナリスト")))
        assertEquals(kept, saved())
    }
}
