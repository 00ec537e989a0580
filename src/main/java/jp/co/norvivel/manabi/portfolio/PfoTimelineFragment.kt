/*
 * Shows a paged, pull-to-refresh timeline of portfolio records and achievement events in a
 * multi-type RecyclerView adapter, with a time-limited banner shown above and below the list, or
 * in fixed slots when the list is empty. The view setup starts the banner request and the first
 * page request together, so the banner callback and onDataLoaded each place the banner depending
 * on which one finishes last. Every page response goes through appendData, which sorts the records
 * newest first and merges the event entries into that order, then through updateNextPage, which
 * drives the adapter's load-more state. The nextPage and openCampusShown fields hold paging and
 * first-open-campus state from one response to the next, and clearData resets both. Taps on rows
 * go to tag filtering through the host listener, to native or browser editing, to the photo
 * viewer, or to file downloads that may first need storage permission.
 */
package jp.co.norvivel.manabi.portfolio

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.orhanobut.logger.Logger

import java.io.File
import java.net.URLDecoder
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.ArrayList

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.isSenmon
import jp.co.norvivel.manabi.home.BrowserActivity
import jp.co.norvivel.manabi.photoviewer.PhotoViewerActivity
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoJepBulkLinkInfo
import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg
import jp.co.norvivel.manabi.portfolio.model.PfoTimelineItem
import jp.co.norvivel.manabi.portfolio.model.PfoTimelineItemType
import jp.co.norvivel.manabi.portfolio.model.PfoTopBannerItem
import jp.co.norvivel.manabi.portfolio.model.PfoTopInfo

import kotlinx.android.synthetic.main.fragment_pfo_timeline.*

