/*
 * Shows paged search results for the current keyword in a RecyclerView, with a header holding a
 * result line and a group of recommended links. onViewCreated wires the adapter, header and click
 * listener, then calls onInited, which starts load only for a non-blank keyword. load begins a
 * fresh search only when keyword differs from searchKeyword, which marks the last started search.
 * The first page returns through respSearchResultInfo and later pages through respLoadMore; both
 * append items and call updateNextPage, which advances nextPage or ends paging. Thumbnail loading
 * tags each ImageView with its URL so recycled cells ignore late bitmaps.
 */
package jp.co.norvivel.manabi.search

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.search.model.SearchItemType
import jp.co.norvivel.manabi.search.model.SearchRecommendsItem
import jp.co.norvivel.manabi.search.model.SearchRecordResult
import jp.co.norvivel.manabi.search.model.SearchRecordResultItem

import kotlinx.android.synthetic.main.fragment_search_result.*

/**
 * 検索結果のフラグメントクラス.
 */
open class SearchResultFragment : Fragment(), BaseQuickAdapter.RequestLoadMoreListener {

    // Keyword of the last started search; load compares against it, and onLoadFailed sets it back
    // to null so the same keyword can be searched again.
    var searchKeyword: String? = null
    var headerView: View? = null
    var tabId: Int = 0

    var keyword: String = ""
        set(value) {
            field = value
        }

    // Page sent with the next request; starts at 1, is reset by clearData and is advanced only by
    // updateNextPage.
    var nextPage = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rv_list.layoutManager = LinearLayoutManager(activity)
        rv_list.adapter = adapter

        // Inflated with rv_list only for layout params and not attached; setHeaderView below adds
        // it to the list.
        headerView = layoutInflater.inflate(R.layout.search_recommend_header, rv_list, false)

        // These views live inside the header, so they stay null until onViewCreated; every use
        // goes through a safe call.
        tvResult = headerView?.findViewById(R.id.tv_recommend_text)
        llRecommendGroup = headerView?.findViewById(R.id.ll_recommend_group)

        adapter.setHeaderView(headerView)

        adapter.onItemChildClickListener = onClickItemChildListener

