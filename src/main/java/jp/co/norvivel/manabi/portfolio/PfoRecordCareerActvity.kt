/*
 * Runs the career record screen: a tab bar over a pager of record fragments, where a new record
 * can go on either the career or the open-campus page and an existing one opens only on its
 * matching page. Once every fragment reports ready, create mode gets the tag data, the campus data
 * and the record template in that order, reusing whatever pfoContext() already caches, and passes
 * the template to every fragment. Edit mode passes the item to its single fragment instead. A
 * progress overlay stays up until then, and any failed step shows a dialog that closes the screen.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter

import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg

/**
 * 進路探究-記録
 */
class PfoRecordCareerActvity : ManabiBaseActivity() {
    /**
     * Set only in create mode, from the cache or a download, before initWithTemplate reads it.
     */
    lateinit var template: PfoRecordTemplates
    /**
     * Null means create mode; every later branch checks this.
     */
    var editingItem: PfoStdtReg? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null to super stops the framework from restoring saved fragments, so the
        // fragments built below are the only ones.
        savedInstanceState?.clear()
        super.onCreate(null)
        setContentView(R.layout.activity_pfo_record_career)

        // The item stays in the shared context until this screen finishes, so a recreated screen
        // still edits it, and the next open starts in create mode unless an item is set again.
        editingItem = pfoContext().editingItem as? PfoStdtReg