open class PfoTimelineFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener,
    ClickTagCallback,
    ClickLinkCallback {

    // キャンパス
    // 最初の一件に表示する
    var openCampusShown: Boolean = true

    // Gate for the open-campus search block under a record; bindStat shows that block only while
    // this is true and the item was marked by appendData.
    var shouldShowOpenCampusShown: Boolean = true

    // 一番上のバナー画像
    var bannerItem: PfoTopBannerItem = PfoTopBannerItem()

    // Host activity, set only when the context passed to onAttach implements
    // OnFragmentInteractionListener; while it is null, tag filtering does nothing.
    private var listener: OnFragmentInteractionListener? = null

    // Sends child-view clicks to handlers by view id; bindStat and setTop register these ids per
    // row with addOnClickListener.
    private val onClickItemChildListener =
        BaseQuickAdapter.OnItemChildClickListener { _, view, position ->

            Logger.d(view.id)

            // Null when the position does not map to a data item, in which case the click is
            // ignored.
            val pItem = adapter.getItem(position)
            if (pItem != null) {

                when (view.id) {

                    R.id.edit -> {
                        onTapEdit(pItem)
                    }

                    // タグ
                    R.id.img_tag1, R.id.btn_tag1 -> {
                        // The first tag's code, or leave the lambda when the item has no tags.
                        filterTag(pItem.tags.firstOrNull()?.tag ?: return@OnItemChildClickListener)
                    }

                    R.id.btn_tag2 -> {
                        filterTag(pItem.secTitleTag?.tag ?: return@OnItemChildClickListener)
                    }

                    R.id.campus_name -> {
                        // The cast holds for these clicks because only bindStat registers
                        // campus_name, and only for PfoStdtReg rows.
                        onTapCampusName(pItem as PfoStdtReg)
                    }

                    R.id.rl_open_campus_univ_group -> {
                        onTapOpenCampus("univ")
                    }

                    R.id.rl_open_campus_senmon_group -> {
                        onTapOpenCampus("senmon")
                    }

                    // The three thumbnail slots share one handler, which works out which slot was
                    // tapped.
                    imageIds[0], imageIds[1], imageIds[2] -> {
                        onTapPhoto(view)
                    }
                }

            }

        }


    // Banner response: keeps the first banner whose display window contains the current time, then
    // shows it at once if the timeline has already been drawn.
    private val respTopBannerList = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // The fragment's view may be gone before the response arrives, and the code below
            // touches views.
            if (view == null) return
            if (base.success) {
                (base as PfoRequestTopBanner).apply {
                    val arrayOfPfoTopBanner = checkPfoTopBanner(pfoTopBannerList)
                    if (arrayOfPfoTopBanner.isNotEmpty()) {
                        bannerItem = arrayOfPfoTopBanner[0]
                        // The first page came back before the banner: show it on that page now.
                        if (adapter.data.isNotEmpty()) initBanners()
                        else if (view_no_data?.visibility == View.VISIBLE) initNoDataBanners()
                    }
                }
            }
        }
    }

    // Page number sent with the next load-more request; clearData sets it back to 1 and
    // updateNextPage raises it each time the server reports more pages.
    var nextPage = 1

    // 初回取得
    val respTopInfo = object : RequestCallback {

        override fun response(base: BaseRequest) {

            if (view == null) return
            adapter.setOnLoadMoreListener(this@PfoTimelineFragment, rv_list)
            progress_bar.visibility = View.GONE

            if (!base.success) {
                Logger.e("get data failed")
                onLoadFailed()
                return
            }

            val data = (base as PfoRequestTopInfo).topInfo
            if (data == null) {
                Logger.e("parse data failed")
                onLoadFailed()
                return
            }

            appendData(data)
            updateNextPage(data)
            onDataLoaded()

        }

    }

    // スワイプリビュー
    private val respTopInfoSwipRefresh = object : RequestCallback {

        // Pull-to-refresh response: it always stops the spinner and re-enables load-more, which
        // onRefresh turned off.
        override fun response(base: BaseRequest) {

            if (view == null) return
            swipe_layout.isRefreshing = false
            adapter.setEnableLoadMore(true)

            // On failure or a missing body the list already on screen stays as it is.
            if (!base.success) {
                return
            }

            val data = (base as PfoRequestTopInfo).topInfo
            if (data == null) {
                return
            }

            // The old rows are cleared only once new data has arrived, so a failed refresh never
            // empties the list.
            clearData()

            appendData(data)
            updateNextPage(data)
            onDataLoaded()

        }

    }

    // スクロールローダー
    val respLoadMore = object : RequestCallback {

        override fun response(base: BaseRequest) {

            if (!base.success) {
                // Puts the adapter's load-more footer into its failed state instead of leaving it
                // loading.
                adapter.loadMoreFail()
                return
            }

            val data = (base as PfoRequestTopInfo).topInfo
            if (data == null) {
                adapter.loadMoreFail()
                return
            }

            appendData(data)
            updateNextPage(data)

        }

    }

    // Tag code to icon for the tag shown in a row header; a code missing here gives no icon.
    val tagIconId = mapOf(
        "1001" to R.drawable.ic_icon_portfolio_1001,
        "1002" to R.drawable.ic_icon_portfolio_1002,
        "1003" to R.drawable.ic_icon_portfolio_1003,
        "1004" to R.drawable.ic_icon_portfolio_1004,
        "1005" to R.drawable.ic_icon_portfolio_1005
    )

    // Tag code to the path segment used in web edit URLs and to the category reported when the
    // edit button is tapped.
    val tagTypeString = mapOf(
        "1001" to "daily",
        "1002" to "assessment",
        "1003" to "career",
        "1004" to "achievement",
        "1005" to "review"
    )

    // The three thumbnail slots in a record row; bindStat fills them in order and onTapPhoto reads
    // them back.
    val imageIds = arrayOf(R.id.image0, R.id.image1, R.id.image2)
    // The five star slots; bindStat fills the first evaluationInt of them and draws the rest as
    // outlines.
    private val starIds = arrayOf(R.id.campus_ev1, R.id.campus_ev2, R.id.campus_ev3, R.id.campus_ev4, R.id.campus_ev5)

    // URL kept while the storage permission request is pending, read back in
    // onRequestPermissionsResult.
    var pendingURL: String = ""


    // Adapter created with no data; each item type value chooses a row layout, and convert binds
    // the row by the item's class.
    var adapter: BaseMultiItemQuickAdapter<PfoTimelineItem, BaseViewHolder> =
        object : BaseMultiItemQuickAdapter<PfoTimelineItem, BaseViewHolder>(null) {
            init {
                addItemType(PfoTimelineItemType.Stdt.value, R.layout.pfo_timeline_item)
                addItemType(PfoTimelineItemType.JepEvent.value, R.layout.pfo_timeline_item_jep)
                addItemType(PfoTimelineItemType.JepBulk.value, R.layout.pfo_timeline_item_bulk)
            }

            override fun convert(helper: BaseViewHolder, item: PfoTimelineItem) {
                // PfoStdtReg is tested before PfoJepEventInfo; PfoJepBulkLinkInfo rows get their
                // layout but nothing is bound.
                if (item is PfoStdtReg) {
                    bindStat(helper, item)
                } else if (item is PfoJepEventInfo) {
                    bindJepEvent(helper, item)
                } else if (item is PfoJepBulkLinkInfo) {


                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pfo_timeline, container, false)
    }

    // The banner request goes out before onInited starts the first data request, so the two run at
    // the same time.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipe_layout.setColorSchemeResources(R.color.colorAccent)
        swipe_layout.setOnRefreshListener(this)

        rv_list.layoutManager =
            LinearLayoutManager(activity)

        rv_list.adapter = adapter
        adapter.onItemChildClickListener = onClickItemChildListener

        getPfoTopBanner()

        onInited()
    }

    // Open hook run at the end of view setup; it wires the write button and starts the first load.
    open fun onInited() {

        btn_write.setOnClickListener {
            // Hides the no-data view before the daily record screen opens.
            view_no_data.visibility = View.GONE
            PfoCommon.writeRecordDaily(requireActivity())
        }

        load()

    }

    // Collects the bitmaps now shown in the tapped row's thumbnails and opens the photo viewer at
    // the tapped one. Slots that are hidden or whose drawable is not yet a BitmapDrawable are
    // skipped, so startIndex counts only the collected images: with slots 0 and 2 loaded and slot
    // 1 still loading, tapping slot 2 gives images of size 2 and startIndex 1.
    fun onTapPhoto(t: View) {

        // The three thumbnails are looked up under the tapped view's parent, so they must share
        // that parent in the layout.
        val p = t.parent as ViewGroup

        val images = ArrayList<Bitmap>()
        var startIndex = 0

        for ((i, id) in imageIds.withIndex()) {

            val imageView = p.findViewById<ImageView>(id)

            val bitmap = if (imageView.visibility == View.VISIBLE) (imageView.drawable as? BitmapDrawable)?.bitmap else null
            if (bitmap != null) {
                if (imageView == t) {
                    startIndex = images.size
                }
                images.add(bitmap)
            }
        }
        if (images.isEmpty()) {
            return
        }

        // The bitmaps are handed over through pfoContext rather than the intent; only the start
        // index goes in the extras.
        pfoContext().photoViewerPhotos = images

        val intent = Intent(requireActivity(), PhotoViewerActivity::class.java)
        intent.putExtra("startIndex", startIndex)
        requireActivity().startActivity(intent)
    }

    // Opens the school page of a record's open campus; it stops with no message if the record has
    // no open campus, no campus list is loaded, or findByUG finds no match.
    fun onTapCampusName(s: PfoStdtReg) {

        val openCampus = s.openCampus ?: return

        val csList = pfoContext().campus ?: return

        val cs = csList.findByUG(openCampus.ugCode) ?: return

        // isSenmon chooses the path prefix: for a school code "123" the non-senmon branch opens
        // "daigaku/school/123/index.html".
        if (isSenmon(cs.uc)) {
            val url = "senmon/school/" + cs.uc + "/index.html"
            Common.openManabiIn(url, requireActivity())
        } else {
            val url = "daigaku/school/" + cs.uc + "/index.html"
            Common.openManabiIn(url, requireActivity())
        }

    }

    // Opens the open-campus search for "univ" or "senmon"; any other value does nothing.
    private fun onTapOpenCampus(type: String) {

        if (type == "univ") {
            GA.event("pf_daigaku_opencampus_search_click");
            val url = "daigaku/OpenCampusSearch/?utm_medium=OC&utm_campaign=daigaku";
            Common.openManabiIn(url, requireActivity());
        }

        if (type == "senmon") {
            GA.event("pf_senmon_opencampus_search_click");
            val url = "senmon/opencampus.html?utm_medium=OC&utm_campaign=daigaku";
            Common.openManabiIn(url, requireActivity());
        }

    }

    // Chooses a native edit screen by the first tag's code: 1001, 1002, 1003 and 1005 have one;
    // 1004, any other code, or no tag gives null and the caller falls back to web editing.
    private fun editToNative(t: PfoTimelineItem): Intent? {

        val tag = t.tags.firstOrNull()

        if (tag != null) {
            when (tag.tag) {
                "1001" ->
                    return Intent(requireContext(), PfoRecordDailyActivity::class.java)
                "1002" ->
                    return Intent(requireContext(), PfoRecordAssessmentActivity::class.java)
                "1003" ->
                    return Intent(requireContext(), PfoRecordCareerActvity::class.java)
                "1005" ->
                    return Intent(requireContext(), PfoRecordReviewActivity::class.java)
            }
        }

        return null
    }

    // Opens the edit screen for an item, native when editToNative gives an intent, else the
    // browser with the edit URL, then reports the edit event in every case.
    fun onTapEdit(t: PfoTimelineItem) {

        var category = ""
        var isOpenCampus = "0"

        val nativeIntent = editToNative(t)
        if (nativeIntent != null) {
            // The native editor reads the item being edited from pfoContext, so it is stored
            // before the launch.
            pfoContext().editingItem = t
            // Started from the activity, so the requestEditRecord result comes back to the
            // activity rather than to this fragment.
            requireActivity().startActivityForResult(nativeIntent, requestEditRecord)
        } else {
            val url = getEditURL(t)
            // An empty URL means no edit page is known for the item, and nothing is opened.
            if (url != "") {
                val intent = Intent(requireActivity(), BrowserActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("isAbovePortfolio", true)
                requireActivity().startActivityForResult(intent, requestEditRecord)
            }
        }

        // isOpenCampus becomes "1" only for a record that has at least one tag and an open campus;
        // event items always report "achievement".
        if (t is PfoStdtReg) {
            if (t.tags.isNotEmpty()) {
                val tag = t.tags.first()
                category = tagTypeString[tag.tag] ?: ""
                if (t.openCampus != null) {
                    isOpenCampus = "1"
                }
            }
        } else if (t is PfoJepEventInfo) {
            category = "achievement"
        }
        GA.event("pf_button_edit", mapOf(
            "category" to category,
            "isOpenCampus" to isOpenCampus
        ));
    }

    // Builds the web edit URL. Records use the first tag's path segment and regDateTime, with an
    // extra "opencampus" step for open-campus records. Events with eventNo above 0 also carry the
    // sub category and event id. For example categoryType 2, jepBasisNo 7 and eventNo 0 give
    // "portfolio/achievement/2000/edit?no=7".
    private fun getEditURL(t: PfoTimelineItem): String {
        var url = ""
        if (t is PfoStdtReg) {
            if (t.tags.isNotEmpty()) {
                val tag = t.tags.first()
                val tagType = tagTypeString[tag.tag]
                if (t.openCampus == null) {
                    url = "portfolio/" + tagType + "/edit/?dt=" + t.regDateTime
                } else {
                    url = "portfolio/" + tagType + "/opencampus/edit/?dt=" + t.regDateTime
                }
            }
        } else if (t is PfoJepEventInfo) {
            if (t.eventNo > 0) {
                url =
                    "portfolio/achievement/${t.categoryType}000/${t.subCategoryType()}/edit?no=${t.jepBasisNo}&id=${t.eventNo}"
            } else {
                url = "portfolio/achievement/${t.categoryType}000/edit?no=${t.jepBasisNo}"
            }
        }


        // manabiHost is prepended directly with no separator; an empty path stays empty so callers
        // can test for it.
        return if (url == "") "" else appContext().manabiHost + url
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    // Full reload: shows progress, empties the list and removes the load-more listener until
    // respTopInfo puts it back.
    open fun load() {
        progress_bar.visibility = View.VISIBLE
        clearData()
        adapter.setOnLoadMoreListener(null, rv_list)
        requestData()
    }

    // Open so that a subclass can send a different first-page request; the request sets no page.
    open fun requestData() {
        PfoRequestTopInfo(respTopInfo, activity).execute()
    }

    // Resets the list and paging state; header and footer banners are not removed here but in
    // onDataLoaded.
    open fun clearData() {
        // Null data leaves the adapter with an empty list.
        adapter.setNewData(null)
        nextPage = 1

        // キャンパス
        openCampusShown = true

        // Hides both status views so a reload starts with neither showing.
        view_no_data.visibility = View.GONE
        txt_load_failed.visibility = View.GONE
    }

    // Adds one response's items to the adapter in newest-first order. Items are ordered only
    // within this response; rows already in the adapter are not reordered.
    fun appendData(data: PfoTopInfo) {

        // The tag modal is kept from the first response that carries one; later pages do not
        // replace it.
        if (pfoContext().tagModal == null) {
            pfoContext().tagModal = data.tagModal
        }

        // Without stdt nothing is added, and updateNextPage then ends paging because
        // stdt?.nextPage is not 1.
        val stdt = data.stdt ?: return

        val arr = ArrayList<PfoTimelineItem>()

        for (i in stdt.stdtRegs) {
            i.setup()

            // Marks the first open-campus record met, in server order before sorting, across every
            // page since the last clearData; all later ones are marked false.
            if (i.openCampus != null) {
                i.showOpenCampus = openCampusShown
                openCampusShown = false
            }
        }

        // Sorted newest first by orderTime; the sorted list is also stored back on stdt. Items
        // with equal orderTime end up in reverse of their server order.
        stdt.stdtRegs = stdt.stdtRegs.sortedBy { it.orderTime }.reversed()

        arr.addAll(stdt.stdtRegs)

        for (i in stdt.jepBasisInfos) {
            i.setup()
        }

        for (i in stdt.jepEventInfos) {
            i.setup()
        }

        // Both lists are merged one item at a time into the sorted records, so arr stays in
        // descending orderTime order.
        insertJeps(stdt.jepBasisInfos, arr)
        insertJeps(stdt.jepEventInfos, arr)

        adapter.addData(arr)
    }

    // Inserts each event into arr, which is kept in descending orderTime order. The scan starts at
    // the oldest end and stops at the first element strictly newer than the event, inserting just
    // after it. With times [50, 30, 30, 10], an event at 30 lands at index 1, ahead of the equal
    // items; one at 5 goes last, and one at 60 passes every element and goes to the front.
    private fun insertJeps(jeps: List<PfoJepEventInfo>, arr: MutableList<PfoTimelineItem>) {

        for (j in jeps) {
            var shouldAppend = true

            // 配列を後ろからたどる
            for (i in arr.indices.reversed()) {

                // 現在調べている配列要素の方が、挿入しようとしている要素より過去か同じなので次の要素
                if (arr[i].orderTime <= j.orderTime) {
                } else {

                    arr.add(i + 1, j)

                    // 挿入したのでそれ以上追加しない
                    shouldAppend = false

                    break
                }
            }

            if (shouldAppend) {
                arr.add(0, j)
            }
        }

    }

    // Same placement as insertJeps for a single item: after the last element strictly newer than
    // the target, or at index 0 when none is newer.
    fun insertForOrder(target: PfoTimelineItem, arr: MutableList<PfoTimelineItem>) {
        var shouldAppend = true

        for (i in arr.indices.reversed()) {
            if (arr[i].orderTime <= target.orderTime) {
            } else {
                arr.add(i + 1, target)
                shouldAppend = false
                break
            }
        }

        // 配列の一番前なら挿入
        if (shouldAppend) {
            arr.add(0, target)
        }
    }


    // Open hook for a failed first load; it only shows the failure text.
    open fun onLoadFailed() {
        txt_load_failed.visibility = View.VISIBLE
    }

    // Called by the adapter when the list is scrolled near its end; asks for the page held in
    // nextPage.
    override fun onLoadMoreRequested() {
        val r = PfoRequestTopInfo(
            respLoadMore,
            activity
        )
        r.page = nextPage
        r.execute()
    }

    // stdt.nextPage equal to 1 means more pages exist. After page 1 reports that, nextPage becomes
    // 2 and the next scroll asks for it; any other value, or a missing stdt, tells the adapter
    // there is nothing more to load.
    fun updateNextPage(data: PfoTopInfo) {

        if (data.stdt?.nextPage == 1) {
            nextPage += 1

            // スクロールでの次ページのローダーがあるときだけ
            if (adapter.isLoading) {
                adapter.loadMoreComplete()
            }
        } else {
            adapter.loadMoreEnd()
        }

    }

    // Load-more is turned off while the refresh runs so a scroll load cannot add a page that the
    // refresh then clears; the callback turns it back on.
    override fun onRefresh() {
        adapter.setEnableLoadMore(false)

        // No page is set, and on success clearData resets nextPage to 1 before updateNextPage
        // runs.
        val r = PfoRequestTopInfo(
            respTopInfoSwipRefresh,
            activity
        )
        r.execute()
    }

    // Binds the header part shared by record and event rows: the edit button, first tag, dates and
    // second title. Each branch sets every related view, because recycled rows keep what the
    // previous item showed.
    open fun setTop(helper: BaseViewHolder, item: PfoTimelineItem) {

        helper.addOnClickListener(R.id.edit)

        if (item.tags.isNotEmpty()) {
            val tag = item.tags.first()
            helper.setText(R.id.btn_tag1, tag.tagName)
            // A code missing from tagIconId gives resource 0, which leaves the icon empty.
            helper.setImageResource(R.id.img_tag1, tagIconId[tag.tag] ?: 0)
        } else {
            helper.setText(R.id.btn_tag1, "")
            helper.setImageResource(R.id.img_tag1, 0)
        }

        helper.addOnClickListener(R.id.btn_tag1)
        helper.addOnClickListener(R.id.btn_tag2)
        helper.addOnClickListener(R.id.img_tag1)

        // With an update time both times and both labels are shown; otherwise only the
        // registration time is shown and both labels are removed. setGone with true shows a view
        // and with false removes it.
        if (item.updDateTimeFormat.isNotEmpty()) {
            helper.setText(R.id.txt_update_time, item.updDateTimeFormat)
            helper.setText(R.id.txt_reg_time, item.firstRegDateTimeFormat)
            helper.setGone(R.id.txt_update_time, true)
            helper.setGone(R.id.label_update, true)
            helper.setGone(R.id.label_reg, true)
        } else {
            helper.setText(R.id.txt_reg_time, item.firstRegDateTimeFormat)
            helper.setGone(R.id.txt_update_time, false)
            helper.setGone(R.id.label_update, false)
            helper.setGone(R.id.label_reg, false)
        }

        // A second title that is a tag becomes a clickable button, plain text is shown as a label,
        // and with neither both views are removed.
        if (item.secTitleTag != null) { // タグ付きボタン
            helper.setText(R.id.btn_tag2, item.secTitleTag!!.tagName)
            helper.setGone(R.id.btn_tag2, true)
            helper.setGone(R.id.txt_tag2, false)
        } else if (item.secTitleTxt.isNotEmpty()) {
            helper.setText(R.id.txt_tag2, item.secTitleTxt)
            helper.setGone(R.id.btn_tag2, false)
            helper.setGone(R.id.txt_tag2, true)
        } else {
            helper.setGone(R.id.btn_tag2, false)
            helper.setGone(R.id.txt_tag2, false)
        }
    }


    // Binds a record row: the shared header, the open-campus box, up to three thumbnails,
    // clickable hashtags and the open-campus search block.
    fun bindStat(helper: BaseViewHolder, item: PfoStdtReg) {

        setTop(helper, item)

        // <--- open campus
        if (item.openCampus != null) {
            helper.setGone(R.id.group_campus, true)

            val campus = item.openCampus
            if (campus != null) {
                helper.setGone(R.id.group_campus, true)
                helper.setText(R.id.campus_name, campus.name)
                helper.setText(R.id.campus_campus, campus.campus)
                helper.setText(R.id.campus_date, campus.ymdFormat)

                // Fills stars by evaluationInt: a value of 3 draws slots 0 to 2 filled and 3 to 4
                // as outlines.
                for (i in 0 until campus.evaluationInt) {
                    helper.setImageResource(starIds[i], R.drawable.ic_star_24dp)
                }

                for (i in campus.evaluationInt until 5) {
                    helper.setImageResource(starIds[i], R.drawable.ic_star_border_24dp)
                }
            }

            helper.addOnClickListener(R.id.campus_name)
        } else {
            helper.setGone(R.id.group_campus, false)
        }
        // ---> open campus


        helper.setText(R.id.txt_title, item.title)

        helper.setText(R.id.txt_detail, item.detail)

        // Only the first three attached files are shown, since there are three slots; unused slots
        // are made invisible and keep their space.
        if (item.attachedFiles.isNotEmpty()) {
            helper.setGone(R.id.group_image, true)
            for (i in 0 until 3) {
                if (i < item.attachedFiles.size) {
                    val url =
                        "https://" + appContext().manabiDomain + item.attachedFiles[i].fileStoreUrl
                    val v = helper.getView<ImageView>(imageIds[i])
                    // Clears the image left from a recycled row before the new one starts loading.
                    v.setImageResource(0)
                    v.load(url, requireContext())
                    helper.addOnClickListener(imageIds[i])
                    helper.setVisible(imageIds[i], true)
                } else {
                    helper.setVisible(imageIds[i], false)
                }
            }

        } else {
            helper.setGone(R.id.group_image, false)
        }

        // The span text is built once per item and kept on it, so scrolling back to a row reuses
        // it.
        if (item.tagsString == null) {
            item.tagsString = createTagsString(item)
        }

        val tags = helper.getView<TextView>(R.id.tags)
        // LinkMovementMethod lets the TagSpans in the text receive taps.
        tags.movementMethod = LinkMovementMethod.getInstance()
        tags.text = item.tagsString

        // --- open campus bottom

        if (shouldShowOpenCampusShown &&
            item.openCampus != null &&
            item.showOpenCampus
        ) {

            helper.setGone(R.id.rl_open_campus_group, true)

            // リスナーつけて
            helper.addOnClickListener(R.id.rl_open_campus_univ_group)
            helper.addOnClickListener(R.id.rl_open_campus_senmon_group)

        } else {
            helper.setGone(R.id.rl_open_campus_group, false)
        }
    }

    // Binds an event row: a one- or two-line HTML title, the detail text, and a block of file and
    // URL links.
    fun bindJepEvent(helper: BaseViewHolder, item: PfoJepEventInfo) {

        setTop(helper, item)

        val str1 = PfoJep.jepEventTitle1(item)
        val str2 = PfoJep.jepEventTitle2(item)

        // The second title line is joined with an HTML line break and the result parsed as HTML.
        var title = str1
        if (str2.isNotEmpty()) {
            title += "<br/>$str2"
        }

        helper.setText(
            R.id.txt_title,
            HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_COMPACT)
        )

        // Detail and link texts are built on first bind and kept on the item; both are filled in
        // the same step, so bodyAttriString set means linkAttriString is set too.
        if (item.bodyAttriString == null) {
            item.bodyAttriString = PfoJep.detail(item)

            var linkStr = SpannableStringBuilder()

            addFiles(linkStr, item)
            addURLs(linkStr, item)

            item.linkAttriString = linkStr
        }

        helper.setText(R.id.txt_detail, item.bodyAttriString)

        val links = helper.getView<TextView>(R.id.txt_links)
        links.movementMethod = LinkMovementMethod.getInstance()
        links.text = item.linkAttriString ?: ""
    }

    // Appends a bold heading and one link line per attached file that has a store URL. The shown
    // name is the URL-decoded last path segment, so "/files/a%20b.pdf" shows as "a b.pdf", while
    // the span keeps the raw URL for download. A blank line follows the list.
    fun addFiles(builder: SpannableStringBuilder, info: PfoJepEventInfo) {

        builder.append(HtmlCompat.fromHtml("<b>ファイル</b>",HtmlCompat.FROM_HTML_MODE_COMPACT))
        builder.append("\n")

        for (f in info.attachedFiles) {

            if (f.fileStoreUrl.isNotEmpty()) {
                val fileName = f.fileStoreUrl
                val shownFileName = URLDecoder.decode(File(fileName).name, "utf-8")

                val url = f.fileStoreUrl
                builder.append(
                    shownFileName,
                    LinkSpan(requireContext(), LinkSpanType.FILE, url, this),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                builder.append("\n")
            }


        }

        builder.append("\n")

    }

    // Appends a bold heading and the non-empty values of detail keys url1 to url5, each shown as
    // its own text and linked to itself.
    private fun addURLs(builder: SpannableStringBuilder, info: PfoJepEventInfo) {

        builder.append(HtmlCompat.fromHtml("<b>URL</b>",HtmlCompat.FROM_HTML_MODE_COMPACT))
        builder.append("\n")

        for (i in 1..5) {

            val url = info.detail("url$i")

            if (url.isNotEmpty()) {
                builder.append(url, LinkSpan(requireContext(), LinkSpanType.URL, url, this),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                builder.append("\n")
            }
        }
    }


    // Called by LinkSpan: URL links open in place, with a leading "/" resolved against manabiHost
    // after dropping that slash; file links go through the download dialog.
    override fun onClickLink(url: String, type: LinkSpanType) {
        if (type == LinkSpanType.URL) {
            var s = url
            if (url.startsWith("/")) {
                s = appContext().manabiHost + url.substring(1)
            }
            Common.openURL(s, requireContext())
        } else {
            downloadRequest(url)
        }
    }

    // Asks whether to download. The dialog cannot be dismissed from outside; the button set with
    // setNegativeButton goes on to the permission check, and the one set with setPositiveButton
    // only closes the dialog.
    private fun downloadRequest(url: String) {
        val dialog = AlertDialog.Builder(requireActivity())
        dialog.setTitle("ダウンロードしますか？")
        dialog.setCancelable(false)

        dialog.setNegativeButton(
            "はい",
            DialogInterface.OnClickListener { _, _ -> checkWritePermission(url) })

        dialog.setPositiveButton(
            "いいえ",
            DialogInterface.OnClickListener { _, _ -> })

        dialog.create().show()
    }

    // Downloads at once when write permission is already granted; otherwise asks for it and keeps
    // the URL for the result callback.
    private fun checkWritePermission(url: String) {
        val hasWrite = ActivityCompat.checkSelfPermission(
            requireContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        );
        // 権限を取得する
        if (hasWrite != PackageManager.PERMISSION_GRANTED) {
            // The fragment's own requestPermissions is used, so the answer comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                requestWritePermission
            )
            // 権限が許可された後にダウンロードするURLを保持しておく
            pendingURL = url

            return;
        }

        download(url)
    }

    // Downloads the kept URL only when the first result is a grant; a denial or an empty result
    // downloads nothing.
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 何に対する権限取得だったか
        // requestCodeには引数のrequestPermissionsのrequestCodeが入ってくる
        when (requestCode) {
            // 書き込み権限確認結果
            requestWritePermission -> {
                // 得た権限の許可状態を確認し、許可状態だった場合は処理
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download(pendingURL)
                }
            }
        }
    }

    // Queues the file in the system DownloadManager. The file name is the URL-decoded last path
    // segment and is used both as the notification title and as the file name in the public
    // Downloads folder. A relative URL is resolved against manabiHost, and the WebView's cookies
    // for manabiDomain are sent with the request.
    private fun download(url: String) {

        val file = File(url)
        val fileName = file.name
        val decodedFileName = URLDecoder.decode(fileName, "utf-8")

        var u =url

        if (url.startsWith("/")) {
            u =appContext().manabiHost +  url.substring(1)
        }

        val uri = Uri.parse(u)
        val request = DownloadManager.Request(uri).apply {
            addRequestHeader("Cookie", CookieManager.getInstance().getCookie(appContext().manabiDomain))
            setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
            setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            setTitle(decodedFileName)
            setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, decodedFileName)
        }

        val manager =
            requireContext().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        manager.enqueue(request)

        Toast.makeText(requireContext(), "ダウンロード開始しました\n" + decodedFileName, Toast.LENGTH_SHORT)
            .show()
    }

    // Builds the hashtag line with one TagSpan per bottom tag. prev tracks where each tag starts:
    // for tags "ab" and "c" the text is "#ab    #c", the first span covers 0 to 3, prev then moves
    // past the four-space gap to 7, and the second span covers 7 to 9.
    private fun createTagsString(item: PfoStdtReg): SpannableString {

        val bounds = ArrayList<Pair<Int, Int>>()
        val tagSpans = ArrayList<TagSpan>()
        val builder = StringBuilder()

        var prev = 0

        for ((i, tag) in item.bottomTags.withIndex()) {

            // 先頭に#をくっつける
            builder.append("#" + tag.tagName)

            // タグの開始位置と終了位置を記録する
            bounds.add(Pair(prev, builder.length))
            // The extra 1 counts the "#" added before the name.
            prev += tag.tagName.length + 1

            // 最後はスペースなし
            if (i < item.bottomTags.size - 1) {
                builder.append("    ")
                prev += 4
            }

            tagSpans.add(TagSpan(tag.tag, this))
        }

        val str = SpannableString(builder.toString())

        for ((i, bound) in bounds.withIndex()) {
            val span = tagSpans[i]
            str.setSpan(span, bound.first, bound.second, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        return str
    }

    // Called by a TagSpan when a hashtag is tapped.
    override fun onClickTag(tagId: String) {
        filterTag(tagId)
    }

    // Implemented by the host activity to filter the timeline by a tag code.
    interface OnFragmentInteractionListener {
        fun filterTag(tagId: String)
    }

    open fun onDataLoaded() {
        // The banners of an earlier load go first, so a reload shows one at the top and one at the
        // bottom, and an emptied timeline none.
        adapter.removeAllHeaderView()
        adapter.removeAllFooterView()
        // The first-launch popup opens only the first time the timeline comes back empty, as
        // remembered by appStorage; the no-data banners and view are shown on every empty load.
        if (adapter.data.isEmpty()) {
            if (!isPortfolioShown()) {
                showInitialPopup()
                setPortfolioShown()
            }
            initNoDataBanners()
            view_no_data.visibility = View.VISIBLE
        } else {
            initBanners()
        }
    }

    // Loads the current banner into the fixed top and bottom slots of the no-data layout; with a
    // blank image URL nothing is changed.
    private fun initNoDataBanners() {
        if (!bannerItem.img_url.isBlank()) {
            // The banner file name gets "_sp" before its last extension: "/img/banner.png" becomes
            // "/img/banner_sp.png", which is then prefixed with manabiHost.
            val pre = bannerItem.img_url.substring(0, bannerItem.img_url.lastIndexOf("."))
            val end = bannerItem.img_url.substring(bannerItem.img_url.lastIndexOf(".") + 1)
            val url = pre + "_sp." + end

            val link = appContext().manabiHost + url
            // The image request carries the two cookie values held in WebCookie.
            var glideUrl = GlideUrl (
                link,
                LazyHeaders.Builder()
                    .addHeader(
                        "Cookie",
                        "fnssso_https_key_sessionkey=${WebCookie.fnsssoSessionKey}"
                    )
                    .addHeader(
                        "Cookie",
                        "fnssso_https_key=${WebCookie.fnssso}"
                    )
                    .build()
            )

            GA.event("pf_timeline_banner_show", mapOf("position" to "top"))
            Glide.with(this)
                .load(glideUrl)
                .centerCrop()
                .dontAnimate()
                .into(iv_portfolio_top_banner)

            // The click listener reads bannerItem when tapped, so it follows the banner as it is
            // at that moment; a blank link makes the tap do nothing.
            ll_pfo_top_banner_group.setOnClickListener {
                if (bannerItem.link_url != null && !bannerItem.link_url.isBlank()) {
                    GA.event("pf_timeline_banner_click", mapOf("position" to "top"))
                    Common.openURL(bannerItem.link_url, requireContext())
                }
            }

            GA.event("pf_timeline_banner_show", mapOf("position" to "bottom"))
            Glide.with(this)
                .load(glideUrl)
                .centerCrop()
                .dontAnimate()
                .into(iv_portfolio_bottom_banner)

            ll_pfo_bottom_banner_group.setOnClickListener {
                if (bannerItem.link_url != null && !bannerItem.link_url.isBlank()) {
                    GA.event("pf_timeline_banner_click", mapOf("position" to "bottom"))
                    Common.openURL(bannerItem.link_url, requireContext())
                }
            }
        }
    }

    // Adds the current banner as the adapter's header and footer, each an inflated copy of the
    // same banner layout. The image URL and cookies are built as in initNoDataBanners. Callers
    // remove existing headers and footers first when needed.
    private fun initBanners() {
        if (!bannerItem.img_url.isBlank()) {
            var headerView = layoutInflater.inflate(R.layout.portfolio_timeline_banner_item, null)
            var headerLL = headerView.findViewById<RelativeLayout>(R.id.ll_pfo_banner_group)
            var headerImg = headerView.findViewById<ImageView>(R.id.iv_portfolio_banner)

            var footerView = layoutInflater.inflate(R.layout.portfolio_timeline_banner_item, null)
            var footerLL = footerView.findViewById<RelativeLayout>(R.id.ll_pfo_banner_group)
            var footerImg = footerView.findViewById<ImageView>(R.id.iv_portfolio_banner)
            val pre = bannerItem.img_url.substring(0, bannerItem.img_url.lastIndexOf("."))
            val end = bannerItem.img_url.substring(bannerItem.img_url.lastIndexOf(".") + 1)
            val url = pre + "_sp." + end

            val link = appContext().manabiHost + url
            var glideUrl = GlideUrl (
                link,
                LazyHeaders.Builder()
                    .addHeader(
                        "Cookie",
                        "fnssso_https_key_sessionkey=${WebCookie.fnsssoSessionKey}"
                    )
                    .addHeader(
                        "Cookie",
                        "fnssso_https_key=${WebCookie.fnssso}"
                    )
                    .build()
            )

            GA.event("pf_timeline_banner_show", mapOf("position" to "top"))
            Glide.with(this)
                .load(glideUrl)
                .centerCrop()
                .dontAnimate()
                .into(headerImg)

            headerLL.setOnClickListener {
                if (bannerItem.link_url != null && !bannerItem.link_url.isBlank()) {
                    GA.event("pf_timeline_banner_click", mapOf("position" to "top"))
                    Common.openURL(bannerItem.link_url, requireContext())
                }
            }
            // The header is added after its image and click listener are set up.
            adapter.addHeaderView(headerView)


            GA.event("pf_timeline_banner_show", mapOf("position" to "bottom"))
            Glide.with(this)
                .load(glideUrl)
                .centerCrop()
                .dontAnimate()
                .into(footerImg)

            footerLL.setOnClickListener {
                if (bannerItem.link_url != null && !bannerItem.link_url.isBlank()) {
                    GA.event("pf_timeline_banner_click", mapOf("position" to "bottom"))
                    Common.openURL(bannerItem.link_url, requireContext())
                }
            }
            adapter.addFooterView(footerView)
        }
    }

    // Opens the initial popup screen; onDataLoaded marks it as shown right after.
    private fun showInitialPopup() {
        val intent = Intent(context, PfoInitialPopupActivity::class.java)
        startActivity(intent)
    }

    // Persisted flag read through appStorage, so the popup is not shown again after a restart.
    private fun isPortfolioShown(): Boolean {
        return appStorage().isPortfolioShown()
    }

    private fun setPortfolioShown() {
        appStorage().setPortfolioShown()
    }

    // Open hook for tag taps from the row buttons and hashtags; a null tag is ignored.
    open fun filterTag(tag: String?) {
        if (tag == null) return
        Logger.d("filter tag $tag")
        listener?.filterTag(tag)
    }

    // Keeps the banners whose start is at or before now and whose end is at or after now, with
    // both ends inclusive. The times are compared as text against now in "yyyy/MM/dd HH:mm:ss";
    // fixed-width fields ordered from year down make text order match time order when start and
    // end use the same pattern.
    private fun checkPfoTopBanner(pfoTopBannerList: List<PfoTopBannerItem>): List<PfoTopBannerItem> {
        var result = ArrayList<PfoTopBannerItem>()

        if (pfoTopBannerList.isNotEmpty()) {
            val current = LocalDateTime.now()
            val fm = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss")
            val time = fm.format(current)

            for (item in pfoTopBannerList) {
                if (item.start.compareTo(time) <= 0 && item.end.compareTo(time) >= 0) {
                    result.add(item)
                }
            }
        }

        return result.toList()
    }

    private fun getPfoTopBanner() {
        // The response goes to respTopBannerList, which decides where the banner goes.
        PfoRequestTopBanner(respTopBannerList, requireActivity()).execute()
    }
}
