/*
 * Robolectric tests of the flashcard screens against the stub server. They cover the card list and
 * its filters, favourites, scoring a round and showing explanations, keeping a failed save and
 * sending it later, closing during the last answer, and opening cards from a web link. Helpers log
 * in a digital-service member, tap through dialogs and rows, and read the member's favourites and
 * card logs back through awsClient(). Each test can therefore check what reached the server and
 * not only what is shown. Most taps are followed by AppHost.settle() before anything is checked.
 */
package jp.co.norvivel.manabi.ankicard

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomnavigation.BottomNavigationView
import java.time.Duration
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.timer.login
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** Logs in a member of the digital service (the cookies the flashcards ask for). */
fun loginDigiMember() {
    login("SASSI0000001")
    // The cookies are set on the app's host in addition to the login, so the flashcard screens
    // treat the user as a digital-service member.
    for (c in listOf("member_type_key=RElHSQ%3D%3D", "digi_digiorder=1")) CookieManager.getInstance().setCookie(appContext().manabiHost, c)
}

/**
 * The ids come in the order the server returns them; result!! fails the test when the call gives
 * no result.
 */
private fun favourites(): List<String> = awsClient().flashcardFavoriteGet(appStorage().getUUID(), appStorage().getSnsLoginInfo().userid).result!!.map { it.cardId }

