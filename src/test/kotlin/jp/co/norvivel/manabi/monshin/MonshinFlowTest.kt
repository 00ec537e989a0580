/*
 * Robolectric tests of the interview whose answers the server stores by category. The shared
 * top-level helpers each do one job: home logs the seed member in from home, saved reads the
 * stored answers straight from the server, overview opens the interview overview through its web
 * link, and pick sets a wheel picker value the way a scroll would. The tests cover first
 * registration from home, each edit from the overview, re-registration ending in the result screen
 * and its search, back navigation, a picker closed without OK, and tutorial pages after
 * recreation.
 */
package jp.co.norvivel.manabi.monshin

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import java.net.URL
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.click
import jp.co.norvivel.manabi.daigaku.tick
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** Home, started from the launcher, after the seed member logs in from it. */
fun home(): Activity {
    appStorage().setShownTutorial()
    val app = RuntimeEnvironment.getApplication()
    AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
    val home = AppHost.next()!!
    click(home, R.id.btn_login)
    val login = AppHost.next()!!
    login.findViewById<EditText>(R.id.input_user_id).setText("sassi0000001")
    login.findViewById<EditText>(R.id.input_pwd).setText("Manabi2026")
    click(login, R.id.btn_submit)
    // Clearing the started activities keeps the login's screens out of the way of callers that
    // read the next started activity from the application, as overview does.
    shadowOf(app).clearNextStartedActivities()
    return home
}

/** The member's interview as the server holds it: category → answer. */
fun saved(): Map<String, String> {
    // The request carries a fixed session cookie, so it returns the answers the stub server ties
    // to that key.
    val c = URL("https://prod.example/v1/interview").openConnection()
    c.setRequestProperty("Cookie", "fnssso_https_sessionkey=7c1e9a40d2b5")
    val data = JSONObject(c.getInputStream().reader().readText()).getJSONArray("data")
    // Each answer is kept as its JSON array text; for example, a university course gives
    // ["university"], and the tests compare these strings.
    return (0 until data.length()).associate { data.getJSONObject(it).getString("category") to data.getJSONObject(it).getJSONArray("answer").toString() }
}

