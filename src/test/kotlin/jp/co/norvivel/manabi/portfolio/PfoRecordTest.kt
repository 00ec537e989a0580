/*
 * Drives the portfolio record screens on Robolectric. Each test opens the top as a logged-in
 * member and picks a record kind from the record menu or a link. It then fills and saves the
 * editor and reads the result back from the top's main timeline. Results of screens started for a
 * result are handed back by hand through back, which then idles. Most tests end by editing and
 * deleting the record they made, checking its row at each step.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.TextInputLayout
import java.io.File
import java.net.URL
import java.time.Duration
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.timer.login
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.AppHost

/** The portfolio top as the grades tab opens it for a logged-in member whose ads_flg cookie is 1. */
private fun openTop(): PfoTopActivity {
    // The member and the ads_flg cookie are in place before the top starts, so its first requests
    // are made with them.
    login("SASSI0000001")
    CookieManager.getInstance().setCookie(appContext().manabiHost, "ads_flg=1")
    return AppHost.start(Intent(RuntimeEnvironment.getApplication(), PfoTopActivity::class.java)) as PfoTopActivity
}

/** Lets the main looper's delayed work run, then the requests come back. */
private fun idle() {
    // One second of looper time lets work posted with a delay of up to a second run; anything
    // delayed longer stays queued.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    AppHost.settle()
}

/** A screen started for a result has closed: its result goes back to the one below. */
private fun back(from: Activity, to: Activity) {
    // The closing screen's own intent goes in as the request, along with the code and data it set;
    // without this the screen below is not given the result here.
    shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
    idle()
}

/** The next screen the app started, settled. */
private fun next(): Activity = AppHost.next()!!.also { idle() }

/** Chooses an item of the top's record menu. */
private fun menu(top: Activity, item: Int) {
    top.findViewById<View>(R.id.btn_add_record).performClick()
    // The record menu comes off AppHost's queue; once its result reaches the top, the chosen
    // editor is picked up by the caller with next.
    val select = AppHost.next()!!
    select.findViewById<View>(item).performClick()
    back(select, top)
}

/**
 * Searches depth-first in child order. A hidden view is skipped with all its children even if it
 * matches, and null comes back when nothing shown matches.
 */
private fun find(v: View, p: (View) -> Boolean): View? =
    if (!v.isShown) null else if (p(v)) v else (v as? ViewGroup)?.children?.firstNotNullOfOrNull { find(it, p) }

/**
 * Collects the text of every shown TextView in tree order, empty ones included; views under a
 * hidden parent add nothing.
 */
private fun texts(v: View): List<String> = if (!v.isShown) listOf() else if (v is TextView) listOf(v.text.toString())
    else (v as? ViewGroup)?.children?.flatMap { texts(it) }?.toList() ?: listOf()

/** Taps the shown text in the dialog on top (an item of its list too). */
private fun tap(text: String) {
    // Idling first lets a dialog opened by the last click appear. A text inside a ListView is
    // clicked as an item at its child index, which is its adapter position only while the list
    // shows its first item.
    idle()
    // The match is on the whole text, and a missing text fails the test at this line.
    val v = find(ShadowDialog.getLatestDialog().window!!.decorView) { it is TextView && it.text.toString() == text }!!
    (v.parent as? ListView)?.run { performItemClick(v, indexOfChild(v), 0) } ?: v.performClick()
    idle()
}

private fun type(v: View, id: Int, text: String) = v.findViewById<TextInputLayout>(id).editText!!.setText(text)

private fun click(v: View, id: Int) {
    v.findViewById<View>(id).performClick()
    idle()
}

/** The row of a timeline (first page) with that title, or null. */
private fun row(timeline: PfoTimelineFragment, title: String): View? {
    val list = timeline.requireView().findViewById<RecyclerView>(R.id.rv_list)
    // The count is read once, so rows added by later pages are not visited. Each position is
    // scrolled to and idled for 100 ms so its holder is bound before it is read.
    for (i in 0 until list.adapter!!.itemCount) {
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        list.findViewHolderForAdapterPosition(i)?.itemView?.let { if (it.findViewById<TextView>(R.id.txt_title)?.text?.toString() == title) return it }
    }
    return null
}

