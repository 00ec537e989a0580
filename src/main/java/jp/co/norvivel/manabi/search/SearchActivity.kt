/*
 * Runs a keyword search screen. Typing fetches suggested keywords into a hint list. Submitting a
 * keyword by the search icon, the Enter key or a hint tap sends one request for per-tab hit counts
 * and one for recommendations. Each of those responses ends in search(), which hands the trimmed
 * keyword and recommendations to the current tab's SearchResultFragment and asks it to load. Tabs
 * whose hit count is "0" are greyed and disabled, and selecting such a tab redirects to another
 * tab with hits or to tab 0.
 */
package jp.co.norvivel.manabi.search

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.View.OnKeyListener
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListAdapter
import android.widget.ListView
import android.widget.ProgressBar

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayout.Tab
import com.google.android.material.tabs.TabLayout.TabLayoutOnPageChangeListener
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.HitsItem
import jp.co.norvivel.manabi.search.model.SearchRecommendsItem

/**
 * The activity registers itself as the input field's TextWatcher, so every edit drives the
 * suggestion flow.
 */
class SearchActivity : ManabiBaseActivity(), TextWatcher {

    /**
     * Holds one fragment per entry of tabTitle, added in tab order, so fragmentList[i] is the page
     * of tab i.
     */
    private val fragmentList: MutableList<SearchResultFragment> = ArrayList()
    /**
     * Holds the keywords of the last accepted suggestion response. clickItem indexes it by row
     * position, so it must be the array the hint adapter was built from.
     */
    private var hintArray: Array<String>? = null
    /**
     * Only a response whose request is this exact object is shown. It is set to null when the
     * input turns blank, so any late responses are dropped.
     */
    private var latestSuggestRequest: SearchSuggestRequestInfo? = null
    /**
     * Tab index that search() reopens. Every hits response resets it to 0.
     */
    private var currentTabId: Int = 0
    /**
     * Set once a selection of a zero-hit tab has been redirected. While it is set, the next
     * zero-hit selection stays on currentTabId and clears it.
     */
    private var slipFlg: Boolean = false
    private var search_tablayout: TabLayout? = null
    private var search_viewpager: ViewPager? = null
    private var search_hint_listView: ListView? = null
    /**
     * Six titles. Their count fixes the number of fragments and the ViewPager offscreen limit.
     */
    private val tabTitle = arrayOf("すべての記事", "大学", "専門", "学問", "職業", "オススメ記事")
    /**
     * Per-tab hit counts as strings, indexed like the tabs. A count of "0" marks an empty tab. The
     * list stays empty until the first hits response.
     */
    private var hitList: List<HitsItem> = listOf()
    private var recommendList: List<SearchRecommendsItem> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        search_hint_listView = findViewById<View>(R.id.search_hint_listView) as ListView
        findViewById<ProgressBar>(R.id.top_progress_bar).visibility =
            View.VISIBLE
        // This sets up tabs and listeners at once and hides the progress bar just shown; no
        // request is sent yet.
        loadSearchSuggest()
        // The hint panel starts hidden; the first edit shows it through beforeTextChanged.
        findViewById<FrameLayout>(R.id.hint_view).visibility =
            View.GONE
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.iv_search_nav_back).setOnClickListener { onBackPressedDispatcher.onBackPressed() }
        findViewById<EditText>(R.id.input).addTextChangedListener(this)
        findViewById<ImageView>(R.id.btn_clear).setOnClickListener {
            // Clearing the text goes through onTextChanged's blank branch, which drops pending
            // suggestions and hides the hint panel.
            findViewById<EditText>(R.id.input).setText("")
        }
        findViewById<ImageView>(R.id.iv_serach).setOnClickListener {
            loadSearchHits(findViewById<EditText>(R.id.input).text.toString())
        }
        search_hint_listView?.onItemClickListener =
            OnItemClickListener { _: AdapterView<*>?, _: View?, arg2: Int, _: Long -> clickItem(arg2) }
        // Enter submits the raw text and consumes the key. Other keys return false and keep their
        // default handling.
        findViewById<EditText>(R.id.input).setOnKeyListener(OnKeyListener { _: View?, keyCode: Int, _: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                loadSearchHits(findViewById<EditText>(R.id.input).text.toString())
                return@OnKeyListener true
            }

            return@OnKeyListener false
        })
    }

    private fun clickItem(position: Int) {
        if (null != hintArray && null != hintArray!![position]) {
            // setText fires the TextWatcher, so a suggestion request is also sent. search() later
            // hides the hint panel again.
            findViewById<EditText>(R.id.input).setText(hintArray?.get(position))
            findViewById<EditText>(R.id.input).setSelection(hintArray?.get(position)?.length ?: 0)
            loadSearchHits(hintArray?.get(position)!!)
        }
    }

    private val respKeywordInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // This is an identity check: a response to an older request, overtaken by later
            // typing, is ignored.
            if (base !== latestSuggestRequest) {
                return
            }
            if (!base.success) {
                Logger.e("get search suggests failed")
                return
            }
            val suggestResultInfo = base.suggestResultInfo
            // A null keywords array leaves the list with no adapter, so no hints are shown.
            hintArray = suggestResultInfo?.keywords
            updateSearchHintListView(hintArray)
        }
    }

    private val respRecordHitsInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get search record hits failed")
                return
            }
            val result = base as SearchRecordHits
            hitList = result.hits.counts.toList()
            // A new keyword always opens on the first tab.
            currentTabId = 0
            //タブの数を取得してみる
            if (hitList.isNotEmpty()) {
                val size = search_tablayout?.tabCount!!
                // The loop starts at 1, so the first tab is never disabled. hitList[i] is read for
                // every tab index, so hitList needs at least tabCount entries.
                for (i in 1..<size) {
                    // The tab layout's first child holds one view per tab, so child i is the view
                    // of tab i.
                    val tab: View? = (search_tablayout?.getChildAt(0) as ViewGroup).getChildAt(i)
                    // Tabs are restyled both ways, so a tab disabled for one keyword becomes
                    // usable again when the next keyword has hits there.
                    if (tab != null && hitList[i].count == "0") {
                        tab.setBackgroundColor(Color.parseColor("#CCD1D1"))
                        tab.isEnabled = false
                        tab.alpha = 0.5f
                    } else {
                        tab?.setBackgroundColor(Color.WHITE)
                        tab?.isEnabled = true
                        tab?.alpha = 0.8f
                    }
                }
            }
            // Both this callback and the recommendations callback call search(), so the current
            // tab is loaded once per response. The first response to arrive uses whatever the
            // other list held before.
            search(findViewById<EditText>(R.id.input).text.toString())
        }
    }

    private val respRecommendsInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get search recommends failed")
            } else {
                val result = base as SearchRecommends
                recommendList = result.searchRecommendRecords.results.toList()
            }
            // This runs even on failure, so results still load, with the previous recommendList.
            search(findViewById<EditText>(R.id.input).text.toString())
        }
    }

    private fun setTabPage(tabId: Int) {
        // Moving the pager also selects the matching tab through the page change listeners, which
        // can re-enter onTabSelected.
        search_viewpager!!.currentItem = tabId
        currentTabId = tabId
        fragmentList[tabId].keyword = findViewById<EditText>(R.id.input).text.toString().trim()
        fragmentList[tabId].tabId = tabId
        fragmentList[tabId].recommendList = recommendList
        // Blank input leaves the fragment configured but not loaded.
        if (!findViewById<EditText>(R.id.input).text.isNullOrBlank()){
            fragmentList[tabId].onInited()
        }
    }


    private fun search(key: String?) {
        // Whitespace-only keys do nothing here. loadSearchHits does not trim, so it still sends
        // requests for them.
        if (!TextUtils.isEmpty(key?.trim())) {
            GA.event("search_execute")
            setTabPage(currentTabId)
            val view: View? = findViewById<FrameLayout>(R.id.hint_view)
            if (view != null) {
                view.visibility = View.GONE
            }
            // After a 200 ms delay the input is focused and the keyboard hidden. loadSearchSuggest
            // uses the same delay to show the keyboard.
            Handler().postDelayed({
                findViewById<EditText>(R.id.input).requestFocus()
                val systemService = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                systemService.hideSoftInputFromWindow(findViewById<EditText>(R.id.input).windowToken, 0)
            }, 200)
        }
    }

    private fun updateClearButton() {
        val text: Editable? = findViewById<EditText>(R.id.input).text
        if (text == null || text.length <= 0) {
            findViewById<ImageView>(R.id.btn_clear).visibility = View.INVISIBLE
            return
        }
        findViewById<ImageView>(R.id.btn_clear).visibility = View.VISIBLE
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        // Any edit, including setText from clearing or from a hint tap, shows the hint panel.
        // onTextChanged hides it again when the text becomes blank.
        findViewById<FrameLayout>(R.id.hint_view).visibility = View.VISIBLE
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        updateClearButton()
        // Each nonblank edit sends a suggestion request, and the hint list shows only the
        // response to the latest request.
        if (!TextUtils.isEmpty(findViewById<EditText>(R.id.input).text.toString().trim())) {
            val request = SearchSuggestRequestInfo(
                respKeywordInfo,
                this,
                findViewById<EditText>(R.id.input).text.toString()
            )
            latestSuggestRequest = request
            request.execute()
        } else {
            latestSuggestRequest = null
            search_hint_listView?.adapter = null
            findViewById<FrameLayout>(R.id.hint_view).visibility = View.GONE
        }
    }

    override fun afterTextChanged(s: Editable) {
    }

    private fun updateSearchHintListView(hintArray: Array<String>?) {
        val listAdapter: ListAdapter? = hintArray?.let {
            ArrayAdapter(
                applicationContext,
                R.layout.search_listview_item, it
            )
        }
        search_hint_listView?.adapter = listAdapter
    }

    private fun initTab() {
        // The order matters: initSearchTab assigns search_tablayout and search_viewpager, which
        // initTabItemFragment then wires to the adapter.
        initSearchTab()
        initTabItemFragment()
    }

    private fun initSearchTab() {
        search_tablayout = findViewById<View>(R.id.search_tablayout) as TabLayout
        search_viewpager = findViewById<View>(R.id.search_viewpager) as ViewPager
        search_tablayout?.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                // Tab 0 is never disabled by the hits callback, and selecting it restyles its view
                // white.
                if (tab.position == 0) {
                    val first = (search_tablayout?.getChildAt(0) as ViewGroup).getChildAt(0)
                    first?.setBackgroundColor(Color.WHITE)
                    first.alpha = 0.8f
                }
                // A tab with a nonzero count opens directly. Otherwise the redirect below runs
                // only if slipFlg is clear.
                if (hitList.isNotEmpty() && hitList[tab.position].count != "0") {
                    setTabPage(tab.position)
                } else if (!slipFlg) {
                    // When moving right, the search goes forward past the selected tab. For
                    // example, with counts ["5","0","3","0","0","2"], current tab 0 and tab 1
                    // selected, it checks j=2, finds "3" and opens tab 2. If no later tab has
                    // hits, tab 0 opens.
                    if (currentTabId < tab.position) {
                        for (j in tab.position + 1..<hitList.size) {
                            if (hitList[j].count != "0") {
                                setTabPage(j)
                                slipFlg = true
                                break
                            }
                        }
                        if (!slipFlg) {
                            setTabPage(0)
                            slipFlg = true
                        }
                    }
                    if (!slipFlg) {
                        if (currentTabId > tab.position) {
                            // When moving left, the search goes back down to tab 1, and tab 0 is
                            // the fallback.
                            for (j in tab.position - 1 downTo 1) {
                                if (hitList[j].count != "0") {
                                    setTabPage(j)
                                    slipFlg = true
                                    break
                                }
                            }
                            if (!slipFlg) {
                                setTabPage(0)
                                slipFlg = true
                            }
                        }
                    }
                } else {
                    // With slipFlg set, a zero-hit selection stays on currentTabId and clears the
                    // flag.
                    setTabPage(currentTabId)
                    slipFlg = false
                }
            }

            override fun onTabUnselected(tab: Tab) {
            }

            override fun onTabReselected(tab: Tab) {
            }
        })
        // Tab selection follows page swipes, so a swipe onto a zero-hit page also goes through
        // onTabSelected.
        search_viewpager?.addOnPageChangeListener(TabLayoutOnPageChangeListener(search_tablayout))
        // A limit equal to the page count keeps every result page attached while another is shown.
        search_viewpager?.offscreenPageLimit = tabTitle.size
    }

    private fun initTabItemFragment() {
        // Each fragment starts at page 1 with an empty keyword and no recommendations. setTabPage
        // fills these in when the tab is opened.
        for (i in 0..<tabTitle.size) {
            val item = SearchResultFragment()
            item.tabId = i
            item.nextPage = 1
            item.keyword = ""
            item.recommendList = listOf()
            fragmentList.add(i,item)
        }
        val searchFragmentPagesAdapter =
            SearchFragmentPagesAdapter(
                fragmentList,
                supportFragmentManager,
                tabTitle
            )
        searchFragmentPagesAdapter.notifyDataSetChanged()
        search_viewpager?.adapter = searchFragmentPagesAdapter
        // This builds one tab per adapter page, so tab positions equal fragmentList indices.
        search_tablayout?.setupWithViewPager(search_viewpager)
        search_tablayout?.tabMode = TabLayout.MODE_SCROLLABLE
    }

    /**
     * Only sets up the screen. It hides the progress bar and builds tabs before listeners. After
     * 200 ms it focuses the input and shows the keyboard.
     */
    private fun loadSearchSuggest() {
        findViewById<ProgressBar>(R.id.top_progress_bar).visibility =
            View.GONE
        initTab()
        initListener()
        Handler().postDelayed({
            findViewById<EditText>(R.id.input).requestFocus()
            val systemService = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            systemService.showSoftInput(findViewById<EditText>(R.id.input), InputMethodManager.SHOW_IMPLICIT)
        }, 200)
    }

    private fun loadSearchHits(keyWord: String) {
        if (!TextUtils.isEmpty(keyWord)) {
            // The hits and recommendations requests are sent back to back. Each response
            // independently ends in search().
            SearchRecordHits(respRecordHitsInfo, this, keyWord).execute()
            loadSearchRecommends(keyWord)
        }
    }

    private fun loadSearchRecommends(keyWord: String) {
        if (!TextUtils.isEmpty(keyWord)) {
            SearchRecommends(respRecommendsInfo, this, keyWord).execute()
        }
    }
}
