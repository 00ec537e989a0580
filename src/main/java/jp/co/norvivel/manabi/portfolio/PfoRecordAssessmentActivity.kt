/*
 * Runs a two-page pager holding a record fragment and an exam-result fragment, and starts setup
 * only after both fragments have reported ready. If there is no editing item, it chains requests
 * for a new record. The exam list is fetched unless it is already cached in pfoContext, then
 * student registrations are fetched page by page, then the template is loaded, and all of it is
 * handed to the record fragment. If any of these steps fails, a network-error dialog is shown and
 * the screen finishes. If pfoContext holds an editing item, the fragments are set up to edit it
 * instead. That shared item is cleared when the screen finishes.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoShiken
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg

import kotlinx.android.synthetic.main.activity_pfo_record_assessment.*

class PfoRecordAssessmentActivity : ManabiBaseActivity() {

    // Both fragment instances are created with the activity, and the pager adapter always returns
    // these same two objects.
    var record: PfoRecordAssessmentFragment = PfoRecordAssessmentFragment()
    var exam: PfoRecordExamResultFragment = PfoRecordExamResultFragment()
    var mainTag = "1002"
    var initialId = ""
    // Counts the ready callbacks from the two fragments; setup runs only when the count reaches
    // exactly 2.
    var fragmentCreatedCount: Int = 0
    var editingItem: PfoStdtReg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is dropped and null is passed to super, so no fragments are restored and the
        // pager shows the fresh record and exam instances.
        savedInstanceState?.clear()
        super.onCreate(null)
        setContentView(R.layout.activity_pfo_record_assessment)

        // If the extra is absent, initialId stays empty.
        this.intent.getStringExtra("initialId")?.let {
            this.initialId = it
        }

        // Links the record fragment to the exam fragment before either one is shown.
        record.exam = exam
        // The shared editing item stays until this screen finishes, so a recreated screen still
        // edits it, and the next opening of this screen starts a new record.
        editingItem = pfoContext().editingItem as? PfoStdtReg
        record.editingItem = editingItem
        val editingExam = editingItem?.exam

        tab_layout.setupWithViewPager(pager)
        pager.setAdapter(adapter)
        // Both fragments report through the same counter, so it does not matter which one becomes
        // ready first.
        record.onReadyCallback = {
            // initialize fragment on create view.
            onFragmentsCreate()
        }
        exam.onReadyCallback = {
            onFragmentsCreate()
        }

        progress_bar.visibility = View.VISIBLE

        btn_nav_back.setOnClickListener {
            onBackPressed()
        }
    }


    override fun onBackPressed() {
        // The unsaved-changes prompt appears only for a new record with edits; when editing an
        // existing item, back closes the screen immediately.
        if (editingItem == null && record.checkHasEdited()) {
            AlertDialog.Builder(this).apply {
                setTitle("確認")
                setMessage("画面を閉じます。" + "記録内容が保存されていませんが、よろしいですか？")
                setCancelable(false)
                setPositiveButton("OK") { _, _ ->
                    super@PfoRecordAssessmentActivity.onBackPressed()
                }
                setNegativeButton("キャンセル") { _, _ ->
                }
            }.create().show()
        } else {
            super.onBackPressed()
        }
    }

    fun onFragmentsCreate() {
        // Uses pre-increment: the first ready call makes the count 1 and returns, the second makes
        // it 2 and continues, and any later call (3, 4…) returns, so setup runs once.
        if (++fragmentCreatedCount != 2) {
            return
        }

        if (editingItem == null) {
            initCreate()
        } else {
            initEdit()
        }
    }

    fun initCreate() {
        // The exam list is requested only when the cache is empty; otherwise it goes straight to
        // page 1 of the students.
        if (pfoContext().shikenList.isEmpty()) {
            val req = PfoRequestExamList(respExamList, this@PfoRecordAssessmentActivity)
            req.execute()
        } else {
            requestStdts(1)
        }
    }

    var respExamList: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val r = base as PfoRequestExamList
                adjustShikenNames(r.shikenList)
                // The list is cached even when empty; an empty list then shows a dialog whose OK
                // button finishes the screen.
                pfoContext().shikenList = r.shikenList
                if (r.shikenList.isEmpty()) {
                    AlertDialog.Builder(this@PfoRecordAssessmentActivity).apply {
                        setTitle("確認")
                        setMessage("まだ振り返りができるテストはありません")
                        setCancelable(false)
                        setPositiveButton("OK") { _, _ ->
                            finish()
                        }
                    }.create().show()
                } else {
                    requestStdts(1)
                }
            } else {
                downloadFailed()
            }

        }
    }

    // Rewrites display names in place, only for exams whose short type is LO, LA or GA. The year
    // comes from characters 12–15 of examId and the month from characters 4–5. For example, month
    // "07" becomes the full-width "７", and an LA name "論理言語力検定X" becomes "<year>年度 X（７月）".
    fun adjustShikenNames(shikenList: Array<PfoShiken>) {
        for (it in shikenList) {
            val short = record.getShortType(it.examId)
            if (short.isBlank() || it.examId.length < 12) {
                continue
            }
            val year = it.examId.substring(12, 16)
            var month = it.examId.substring(4, 6)
            if (month.startsWith("0")) {
                // single digit month as a full-width digit
                month = (month[1] + 65248).toString()
            }
            when (short) {
                "LO", "LA" -> {
                    it.name = it.name.replace("論理言語力検定", "")
                    it.name = year + "年度 " + it.name
                    if (short == "LA") {
                        it.name += "（${month}月）"
                    }
                }
                "GA" -> {
                    it.name = year + "年度 " + it.name
                }
            }
        }

    }

    fun downloadFailed() {
        AlertDialog.Builder(this).apply {
            setTitle("通信エラー")
            setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            setCancelable(false)
            setPositiveButton("OK") { _, _ ->
                finish()
            }
        }.create().show()
    }

    // Collects registrations across all pages; the list is filled only during the new-record flow.
    var stdts: MutableList<PfoStdtReg> = mutableListOf()

    // Every page is requested with tag "1002"; the response callback adds the rows and decides
    // whether to fetch the next page.
    fun requestStdts(page: Int) {
        val r = PfoRequestTopInfo(respTopInfo, this);
        r.tags.add("1002")
        r.page = page
        r.execute()
    }

    var respTopInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val r = base as PfoRequestTopInfo
            if (r.success) {
                r.topInfo?.stdt?.let {
                    stdts.addAll(it.stdtRegs)
                    // nextPage == 1 means more rows remain. For example, pages 1 and 2 report 1
                    // and page 3 does not, so the template is loaded after page 3.
                    if (it.nextPage == 1) {
                        requestStdts(r.page + 1)
                    } else {
                        downloadTemplate()
                    }
                } ?: let {
                    downloadFailed()
                }
            } else {
                downloadFailed()
            }
        }
    }

    fun downloadTemplate() {
        // Templates are cached in pfoContext by mainTag, so only the first opening downloads the
        // JSON.
        val t: PfoRecordTemplates? = pfoContext().recordTemplates[mainTag]
        t?.let { initWithTemplate(it) } ?: let {
            val url = "portfolio/assessment/resources/json/template.json"
            val r = PfoDownloadText(url, respTemplate, this)
            r.execute()
        }
    }

    var respTemplate: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val r = base as PfoDownloadText
                // templates
                try {
                    // A parse error, or a null result rejected by !!, is caught below and reported
                    // as a download failure.
                    var templates = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())        // add extended adapter
                        .build()
                        .adapter(PfoRecordTemplates::class.java).fromJson(r.resp)!!
                    pfoContext().recordTemplates[mainTag] = templates
                    initWithTemplate(templates)
                } catch (e: Exception) {
                    downloadFailed()
                }
            } else {
                downloadFailed()
            }
        }
    }

    // Page 0 is the record fragment and page 1 is the exam fragment, both titled through
    // getPageTitle.
    val adapter: FragmentStatePagerAdapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment = if (position == 0) record else exam

        override fun getCount(): Int = 2

        override fun getPageTitle(position: Int) = if (position == 0) "記録する" else "成績"
    }

    // The last step of the new-record flow: it passes the templates, the collected students and
    // initialId to the record fragment before calling its initWithTemplate.
    fun initWithTemplate(t: PfoRecordTemplates) {
        progress_bar.visibility = View.GONE

        record.templates = t.tmplates
        record.stdts = stdts
        record.initialId = initialId
        record.initWithTemplate()
    }

    // The edit flow skips all downloads and only forwards the edited item's exam id, if it has
    // one, to the exam fragment.
    fun initEdit() {
        progress_bar.visibility = View.GONE
        txt_example.visibility = View.GONE

        record.initEdit()
        editingItem?.exam?.examId?.let {
            exam.examId = it
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only on a real finish, not on a configuration change, and only if the shared item
        // is still this screen's item, so an item set elsewhere in the meantime is kept.
        if (isFinishing && pfoContext().editingItem === editingItem) {
            pfoContext().editingItem = null
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On the record page, touches are forwarded first so the fragment can clear EditText focus
        // and hide the keyboard when the user taps outside the field.
        if (pager.currentItem == 0 && record.isAdded) {
            record.dispatchTouchEvent(ev)
        }
        // Any throwable from normal dispatch is logged, and the event is reported as not consumed.
        return try {
            super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            Logger.e(e, "")
            false
        }
    }
}