/** Taps the dialog's OK button. */
private fun confirm() {
    (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    // Settles afterwards so the work started by the OK button finishes before the caller checks
    // anything.
    AppHost.settle()
}

/** Taps the row that shows the text. */
private fun tapRow(root: View, text: String) {
    // Depth-first search for the first TextView whose text matches exactly; null when no TextView
    // in the tree matches.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v else (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    var v = find(root)!!
    // Walks up to the nearest clickable ancestor, because the row container, not the label, may
    // hold the click handling.
    while (!v.isClickable) v = v.parent as View
    v.performClick()
    AppHost.settle()
}

@RunWith(RobolectricTestRunner::class)
class AnkicardTest {
    // Android's own spinner selection (Robolectric's fires the listener with no view)
    @Before
    fun realSpinner() { System.setProperty("robolectric.useRealSpinnerSelection", "true") }

    @After
    fun done() { System.clearProperty("robolectric.useRealSpinnerSelection") }

    /**
     * The kamoku extra selects the subject shown on the top screen, for example "kokugo".
     */
    private fun openTop(kamoku: String) = AppHost.start(Intent(RuntimeEnvironment.getApplication(), AnkicardTopActivity::class.java).putExtra("kamoku", kamoku))

    /**
     * Returns the member's server log for one card; first() throws, failing the test, when the
     * card has no log.
     */
    private fun log(cardId: String) = awsClient().flashcardGet(appStorage().getUUID(), appStorage().getSnsLoginInfo().userid).result!!.first { it.card.cardId == cardId }

    private fun answer(q: AnkicardQuestionActivity, button: Int) {
        Thread.sleep(2000)
        // button counts from 1, so 1 taps ll_selector01_group and 4 taps ll_selector04_group.
        q.findViewById<View>(listOf(R.id.ll_selector01_group, R.id.ll_selector02_group, R.id.ll_selector03_group, R.id.ll_selector04_group)[button - 1]).performClick()
        // Advances the paused main looper by one second so that work posted with a delay after the
        // answer runs before settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppHost.settle()
    }

    @Test
    fun topListsCardsAndKeepsFavourites() {
        // Marks the tutorial as shown so the launch intent leads to the home screen.
        appStorage().setShownTutorial()
        val app = RuntimeEnvironment.getApplication()
        AppHost.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        val home = AppHost.next() as HomeBottomBaseActivity
        // Logged in after the home screen has started, so the app tab below is opened as a
        // logged-in member.
        loginDigiMember()
        home.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation).selectedItemId = R.id.menu_home_bottom_apps
        AppHost.settle()
        home.findViewById<View>(R.id.ll_ankicard_group).performClick()
        val top = AppHost.next() as AnkicardTopActivity
        assertTrue(AppHost.texts(top).containsAll(listOf("国語", "英語", "古文単語 基本1", "古文単語", "漢字")))

        // 全問正解: only the genres of cards the member got all right
        top.findViewById<Spinner>(R.id.spinner_filter).setSelection(2)
        AppHost.settle()
        assertTrue(AppHost.texts(top).contains("漢字") && !AppHost.texts(top).contains("古文単語"))
        // the card tapped under the filter is the one opened
        val list = top.findViewById<ExpandableListView>(R.id.ev_bunya_list)
        list.expandGroup(0)
        // With group 0 expanded, flat position 1 is the first child of that group, which is the
        // first card listed under the current filter.
        list.performItemClick(null, 1, 0)
        assertTrue(AppHost.texts(AppHost.next()!!).contains("KJ0101"))
        // 未達成: every log of the member has progress 100, so those cards are left out
        top.findViewById<Spinner>(R.id.spinner_filter).setSelection(1)
        AppHost.settle()
        assertTrue(AppHost.texts(top).contains("古文単語") && !AppHost.texts(top).contains("漢字"))
        // Back to the first filter choice before the favourite steps.
        top.findViewById<Spinner>(R.id.spinner_filter).setSelection(0)
        AppHost.settle()

        list.expandGroup(0)
        AppHost.settle()
        // findViewById returns the first delete button in the list's view tree. After confirming,
        // two of the member's favourites must remain.
        list.findViewById<View>(R.id.fl_delImage_group).performClick()
        confirm()
        assertEquals(listOf("eitango01", "kobun01"), favourites())

        // Switches to the favourites tree. tapRow then expands 国語 and then 古文単語 to reach the
        // favourite card's row.
        top.findViewById<View>(R.id.fl_menu_favorate_group).performClick()
        AppHost.settle()
        val tree = top.findViewById<View>(R.id.fl_favorate_group)
        tapRow(tree, "国語")
        tapRow(tree, "古文単語")
        assertTrue(AppHost.texts(top).containsAll(listOf("お気に入りから選ぶ", "古文単語 基本1", "英語")))
        tree.findViewById<View>(R.id.fl_delImage_group).performClick()
        confirm()
        // The second delete leaves only the English card among the favourites.
        assertEquals(listOf("eitango01"), favourites())
    }

    @Test
    fun answersAreSavedScoredAndExplained() {
        loginDigiMember()
        openTop("kokugo").findViewById<View>(R.id.tv_susume_text).performClick()
        val q = AppHost.next() as AnkicardQuestionActivity
        assertTrue(AppHost.texts(q).containsAll(listOf("古文単語", "KB0101", "1 / 2")))
        // Answering with randomCorrerctNo taps the correct choice, so the first card counts as
        // right.
        answer(q, q.randomCorrerctNo)
        assertTrue(AppHost.texts(q).containsAll(listOf("KB0102", "2 / 2")))
        // randomCorrerctNo % 4 + 1 is the choice after the correct one, wrapping 4 to 1, so it is
        // always wrong. For example, a correct 2 gives 3, and a correct 4 gives 1.
        answer(q, q.randomCorrerctNo % 4 + 1)
        val result = AppHost.next() as AnkicardResultActivity
        assertTrue(AppHost.texts(result).containsAll(listOf("古文単語 基本1", "50%")))
        // One right out of two cards is stored on the server as progress 50.
        assertEquals(50, log("kobun01").card.progress)

        result.findViewById<CheckBox>(R.id.ck_result_explain).isChecked = true
        result.findViewById<View>(R.id.fl_btn_group).performClick()
        val explain = AppHost.next() as AnkicardExplainActivity
        // Only the missed card is explained, so the explanation screen shows one page with KB0102.
        assertTrue(AppHost.texts(explain).containsAll(listOf("1 / 1", "KB0102")))
    }

    @Test
    fun failedSaveIsSentNextTime() {
        loginDigiMember()
        openTop("kokugo").findViewById<View>(R.id.tv_susume_text).performClick()
        val q = AppHost.next() as AnkicardQuestionActivity
        answer(q, q.randomCorrerctNo % 4 + 1)
        // the server's flashcard members (outside Robolectric's class loader) lose this member while the round is saved
        val loader = ClassLoader.getSystemClassLoader()
        val members = loader.loadClass("stub.StubServer").getMethod("data", String::class.java).invoke(null, "ankicard-members")
        // remove returns the member's record, so the finally block can put it back unchanged and
        // later tests still find the member.
        val record = members.javaClass.getMethod("remove", String::class.java).invoke(members, "SASSI0000001")
        try {
            answer(q, q.randomCorrerctNo % 4 + 1)
        } finally {
            members.javaClass.getMethod("add", String::class.java, loader.loadClass("com.google.gson.JsonElement")).invoke(members, "SASSI0000001", record)
        }
        assertTrue(AppHost.texts(q).contains("通信エラー"))
        // single() also checks that exactly one log, the failed round's, is kept locally.
        assertEquals("kobun01", appStorage().getAnkicardFlashcardLogList().single().card.cardId)
        assertTrue(AppHost.next() is AnkicardResultActivity)
        // the stored log is sent again while the connection still fails: it stays stored
        members.javaClass.getMethod("remove", String::class.java).invoke(members, "SASSI0000001")
        try {
            (AppHost.start(Intent(RuntimeEnvironment.getApplication(), AnkicardQuestionActivity::class.java)) as AnkicardQuestionActivity).getFlashcardListSuccess(null)
            AppHost.settle()
        } finally {
            members.javaClass.getMethod("add", String::class.java, loader.loadClass("com.google.gson.JsonElement")).invoke(members, "SASSI0000001", record)
        }
        assertEquals("kobun01", appStorage().getAnkicardFlashcardLogList().single().card.cardId)

        openTop("kokugo").findViewById<View>(R.id.tv_susume_text).performClick()
        val again = AppHost.next() as AnkicardQuestionActivity
        // With the member restored, opening a round sends the stored log. The all-wrong round
        // shows as progress 0, the local list is emptied, and the new round starts at the first
        // card.
        assertEquals(0, log("kobun01").card.progress)
        assertTrue(appStorage().getAnkicardFlashcardLogList().isEmpty())
        assertTrue(AppHost.texts(again).containsAll(listOf("KB0101", "1 / 2")))
    }

    @Test
    fun closeDuringTheLastAnswerSavesOnce() {
        loginDigiMember()
        openTop("kokugo").findViewById<View>(R.id.tv_susume_text).performClick()
        val q = AppHost.next() as AnkicardQuestionActivity
        answer(q, q.randomCorrerctNo)
        Thread.sleep(2000)
        // Index randomCorrerctNo % 4 picks the choice after the correct one, the same wrong answer
        // that answer() gives. Here there is no looper idling, so close is tapped before the
        // answer's delayed work runs.
        q.findViewById<View>(listOf(R.id.ll_selector01_group, R.id.ll_selector02_group, R.id.ll_selector03_group, R.id.ll_selector04_group)[q.randomCorrerctNo % 4]).performClick()
        q.findViewById<View>(R.id.rl_close).performClick()
        AppHost.settle()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppHost.settle()
        assertTrue(AppHost.next() is AnkicardResultActivity)
        // Null means no second result screen was started, so the round was saved and ended only
        // once.
        assertEquals(null, AppHost.next())
    }

    @Test
    fun webLinkListsTheGenresCards() {
        loginDigiMember()
        // A plain Activity serves as the caller that linkToNative starts from.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        Common.linkToNative("https://manabi-gakushu.norvivel.ne.jp/ext/card/ichiran/index.html?bunya1=kobun&bunya2=kanji&kai=03&from=kcc", caller)
        val webkk = AppHost.next() as AnkicardWebkkTopActivity
        // The link's bunya1 and bunya2 values name two genres, and the screen must list both with
        // their cards.
        assertTrue(AppHost.texts(webkk).containsAll(listOf("古文単語", "古文単語 基本1", "漢字", "漢字の読み")))
    }
}