/** Opens the row's editor from its edit button. */
private fun edit(top: PfoTopActivity, title: String): Activity {
    row(top.mainTimeline, title)!!.findViewById<View>(R.id.edit).performClick()
    return next()
}

/** Deletes the record open in the editor; back on the top its row is gone. */
private fun delete(editor: Activity, top: PfoTopActivity, title: String) {
    editor.findViewById<View>(R.id.btn_delete).performClick()
    // OK confirms the deletion; the missing row is checked only after the result reaches the top.
    tap("OK")
    back(editor, top)
    assertNull(row(top.mainTimeline, title))
}

/** Renames the record in its editor and saves it (confirming where the editor asks), then deletes it. */
private fun renameThenDelete(top: PfoTopActivity, title: String, renamed: String, save: Int = R.id.btn_save, confirm: Boolean = true) {
    val editor = edit(top, title)
    type(editor.window.decorView, R.id.input_title, renamed)
    // save is btn_save by default and btn_save_review for the review editor. confirm is false for
    // the assessment and review editors, which save without a 保存する dialog.
    click(editor.window.decorView, save)
    if (confirm) tap("保存する")
    back(editor, top)
    // The record is reopened under its new title, so this fails unless the rename reached the
    // top's timeline.
    delete(edit(top, renamed), top, renamed)
}