        // Create mode: both pages are shown, and the tabs are taken from the pager's page titles.
        if (editingItem == null) {
            pageFragments = arrayOf(
                PfoRecordCareerFragment(), PfoRecordOpenCampusFragment()
            )
            findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPagerArrowKeyDisable>(R.id.pager))
        }
        else {
            // Edit mode adds both tab titles by hand, but the pager gets only one page, so the tab
            // only marks which kind of record this is.
            findViewById<TabLayout>(R.id.tab_layout).newTab()?.also {
                it.text = "進路探究の記録"
            }
                ?.also { findViewById<TabLayout>(R.id.tab_layout).addTab(it) }
            findViewById<TabLayout>(R.id.tab_layout).newTab()?.also {
                it.text = "オープンキャンパス"
            }
                ?.also { findViewById<TabLayout>(R.id.tab_layout).addTab(it) }

            // An item with openCampus data opens on the open-campus page and highlights tab 1,
            // even though that page sits at pager index 0.
            pageFragments = if(editingItem!!.openCampus != null) {
                arrayOf<PfoRecordDailyFragment>(PfoRecordOpenCampusFragment()).also {
                    findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.select()
                }
            } else {
                arrayOf<PfoRecordDailyFragment>(PfoRecordCareerFragment()).also {
                    findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)?.select()
                }
            }

            // Called after both tabs are added, so neither can be tapped to switch kind while
            // editing.
            findViewById<TabLayout>(R.id.tab_layout).also { tabLayout ->
                tabLayout.disableSelect()
            }
            // In edit mode the single page is always index 0.
            pageFragments[0].editingItem = editingItem
        }

        findViewById<ViewPagerArrowKeyDisable>(R.id.pager).adapter = adapter

        // Each fragment raises a shared counter when it reports ready, and setup starts only when
        // the count reaches the page count: 2 in create mode, 1 in edit mode.
        for (fragment in pageFragments) {
            fragment.onReadyCallback = { fragment ->
                fragmentCreatedCount += 1
                if (fragmentCreatedCount == pageFragments.size) {
                    onFragmentsCreate()
                }
            }
        }

        // Hidden again by initWithTemplate or initEdit once setup ends.
        findViewById<FrameLayout>(R.id.progress_bar).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.btn_nav_back).setOnClickListener {
            finish()
        }

        if (editingItem == null) {
            // Create mode only: the caller can open on the open-campus page, and the pager follows
            // the selected tab.
            if (intent.getBooleanExtra("openCampus", false)) {
                findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.select()
            }
        }
    }

    /**
     * Built with the activity but reads pageFragments on each call, so it sees the array assigned
     * in onCreate.
     */
    val adapter =
        object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return pageFragments[position]
            }

            override fun getCount(): Int {
                return pageFragments.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return pageFragments[position].tabTitle
            }
        }

    var fragmentCreatedCount = 0

    /**
     * Empty until onCreate fills it; the adapter, the ready callbacks and touch forwarding all
     * index into it.
     */
    var pageFragments: Array<PfoRecordDailyFragment> = arrayOf()

    /**
     * Runs once, after the last fragment has reported ready.
     */
    private fun onFragmentsCreate() {
        if (editingItem == null) {
            initCreate()
        }
        else {
            initEdit()
        }
    }

    private fun initCreate() {
        checkTagModal()
    }

    /**
     * Each check step uses the value cached in pfoContext() or starts a request whose callback
     * goes on to the next step, so the order is tag data, then campus, then template.
     */
    private fun checkTagModal() {
        if (pfoContext().tagModal == null) {
            PfoRequestTopInfo(respTopInfo, this).execute()
        }
        else {
            checkCampus()
        }
    }

    fun checkCampus() {
        if (pfoContext().campus == null) {
            PfoRequestUgCampus(respCampus, this).execute()
        }
        else {
            checkTemplate()
        }
    }

    fun checkTemplate() {
        // The cache is keyed by mainTag(); a hit skips the download entirely.
        pfoContext().recordTemplates.get(mainTag())?.also {
            template = it
            initWithTemplate()
        } ?: run {
            downloadTemplate()
        }
    }

    private val respTopInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val resp = base as PfoRequestTopInfo
            // A missing top info or a missing tagModal are both treated as failure.
            if (resp.topInfo?.tagModal == null) {
                Logger.e("get data failed")
                initError()
                return
            }
            pfoContext().tagModal = resp.topInfo!!.tagModal
            checkCampus()
        }
    }

    private val respCampus = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The response object is not read; success means campus is present in pfoContext()
            // after the request.
            if (pfoContext().campus == null) {
                initError()
            } else {
                checkTemplate()
            }
        }
    }

    var respTemplate = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // A failed request, unreadable JSON or a null result (the !! throws and is caught) all
            // end in the error dialog; a parsed template is cached for later screens.
            if (base.success) {
                val resp = base as PfoDownloadText
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter = moshi.adapter(PfoRecordTemplates::class.java)
                try {
                    template = adapter.fromJson(resp.resp!!)!!
                    pfoContext().recordTemplates[mainTag()] = template
                } catch (e: Exception) {
                    initError()
                    return
                }
                downloadTemplateDone()
            } else {
                initError()
            }
        }
    }

    private fun downloadTemplate() {
        PfoDownloadText(templatePath(), respTemplate, this).execute()
    }

    /**
     * Same tag as the career fragment's, and the key of the template cache.
     */
    fun mainTag(): String {
        return "1003"
    }

    private fun templatePath(): String {
        return "portfolio/career/resources/json/template.json"
    }

    fun downloadTemplateDone() {
        initWithTemplate()
    }

    /**
     * Not cancelable, so the only way out is OK, which closes the screen.
     */
    fun initError() {
        AlertDialog.Builder(this@PfoRecordCareerActvity)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> finish() }
            .create().show()
    }

    /**
     * The overlay is hidden only after every page has received the template.
     */
    private fun initWithTemplate() {
        for(fragment in pageFragments) {
            fragment.templates = template.tmplates
            fragment.initWithTemplate()
        }
        findViewById<FrameLayout>(R.id.progress_bar).visibility = View.INVISIBLE
    }

    /**
     * Edit mode skips every request and hands off to the single page.
     */
    private fun initEdit() {
        findViewById<FrameLayout>(R.id.progress_bar).visibility = View.INVISIBLE
        pageFragments[0].initEdit()
    }

    override fun onDestroy() {
        super.onDestroy()
        // isFinishing leaves the item in place across recreation, and the identity check keeps an
        // item that another screen has set in the meantime.
        if (isFinishing && pfoContext().editingItem === editingItem) {
            pfoContext().editingItem = null
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch goes to the fragment of the current pager page, if it is attached, before
        // normal dispatch; in edit mode that is always index 0.
        pageFragments[findViewById<ViewPagerArrowKeyDisable>(R.id.pager).currentItem].also {
            if(it.isAdded) {
                it.dispatchTouchEvent(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }
}