        // Runs last because load uses the adapter, rv_list and header views set up above.
        onInited()
    }

    var recommendList: List<SearchRecommendsItem> = emptyList()

    var tvResult: TextView? = null
    var llRecommendGroup: LinearLayout? = null

    // Rebuilds the recommended link rows from recommendList on each call, clearing old rows first;
    // an empty list hides the group. It runs from the first-page callback whether or not the
    // request succeeded.
    private fun initRecommendList() {
        if (recommendList.isNotEmpty()) {
            llRecommendGroup?.removeAllViews()
            recommendList.forEach {
                val inflater = layoutInflater.inflate(R.layout.search_recommend_item, rv_list, false)

                val tvTitle = inflater.findViewById<TextView>(R.id.tv_recommend_text)
                tvTitle.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                tvTitle.text = it.title
                // The title opens the item's link, while the URL row below opens its url.
                tvTitle.setOnClickListener { _: View? ->
                    Common.openURLIn(it.link, requireContext())
                }

                inflater.findViewById<TextView>(R.id.tv_summary).text = it.summary

                val tvUrl = inflater.findViewById<TextView>(R.id.tv_url)
                tvUrl.text = it.url
                tvUrl.paint.flags = Paint.UNDERLINE_TEXT_FLAG
                tvUrl.setOnClickListener { _: View? ->
                    Common.openURLIn(it.url, requireContext())
                }

                llRecommendGroup?.addView(inflater)
            }
            llRecommendGroup?.visibility = View.VISIBLE
        } else {
            llRecommendGroup?.visibility = View.GONE
        }
    }

    /**
     * 初期化終了.
     */
    open fun onInited() {
        // A blank keyword only shows the prompt and sends no request.
        if (keyword.isBlank()) {
            tvResult?.text = "キーワードを入力してください。"
        } else {
            load()
        }
    }

    /**
     * 再読み込み.
     */
    fun load() {
        // Repeated calls with the same keyword do nothing. Load-more is detached while the first
        // page is in flight and re-attached in respSearchResultInfo.
        if (keyword != searchKeyword) {
            searchKeyword = keyword
            progress_bar?.visibility = View.VISIBLE
            clearData()
            adapter.setOnLoadMoreListener(null, rv_list)
            requestData()
        }
    }

    // All six item types map to the same cell layout. convert binds the row and registers the
    // click on search_result_item so onClickItemChildListener receives it.
    var adapter: BaseMultiItemQuickAdapter<SearchRecordResultItem, BaseViewHolder> = object : BaseMultiItemQuickAdapter<SearchRecordResultItem, BaseViewHolder>(null) {
        init {
            // Bind layouts with the various view types
            addItemType(SearchItemType.All.value, R.layout.search_school_cell)
            addItemType(SearchItemType.Univ.value, R.layout.search_school_cell)
            addItemType(SearchItemType.Senmon.value, R.layout.search_school_cell)
            addItemType(SearchItemType.Learning.value, R.layout.search_school_cell)
            addItemType(SearchItemType.Job.value, R.layout.search_school_cell)
            addItemType(SearchItemType.Manaplus.value, R.layout.search_school_cell)
        }
        override fun convert(hp: BaseViewHolder, item: SearchRecordResultItem?) {
            bindSearchResult(hp, item)
            hp.addOnClickListener(R.id.search_result_item)
        }
    }

    private fun requestData() {
        llRecommendGroup?.removeAllViews()
        // The trimmed value is used only for the blank check; keyword itself is passed to
        // SearchRecords.
        val keywordTrimmed = keyword.trim()
        if (keywordTrimmed.isNotBlank()) {
            SearchRecords(respSearchResultInfo, activity, keyword, nextPage, tabId).execute()
        }
    }

    override fun onLoadMoreRequested() {
        // Uses the nextPage already advanced by updateNextPage after the previous page.
        SearchRecords(respLoadMore, activity, keyword, nextPage, tabId).execute()
    }

    /**
     * 読み込み中 プログレスバー非表示.
     */
    private val respSearchResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Load-more is re-enabled and the progress bar hidden before success is checked, so
            // they change on failure too.
            adapter.setOnLoadMoreListener(this@SearchResultFragment, rv_list)
            progress_bar?.visibility = View.GONE

            initRecommendList()

            if (!base.success) {
                Logger.e("get data failed")
                onLoadFailed()
                return
            }

            // The cast holds because this callback is only passed to SearchRecords in requestData.
            val records = base as SearchRecords

            val searchRecordResult = records.searchRecordResult
            if (searchRecordResult == null) {
                Logger.e("parse data failed")
                onLoadFailed()
                return
            }

            appendData(searchRecordResult)

            updateNextPage(searchRecordResult)

            onDataLoaded(searchRecordResult)
        }
    }

    /**
     * 読み込み失敗.
     */
    fun onLoadFailed() {
        // Clearing searchKeyword lets a later load with the same keyword run again.
        searchKeyword = null
        tvResult?.text = "情報を読み込めませんでした。"
    }

    /**
     * データ読み込み完了.
     */
    fun onDataLoaded(searchInfo: SearchRecordResult) {
        var totalCount = searchInfo.hit_count
        tvResult?.text = "「$keyword」の検索結果: ${totalCount}件"
    }

    /**
     * データを追加.
     */
    fun appendData(searchResultInfo: SearchRecordResult) {
        // Results are copied into a new list and added in one call; an empty result leaves the
        // adapter unchanged.
        val items = ArrayList<SearchRecordResultItem>()
        if (searchResultInfo.results.isNotEmpty()) {
            for (item in searchResultInfo.results) {
                items.add(item)
            }
            adapter.addData(items)
        }
    }

    /**
     * データをクリア.
     */
    private fun clearData() {
        // Empties the list and sets the page back to 1 so the next request asks for the first
        // page.
        adapter.setNewData(null)
        nextPage = 1
    }

    private val respLoadMore = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // On failure nextPage is not advanced, so a retried load-more asks for the same page.
            if (!base.success) {
                adapter.loadMoreFail()
                return
            }

            val records = base as SearchRecords

            val searchRecordResult = records.searchRecordResult
            if (searchRecordResult == null) {
                adapter.loadMoreFail()
                return
            }
            appendData(searchRecordResult)
            updateNextPage(searchRecordResult)
        }
    }

    /**
     * 次にページを更新.
     */
    fun updateNextPage(searchInfo: SearchRecordResult) {
        // Assumes 10 results per page, rounded up: hit_count 25 gives 2 + 1 = 3 pages. With
        // nextPage 1, 2 ≤ 3, so nextPage becomes 2; at nextPage 3, 4 > 3, so loadMoreEnd stops
        // paging.
        var totalPage = searchInfo.hit_count.toInt() / 10
        if (searchInfo.hit_count.toInt() % 10 != 0) totalPage++

        if (nextPage + 1 <= totalPage) {
            // ページを進める
            nextPage++
            @Suppress("CascadeIf")
            if (adapter.isLoading()) {
                // loadMoreComplete is called only while the adapter is loading, i.e. after a
                // load-more request.
                adapter.loadMoreComplete()
            }
        } else {
            // 以降にデータなし
            adapter.loadMoreEnd()
        }
    }

    var onClickItemChildListener: BaseQuickAdapter.OnItemChildClickListener = object : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(useless: BaseQuickAdapter<*, *>, view: View, position: Int) {
            Logger.d(view.id)
            // If the position has no item, or the item's link is blank, the click is ignored.
            val searchItem: SearchRecordResultItem = adapter.getItem(position) ?: return
            val link: String?
            when (view.id) {
                R.id.search_result_item -> {
                    link = searchItem.link
                    if (link.isNullOrBlank()) return
                    onClickLink(link)
                }
            }
        }
    }

    fun bindSearchResult(helper: BaseViewHolder, searchResultItem: SearchRecordResultItem?) {
        helper.setText(R.id.tv_school_title, searchResultItem?.title)
        helper.setText(R.id.tv_school_content, searchResultItem?.display_text1)

        val urlStr = searchResultItem?.thumbnail
        if (urlStr != null) {
            val url: String

            // A thumbnail starting with "//" gets "https:" prepended; any other value is used as
            // given.
            if (urlStr.startsWith("//")) url = "https:$urlStr"
            else url = urlStr

            val imageView2 = helper.getView<ImageView>(R.id.iv_school_image)
            imageViewLoad(url, imageView2, requireContext())
        } else {
            val imageView2 = helper.getView<ImageView>(R.id.iv_school_image)
            // With no thumbnail, the tag and image are cleared so a recycled cell neither shows
            // the previous row's image nor accepts its pending bitmap.
            imageView2.tag = null
            imageView2.setImageDrawable(null)
        }
    }

    private fun imageViewLoad(url: String, imageView: ImageView, context: Context) {
        val glideUrl = GlideUrl(url, LazyHeaders.Builder().build() )
        // The tag is set before the request. onResourceReady applies the bitmap only if the tag
        // still equals this url, so a cell rebound to another item ignores the late result.
        imageView.tag = url
        Glide.with(context)
                .asBitmap()
                .load(glideUrl)
                .centerCrop()
                .dontAnimate()
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        if (imageView.tag == url) imageView.setImageBitmap(resource)
                    }
                    // Nothing is done when the target is cleared; the view keeps whatever bitmap
                    // it shows.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

    }

    /**
     * Linkをタップ.
     */
    fun onClickLink(url: String) {
        Common.openURL(url, requireContext())
    }
}