/**
 * Native graphics mode lets the tests make real bitmaps and compress them to JPEG for the photo
 * step.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PfoRecordTest {

    @Test
    fun dailyRecordIsSavedWithPhotoAndTagsEditedAndDeleted() {
        val top = openTop()
        menu(top, R.id.menu_1001)
        val daily = next()
        val v = daily.window.decorView
        type(v, R.id.input_title, "英語スピーチ大会")
        type(v, R.id.input_detail, "クラス代表として発表した。")
        click(v, R.id.image_pick)
        tap("カメラロール")
        // A 40 by 30 bitmap is written as a quality-90 JPEG into the screen's cache folder, to be
        // the picked photo.
        val photo = File(daily.cacheDir, "p.jpg").apply { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, outputStream()) }
        // The picker intent the screen started is answered with RESULT_OK and a file Uri to that
        // JPEG.
        shadowOf(daily).receiveResult(shadowOf(daily).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        click(v, R.id.btn_save)
        // Saving asks for tags first: 部活動 is chosen, then 保存する confirms.
        tap("部活動")
        tap("保存する")
        back(daily, top)
        val row = row(top.mainTimeline, "英語スピーチ大会")!!
        // A shown image group on the row is how the photo is checked to have been saved with the
        // record.
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.group_image).visibility)
        assertTrue(row.findViewById<TextView>(R.id.tags).text.contains("部活動"))

        renameThenDelete(top, "英語スピーチ大会", "英語スピーチ大会で入賞")
    }

    @Test
    fun openCampusRecordWithSchoolCampusDateAndStarsIsSavedEditedAndDeleted() {
        val top = openTop()
        menu(top, R.id.menu_1003)
        tap("オープンキャンパスの記録")
        val career = next() as PfoRecordCareerActvity
        // A new open-campus record uses page 1 of the career pager, while the editor of a saved
        // one uses page 0.
        val v = career.pageFragments[1].requireView()
        click(v, R.id.btn_help)
        // The help screen is taken off the queue here, so the next call further down returns the
        // school search.
        assertTrue(AppHost.next() is PfoOpenCampusHelp)
        click(v, R.id.school_area)
        val search = next()
        search.findViewById<EditText>(R.id.input).setText("北海道")
        idle()
        search.findViewById<RecyclerView>(R.id.rv_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        back(search, career)
        v.findViewById<Spinner>(R.id.spinner_campus).setSelection(1)
        click(v, R.id.date_area)
        ShadowDialog.getLatestDialog().cancel()  // no date chosen: saving asks for one
        click(v, R.id.btn_save)
        assertEquals("必須項目です。選択してください。", v.findViewById<TextInputLayout>(R.id.input_date).error)
        // The picker's month is zero-based, so updateDate(2026, 10, 3) below picks 3 November,
        // which the row shows as 2026/11/03.
        click(v, R.id.date_area)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(2026, 10, 3); getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        idle()  // the chosen date is taken
        v.findViewById<ViewGroup>(R.id.stars).getChildAt(4).performClick()
        type(v, R.id.input_title, "北大オープンキャンパス")
        type(v, R.id.input_detail, "函館キャンパスで水産学部の模擬講義を受けた。")
        click(v, R.id.btn_save)
        tap("保存する")
        back(career, top)
        assertTrue(texts(row(top.mainTimeline, "北大オープンキャンパス")!!).containsAll(listOf("北海道大学", "函館キャンパス", "2026/11/03")))

        val editor = edit(top, "北大オープンキャンパス") as PfoRecordCareerActvity
        val e = editor.pageFragments[0].requireView()
        assertEquals("函館キャンパス", e.findViewById<Spinner>(R.id.spinner_campus).selectedItem)
        type(e, R.id.input_title, "北大オープンキャンパス再訪")
        click(e, R.id.btn_save)
        tap("保存する")
        back(editor, top)
        delete(edit(top, "北大オープンキャンパス再訪"), top, "北大オープンキャンパス再訪")
    }

    @Test
    fun openCampusEditorRecreatedStillEditsTheRecord() {
        val top = openTop()
        row(top.mainTimeline, "北海道大学のオープンキャンパス")!!.findViewById<View>(R.id.edit).performClick()
        // The started intent is turned into an activity controller so the editor can be recreated
        // as on a configuration change.
        val editor = Robolectric.buildActivity(PfoRecordCareerActvity::class.java, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        idle()
        editor.recreate()  // e.g. the device is turned
        idle()
        val e = editor.get().pageFragments[0].requireView()
        assertEquals("北海道大学のオープンキャンパス", e.findViewById<TextInputLayout>(R.id.input_title).editText!!.text.toString())
    }

    @Test
    fun careerRecordFromItsTemplateIsSavedWithTheTemplateTag() {
        val top = openTop()
        menu(top, R.id.menu_1003)
        tap("進路探究の記録")
        val career = next() as PfoRecordCareerActvity
        val v = career.pageFragments[0].requireView()
        type(v, R.id.input_title, "看護師の仕事調べ")
        // The body follows the template's ■ headings. The row is then expected to show the record
        // kind and the template tag #職業調べ.
        type(v, R.id.input_detail, "■調べた職業\n看護師\n■その職業の魅力\n患者さんを一番近くで支えられる。")
        click(v, R.id.btn_save)
        tap("保存する")
        back(career, top)
        val row = row(top.mainTimeline, "看護師の仕事調べ")!!
        assertTrue(texts(row).containsAll(listOf("進路探究の記録", "#職業調べ")))
        delete(edit(top, "看護師の仕事調べ"), top, "看護師の仕事調べ")
    }

    @Test
    fun assessmentRecordOfAnExamLinkedFromTheGradesIsSavedEditedAndDeleted() {
        val top = openTop()
        // The link's examId picks the exam: the template spinner shows that exam, and the grades
        // webview loads the grade page with the same examId.
        Common.linkToNative(appContext().manabiHost + "portfolio/assessment/record/?examId=2026121410MS20262030", top)
        val exam = next()
        val v = exam.window.decorView
        assertEquals("2026年12月 進研模試", v.findViewById<Spinner>(R.id.spinner_tmpl).selectedItem)
        val grades = shadowOf(v.findViewById<WebView>(R.id.webview_basicfunc)).lastLoadedUrl
        assertEquals(appContext().manabiHost + "portfolio/assessment/grade/?examId=2026121410MS20262030", grades)
        // The grade page is read straight from the server with the session cookie, to check that a
        // score is on it.
        val page = URL(grades).openConnection().apply { setRequestProperty("Cookie", "fnssso_https_sessionkey=7c1e9a40d2b5") }
        assertTrue(page.getInputStream().reader().readText().contains("<th>英語</th><td>156</td>"))
        type(v, R.id.input_title, "12月模試の振り返り")
        type(v, R.id.input_detail, "■結果を見て感じたこと\n英語の長文が読めるようになった。")
        click(v, R.id.btn_save)
        back(exam, top)
        assertTrue(texts(row(top.mainTimeline, "12月模試の振り返り")!!).contains("2026年12月 進研模試"))

        renameThenDelete(top, "12月模試の振り返り", "12月模試の見直し", confirm = false)
    }

    @Test
    fun reviewRecordWithAnswersStrengthsAndEvaluationIsSavedEditedAndDeleted() {
        val top = openTop()
        menu(top, R.id.menu_1005)
        val review = next() as PfoRecordReviewActivity
        // review is the fragment holding the form; tab 1 of the screen opens a filter screen for
        // the related records.
        val v = review.review.requireView()
        // related records: the daily ones, chosen in the filter
        review.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val filter = AppHost.next()!!
        (find(filter.window.decorView) { it is TextView && it.text.toString() == "日常の記録" }!!.parent as View).findViewById<View>(R.id.check).performClick()
        click(filter.window.decorView, R.id.txt_search)
        back(filter, review)
        assertNotNull(row(review.timeline, "文化祭のクラス展示"))
        review.findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        type(v, R.id.input_title, "1学期を終えて")
        val questions = v.findViewById<ViewGroup>(R.id.question_container)
        type(questions.getChildAt(0), R.id.et_question_input, "吹奏楽部の定期演奏会。")
        type(questions.getChildAt(1), R.id.et_question_input, "練習計画を立てる大切さ。")
        // the earlier review chose S101 and had no S2 group: tap S102 and S201
        val strengths = v.findViewById<RecyclerView>(R.id.rv_strength_list)
        // Child 1 of strength group 0 and child 0 of group 1 are tapped. The saved detail must
        // join the chosen strengths with ／.
        strengths.getChildAt(0).findViewById<RecyclerView>(R.id.rv_strength_question_list).getChildAt(1).performClick()
        strengths.getChildAt(1).findViewById<RecyclerView>(R.id.rv_strength_question_list).getChildAt(0).performClick()
        click(v, R.id.tv_btn_1)
        click(v, R.id.btn_save_review)
        back(review, top)
        val detail = row(top.mainTimeline, "1学期を終えて")!!.findViewById<TextView>(R.id.txt_detail).text.toString()
        assertTrue(detail, detail.contains("吹奏楽部の定期演奏会。") && detail.contains("自分から進んで行動できる／最後までやり抜ける／周りと協力して取り組める") && detail.contains("〇："))

        renameThenDelete(top, "1学期を終えて", "1学期の振り返り（改）", R.id.btn_save_review, confirm = false)
    }

    @Test
    fun dailyRecordRefusesALongTitleAndTheUntouchedTemplateAndKeepsTheDraft() {
        val top = openTop()
        menu(top, R.id.menu_1001)
        val daily = next()
        val v = daily.window.decorView
        // The title is 22 characters, two over the 20 allowed, and the detail is left as its
        // template. Both fields get an error and no dialog opens.
        type(v, R.id.input_title, "文化祭実行委員として過ごした一年間の活動記録")
        click(v, R.id.btn_save)
        assertEquals("制限文字数を超えています。20文字以内で入力してください。", v.findViewById<TextInputLayout>(R.id.input_title).error)
        assertEquals("本文を入力後、保存してください。", v.findViewById<TextInputLayout>(R.id.input_detail).error)
        assertNull(ShadowDialog.getLatestDialog())
        // closed unsaved, the draft comes back next time
        type(v, R.id.input_title, "文化祭の準備")
        click(v, R.id.btn_nav_back)
        // The pause is driven by hand after the back tap. The next daily screen from the menu must
        // show the unsaved title.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(daily)
        menu(top, R.id.menu_1001)
        assertEquals("文化祭の準備", next().findViewById<TextInputLayout>(R.id.input_title).editText!!.text.toString())
    }
}
