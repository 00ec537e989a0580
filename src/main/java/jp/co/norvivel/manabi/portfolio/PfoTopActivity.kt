/*
 * Shows a progress bar, makes sure the strength templates are available (reused from pfoContext()
 * or downloaded and parsed with Moshi), and only then builds a three-page screen. The pages are
 * the main timeline, the shirase fragment and the filter-result timeline, stacked in one
 * container; selecting a tab shows one and hides the others. Buttons and tab callbacks start the
 * tag-selection and filter activities, and onActivityResult routes their results by request code
 * to record writers, the browser or a timeline reload. If the template download fails, a
 * non-cancelable dialog finishes the activity.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.home.BrowserActivity
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthTemplates

/**
 * These request codes are distinct, so onActivityResult can tell which started activity is
 * returning; codes not handled there go to the superclass.
 */
var requestWritePermission = 4
val requestCodeFilter = 1;
val requestEditRecord = 2;
val requestRecordItem = 3;

class PfoTopActivity : ManabiBaseActivity(), TabLayout.OnTabSelectedListener, PfoTimelineFragment.OnFragmentInteractionListener {

    /**
     * Updated by onTabUnselected with the position of the tab being left.
     */
    var lastTabPosition = 0;
    lateinit var strengthTemplates: PfoStrengthTemplates;

    var mainTimeline = PfoTimelineFragment();
    var filterTimeline = PfoFilterResultFragment();
    var shiraseFragment = PfoShiraseFragment();
    /**
     * Stays empty until initView runs, and changePage indexes it by tab position.
     */
    var fragments = arrayOf<Fragment>();

    /**
     * A value of -1 means no pending tab switch; any other value is applied once by onPostResume
     * and then reset.
     */
    var changeToTab = -1;

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means saved fragments are not restored, so
        // initView's fresh add() calls do not stack on restored copies.
        super.onCreate(null)

        setContentView(R.layout.activity_pfo_top)

        // Stays visible until checkStrengthTemplate finds cached templates or the download
        // callback finishes.
        findViewById<ProgressBar>(R.id.progress_bar_top).visibility = View.VISIBLE

