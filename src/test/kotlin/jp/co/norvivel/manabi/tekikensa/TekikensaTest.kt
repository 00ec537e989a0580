package jp.co.norvivel.manabi.tekikensa

import android.content.Intent
import android.os.Looper
import android.view.View
import com.orzangleli.radar.XRadarView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.moshimsg.loginSeedMember
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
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

    /** From the result screen, the test taken again: yes to a (研究性), neither to d (芸術性), no to the rest. */
    private fun retake(before: android.app.Activity): TekikensaQuestionActivity {
        before.findViewById<View>(R.id.rl_type_restart_group).performClick()
        val test = AppHost.next() as TekikensaQuestionActivity
        assertTrue(AppHost.texts(test).contains("自然や科学のしくみを調べるのが好きだ"))
        // questions go a, b, c, d, e twice
        for (i in 1..10) {
            test.findViewById<View>(if (i % 5 == 1) R.id.rl_select_one_group else if (i % 5 == 4) R.id.rl_select_three_group else R.id.rl_select_two_group).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        }
        return test
    }

    private fun resultScreen() = AppHost.start(Intent(RuntimeEnvironment.getApplication(), TekikensaResultActivity::class.java))

    @Test
    fun answeredTestIsSavedAndShownWithChartAndLists() {
        loginSeedMember()
        val before = resultScreen()
        assertTrue(AppHost.texts(before).containsAll(listOf("人と関わるまとめ役タイプ", "実施日:2026/06/14")))
        val test = retake(before)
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
    fun resultCanBeSeenUnsaved() {
        loginSeedMember()
        val kept = saved()
        retake(resultScreen())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_nosave_start).performClick()
        val result = AppHost.next() as TekikensaResultActivity
        assertTrue(AppHost.texts(result).containsAll(listOf("探究クリエイタータイプ", "研究者")))
        assertEquals(kept, saved())
    }
}