/** The interview overview, opened by its web link from home. */
fun overview(): ActivityController<MonshinEditTopActivity> {
    // The overview is built from the application's next started intent, which home() left clear of
    // the login's screens.
    Common.linkToNative(appContext().manabiHost + "member/conditions/", home())
    val controller = Robolectric.buildActivity(MonshinEditTopActivity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
    AppHost.settle()
    return controller
}

fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

/** Opens a picker row, turns the wheel to the item as a person's scroll reports it, and confirms. */
fun pick(screen: Activity, row: Int, item: String) {
    click(screen, row)
    val dialog = ShadowDialog.getLatestDialog() as AlertDialog
    val wheel = dialog.findViewById<WheelPicker>(R.id.wp_picker)
    // setValueInternal is NumberPicker's private setter. Passing true runs the value-change
    // listener as a user's scroll does. An item missing from data gives index -1.
    NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(wheel, wheel.data.indexOf(item), true)
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    AppHost.settle()
}

@RunWith(RobolectricTestRunner::class)
class MonshinFlowTest {

    @Test
    fun firstRegistrationSavesEachStepFromHome() {
        // This row opens a dialog whose start card leads to the interview tutorial.
        click(home(), R.id.tv_top_shindan)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cv_monshin_start).performClick()
        val tutorial = AppHost.next()!!
        // Two taps page through the tutorial to the first question.
        click(tutorial, R.id.rl_next_group)
        click(tutorial, R.id.rl_next_group)
        val shinro = AppHost.next()!!
        click(shinro, R.id.fl_group_one) // 大学・短大
        click(shinro, R.id.tv_next)
        val kubun = AppHost.next()!!
        click(kubun, R.id.fl_group_two) // 私立
        click(kubun, R.id.tv_next)
        val area = AppHost.next()!!
        tick(area.findViewById(R.id.evMonshinAreaList), 1, 5) // 東京都
        click(area, R.id.tvNext)
        val gakumon = AppHost.next()!!
        tick(gakumon.findViewById(R.id.ev_monshin_gakumon_list), 1, 1) // 経済学
        click(gakumon, R.id.tv_next)
        // Finishing the last step returns to home, and by then each step's answer has been saved.
        assertTrue(AppHost.next() is HomeBottomBaseActivity)
        val answers = saved()
        assertEquals("[\"university\"]", answers["course"])
        assertEquals("[\"2\"]", answers[".secchiKind"])
        assertEquals("[\"13\"]", answers[".prefCodeList"])
        assertEquals("[\"202\"]", answers[".bunyaCodeList"])
    }

    @Test
    fun overviewShowsSavedAnswersAndEachEdit() {
        val controller = overview()
        val top = controller.get()
        assertEquals("大学・短大", text(top, R.id.tv_shinro_text))
        // each edit screen saves its answer and goes back; the overview fetches it again
        fun edit(update: Int, change: (Activity) -> Unit, save: Int) {
            click(top, update)
            val screen = AppHost.next()!!
            change(screen)
            click(screen, save)
            assertTrue(screen.isFinishing)
            controller.pause().resume()
            AppHost.settle()
        }
        edit(R.id.tv_status_update, { click(it, R.id.radio_status1) }, R.id.rl_status_update_button_group)
        edit(R.id.tv_area_update, { tick(it.findViewById(R.id.ev_monshin_area_list), 0, 0) }, R.id.rl_area_update_button_group) // 北海道
        edit(R.id.tv_kubun_update, { click(it, R.id.fl_group_three) }, R.id.tv_kubun_update_button) // 短大
        edit(R.id.tv_gakumon_update, { tick(it.findViewById(R.id.ev_monshin_gakumon_list), 2, 0) }, R.id.rl_gakumon_update_button_group) // 数学
        edit(R.id.tv_nyushi_update, { click(it, R.id.fl_group_two) }, R.id.rl_nyushi_update_button_group) // 推薦・総合型
        edit(R.id.tv_shikaku_update, { tick(it.findViewById(R.id.ev_monshin_gakumon_list), 1, 2) }, R.id.rl_shikaku_update_button_group) // 看護師
        assertEquals("第１希望が決まっている", text(top, R.id.tv_status_text))
        // These answers may hold other saved items, so only the edited one is checked among the
        // ╱-separated values.
        assertTrue(text(top, R.id.tv_area_text), text(top, R.id.tv_area_text).split("╱").contains("北海道"))
        assertTrue(text(top, R.id.tv_kubun_text), text(top, R.id.tv_kubun_text).endsWith("╱短大"))
        assertTrue(text(top, R.id.tv_gakumon_text), text(top, R.id.tv_gakumon_text).endsWith("╱数学"))
        assertEquals("一般入試╱学校推薦型・総合型選抜", text(top, R.id.tv_nyushi_text))
        assertEquals("看護師国家試験受験資格", text(top, R.id.tv_shikaku_text))
        // The first status radio is saved under feeling as absolutely.
        assertEquals("[\"absolutely\"]", saved()["feeling"])
    }

    @Test
    fun reRegistrationFromTheOverviewEndsInTheResultAndItsSearch() {
        click(overview().get(), R.id.iv_monshin)
        var screen = AppHost.next()!!
        // 進路 … 気持ち: each step shows the saved answer; GTZ (lower C1, upper A2) and the last are changed
        for (step in 1..8) {
            // Step 4 is the GTZ range, where C1 and A2 are picked on its two rows.
            if (step == 4) { pick(screen, R.id.fl_gtz_min_group, "C1"); pick(screen, R.id.fl_gtz_max_group, "A2") }
            if (step == 8) click(screen, R.id.radio_status2)
            // The area step, step 3, names its next button tvNext, while the others use tv_next.
            click(screen, if (step == 3) R.id.tvNext else R.id.tv_next)
            screen = AppHost.next()!!
        }
        assertTrue(screen is MonshinResultActivity)
        assertTrue(AppHost.texts(screen).containsAll(listOf("大学・短大進学", "GTZ：C1〜A2")))
        click(screen, R.id.rl_oneshot_search_group)
        val url = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.getStringExtra("url")!!
        // The one-shot search URL carries the picked range as gtzFrom and gtzTo.
        assertTrue(url, url.contains("daigaku/shiboukoukensaku/?search=0&Secchi=") && url.contains("&gtzFrom=C1&gtzTo=A2"))
        assertEquals("[\"almost\"]", saved()["feeling"])
        // The ability answer holds the kind followed by its range object.
        assertEquals("[\"gtz\",{\"from\":\"C1\",\"to\":\"A2\"}]", saved()["ability"])
    }

    @Test
    fun backOnAStepKeepsItsSavedAnswer() {
        click(overview().get(), R.id.iv_monshin)
        // The stored area selection is copied into a new list so later changes to it cannot alter
        // the expected value.
        val areas = appContext().monshinSelectedData.monshinStepThree.area.toList()
        assertTrue(areas.isNotEmpty())
        var screen = AppHost.next()!!
        // Two next taps reach the area step.
        for (step in 1..2) { click(screen, R.id.tv_next); screen = AppHost.next()!! }
        click(screen, R.id.tvBack) // 地域 → 区分
        assertEquals(areas, appContext().monshinSelectedData.monshinStepThree.area.toList())
    }

    @Test
    fun pickerClosedWithoutOkSavesNoHiddenValue() {
        click(overview().get(), R.id.tv_gtz_update)
        val screen = AppHost.next()!!
        val ability = saved()["ability"]!!
        // the range kind that is set is the one whose rows can be tapped
        val (row, item) = if (ability.contains("deviation")) R.id.fl_deviation_min_group to "80" else R.id.fl_gtz_min_group to "A2"
        click(screen, row)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val wheel = dialog.findViewById<WheelPicker>(R.id.wp_picker)
        NumberPicker::class.java.getDeclaredMethod("setValueInternal", Int::class.javaPrimitiveType, Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(wheel, wheel.data.indexOf(item), true)
        // Cancelling drops the wheel's value, so saving afterwards must leave the server's ability
        // unchanged.
        dialog.cancel() // tapped outside the dialog
        AppHost.settle()
        click(screen, R.id.rl_gtz_update_button_group)
        assertTrue(screen.isFinishing)
        assertEquals(ability, saved()["ability"])
    }

    @Test
    fun tutorialPagesKeepTheirImagesWhenRecreated() {
        // recreate() destroys and rebuilds the activity, so the pages come back from saved state
        // and must still carry indexes 0 and 1.
        val controller = Robolectric.buildActivity(MonshinTutorialActivity::class.java).setup().recreate()
        val pages = controller.get().supportFragmentManager.fragments.filterIsInstance<TutorialPage>()
        assertEquals(listOf(0, 1), pages.map { it.index }.sorted())
    }
}