        checkStrengthTemplate()
    }

    /**
     * Runs only after strength templates are in hand, from checkStrengthTemplate or
     * downloadStrengthTemplateDone.
     */
    fun initView() {
        PfoJep.initDetailBuilders()

        // The campus request is only started when pfoContext() has no campus yet.
        if (pfoContext().campus == null) {
            PfoRequestUgCampus().execute()
        }

        // commitNow attaches all three fragments synchronously, so they exist before fragments is
        // filled and the listeners are wired. Only mainTimeline stays visible.
        supportFragmentManager.beginTransaction().apply {
            add(R.id.content, mainTimeline)
            add(R.id.content, shiraseFragment)
            add(R.id.content, filterTimeline)
            hide(shiraseFragment)
            hide(filterTimeline)
            commitNow()
        }

        // The order must match the tab positions 0, 1 and 2, because changePage shows
        // fragments[position].
        fragments = arrayOf(mainTimeline, shiraseFragment, filterTimeline)

        initEvents()
    }

    fun initEvents() {
        findViewById<TabLayout>(R.id.tabs).addOnTabSelectedListener(this)
        findViewById<FrameLayout>(R.id.btn_add_record).setOnClickListener() {
            startRecordItem()
            GA.event("pf_button_write_dw")
        }
        findViewById<FrameLayout>(R.id.btn_add_record_header).setOnClickListener() {
            startRecordItem()
            GA.event("pf_button_write_up")
        }
        findViewById<FrameLayout>(R.id.btn_how_to).setOnClickListener() {
            Logger.d("tap how_to")
            val menu = PopupMenu(this@PfoTopActivity, findViewById<FrameLayout>(R.id.btn_how_to)).apply {
                menuInflater.inflate(R.menu.pfo_menu, menu)
                setOnMenuItemClickListener {
                    // An unmatched item id gives an empty path, which is still passed to
                    // Common.openManabiIn.
                    val url = when (it.itemId) {
                        R.id.first_use -> {
                            GA.event("pf_firstuse_show")
                            "portfolio/tutorial/what/"
                        }
                        R.id.useage -> {
                            GA.event("pf_useage_show")
                            "portfolio/tutorial/record/"
                        }
                        R.id.qa -> {
                            GA.event("pf_qa_show")
                            "portfolio/tutorial/faq/"
                        }
                        else -> ""
                    }
                    Common.openManabiIn(url, this@PfoTopActivity)
                    return@setOnMenuItemClickListener true
                }
            }

            // Force the popup to show menu item icons via reflection
            try {
                val mPopup = PopupMenu::class.java.getDeclaredField("mPopup")
                mPopup.isAccessible = true

                // The call is in try with menu.show() in finally, so the menu still opens without
                // icons if the field or method lookup throws.
                val obj = mPopup.get(menu)!!

                val setForceIcons = obj.javaClass.getDeclaredMethod("setForceShowIcon", Boolean::class.java)

                setForceIcons.invoke(obj, true)

            } catch (e: Exception) {
                Logger.e("Main", "Error showing menu icons.", e)
            } finally {
                menu.show()
            }
        }

        findViewById<ImageView>(R.id.iv_pfo_top_nav_back).setOnClickListener {
            onBackPressedDispatcher.onBackPressed()
        }

        findViewById<ImageView>(R.id.img_title).setOnClickListener {
            // Switches to the main tab only when another tab is selected, but the main timeline
            // reloads on every tap.
            if (findViewById<TabLayout>(R.id.tabs).selectedTabPosition != PfoTabIndex.Main.value) {
                changeTab(PfoTabIndex.Main.value)
                changePage(PfoTabIndex.Main.value)
            }
            mainTimeline.load()
        }

    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        // Tapping the already selected tab at position 2 reopens the filter screen to change the
        // tags.
        if (2 == tab.position) {
            startFilter()
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        if (tab != null) {
            lastTabPosition = tab.position
        }
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab == null) {
            return
        }

        // The page is swapped before analytics. When tab 2 opens with no tags yet, the filter
        // screen is started at once, so the page is never shown without a filter being asked for.
        changePage(tab.position)
        when (tab.position) {
            0 -> {
                GA.event("pf_timeline_show")
            }
            1 -> {
                GA.event("pf_info_show")
            }
            2 -> {
                GA.event("pf_filter_show")
            }
        }

        when (tab.position) {
            2 -> {
                if (filterTimeline.tags.size == 0) {
                    startFilter()
                }
            }
        }
    }

    fun changeTab(position: Int) {
        findViewById<TabLayout>(R.id.tabs).getTabAt(position)?.select()
    }

    /**
     * Loops over positions 0..2, showing the match and hiding the rest in one synchronous
     * transaction. A position outside 0..2 hides all three.
     */
    fun changePage(position: Int) {
        supportFragmentManager.beginTransaction().apply {
            for (i in 0..2) {
                if (i == position) {
                    show(fragments[i])
                } else {
                    hide(fragments[i])
                }
            }
            commitNow()
        }
    }

    fun startRecordItem() {
        Logger.d("tap record")

        // Returns without feedback while pfoContext() has no tagModal; startFilter has the same
        // guard.
        if (pfoContext().tagModal == null) {
            return
        }
        startActivityForResult(Intent(this, PfoSelectTagActivity::class.java), requestRecordItem)
    }

    fun startFilter() {
        if (pfoContext().tagModal == null) {
            return
        }
        var intent = Intent(this, PfoFilterActivity::class.java)
        // The current tags are passed along, so the filter screen opens with the selection already
        // in use.
        intent.putStringArrayListExtra("tags", filterTimeline.tags)
        startActivityForResult(intent, requestCodeFilter)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("onActivityResult requestCode : ${requestCode}")
        if (requestCode == requestCodeFilter) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val tags = data.getStringArrayListExtra("tags")
                    // A null or empty tag list leaves the previous filter and results unchanged.
                    if (tags != null && !tags.isEmpty()) {
                        filterTimeline.tags = tags
                        filterTimeline.load()
                    }
                }
            }
        } else if (requestCode == requestRecordItem) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val url = data.getStringExtra("url") ?: ""
                    // A missing initialId becomes an empty string before it reaches
                    // writeRecordAssessment.
                    val initialId = if (data.getStringExtra("initialId") != null) {
                        data.getStringExtra("initialId") ?: ""
                    } else {
                        ""
                    }
                    // A missing index extra defaults to 0, which starts a daily record. Indexes 0
                    // to 3 pick a record type; any other index falls through to the URL branch.
                    when (data.getIntExtra("index", 0)) {
                        0 -> PfoCommon.writeRecordDaily(this)
                        1 -> PfoCommon.writeRecordAssessment(this, initialId)
                        2 -> selectCareer()
                        3 -> PfoCommon.writeRecordReview(this)
                        else -> {
                            // Nothing opens when the returned URL is blank, for example when the
                            // extra was absent.
                            if (url.isNotBlank()) {
                                var intent = Intent(this, BrowserActivity::class.java)
                                intent.putExtra("url", url.toString())
                                intent.putExtra("isAbovePortfolio", true)
                                startActivity(intent)
                            }
                        }
                    }
                }
            }
        } else if (requestCode == requestEditRecord) {
            if (resultCode == Activity.RESULT_OK) {
                // A reload runs only for fragments whose view exists, so a fragment without a view
                // is not asked to load.
                if (mainTimeline.view != null) {
                    mainTimeline.load()
                }
                if (filterTimeline.view != null) {
                    filterTimeline.load()
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    fun selectCareer() {
        AlertDialog.Builder(this).apply {
            setTitle(HtmlCompat.fromHtml("<b>どちらの記録を書く？</b>", HtmlCompat.FROM_HTML_MODE_COMPACT))
            setPositiveButton("キャンセル") {
                _, _ ->
            }
            // Item 0 calls writeRecordCareer with false and item 1 with true. The cancel button
            // only closes the dialog.
            setItems(arrayOf("進路探究の記録", "オープンキャンパスの記録")) { dialog: DialogInterface, index: Int ->
                when (index) {
                    0 -> PfoCommon.writeRecordCareer(this@PfoTopActivity, false)
                    1 -> PfoCommon.writeRecordCareer(this@PfoTopActivity, true)
                }
            }
        }.create().show()
    }

    override fun filterTag(tagId: String) {
        // Any earlier multi-tag filter is replaced by a list holding just this tag.
        val tags = arrayListOf<String>()
        tags.add(tagId)
        filterTimeline.tags = tags

        // Tags are set before the tab switch, so a selection callback that checks
        // filterTimeline.tags sees the new tag and does not open the filter screen.
        if (findViewById<TabLayout>(R.id.tabs).selectedTabPosition != PfoTabIndex.Filter.value) {
            changeTab(PfoTabIndex.Filter.value)
            changePage(PfoTabIndex.Filter.value)
        }

        // Reloads even when the filter tab was already showing, so results follow the new tag.
        filterTimeline.load()
    }

    override fun onPostResume() {
        super.onPostResume()

        // Tab changes are done here, after the activity has resumed.
        if (changeToTab != -1) {
            changeTab(changeToTab)
            changePage(changeToTab)
            changeToTab = -1
        }
    }

    //振り返りテンプレート
    var respStrengthTemplate = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The download can finish after the activity is gone; returning early avoids touching
            // its views or dialogs.
            if (isDestroyed) return
            if (base.success) {
                // The cast assumes the callback is only registered with a PfoDownloadText, as
                // downloadStrengthTemplate does.
                val download = base as PfoDownloadText
                println(download.resp)

                val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                val adapter = moshi.adapter(PfoStrengthTemplates::class.java)
                try {
                    // A null parse result throws on !! and lands in the catch, so malformed JSON
                    // and a null result both go to downloadTemplateFailed.
                    strengthTemplates = adapter.fromJson(download.resp)!!
                    var check = strengthTemplates.tmplates

                    // Parsed data with no templates counts as a failure and is not cached in
                    // pfoContext().
                    if(check == null || check.size == 0){
                        downloadTemplateFailed()
                        return
                    }
                    pfoContext().strengthTemplates = strengthTemplates
                } catch (e: java.lang.Exception) {
                    downloadTemplateFailed()
                    return
                }
                downloadStrengthTemplateDone()
            } else {
                downloadTemplateFailed()
            }
        }
    }

    fun checkStrengthTemplate() {
        val arg = pfoContext().strengthTemplates
        // Cached templates are reused only when the list is non-empty. An empty cached list forces
        // a new download, matching the callback's own check.
        if (arg == null || arg.tmplates.size == 0) {
               downloadStrengthTemplate()
        } else {
            strengthTemplates = arg
            findViewById<ProgressBar>(R.id.progress_bar_top).visibility = View.GONE

            initView()
        }
    }

    fun downloadStrengthTemplate() {
        // The result arrives in respStrengthTemplate, which calls either
        // downloadStrengthTemplateDone or downloadTemplateFailed.
        PfoDownloadText(templateStrengthPath(), respStrengthTemplate, this).execute()
    }

    fun downloadStrengthTemplateDone() {
        findViewById<ProgressBar>(R.id.progress_bar_top).visibility = View.GONE

        initView()
    }

    fun downloadTemplateFailed() {
        findViewById<ProgressBar>(R.id.progress_bar_top).visibility = View.GONE

        // The dialog cannot be dismissed by back or an outside tap, so OK is the only way out and
        // it finishes the activity, because the screen cannot be built without templates.
        AlertDialog.Builder(this)
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK"){_ , _ ->
                    finish()
                }
                .create()
                .show()
    }

     fun templateStrengthPath(): String {
        return "portfolio/review/resources/json/strength_template.json"
    }
}
