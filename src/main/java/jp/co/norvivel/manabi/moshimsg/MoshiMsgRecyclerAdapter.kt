/*
 * Backs a RecyclerView timeline of AnaBeanItem messages. It shows them in pages of five, taken in
 * order from the full list, plus one trailing footer row that loads the next page or opens the
 * receive settings. Binding fills each row from its item's fields: read styling, sender and
 * category labels, an image or a cued YouTube video, an HTML body rendered in a WebView from a
 * template, and main and sub route buttons that open in-app pages. A scroll listener watches the
 * first visible row, and once both its header group and its bottom line have been on screen it
 * sends a MoshiMsgUpdateAlppeadKbn request, whose callback updates the item's flags in
 * moshiMsgList. The brochure route chains requests: fetch the brochure list, check it against
 * cookie lists and a limit of 100, add it to the cart, then log in again and copy a list cookie
 * into the WebView CookieManager before opening the cart page.
 */
package jp.co.norvivel.manabi.moshimsg

import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.orhanobut.logger.Logger
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.ankicard.translateHtmlDoubleQuot
import jp.co.norvivel.manabi.calendar.isUnivCdSenmon
import jp.co.norvivel.manabi.daigaku.DaigakuRequestShiryou
import jp.co.norvivel.manabi.daigaku.DaigakuSendShiryou
import jp.co.norvivel.manabi.home.RequestLogin
import jp.co.norvivel.manabi.daigaku.model.Shiryos
import jp.co.norvivel.manabi.moshimsg.model.AnaBeanItem

/**
 * Takes the full list and an optional position that must be inside the first slice shown.
 * moshiMsgList is always a prefix of moshiMsgListAll, and getItemCount adds one row for the
 * footer.
 */
class MoshiMsgRecyclerAdapter(
    private val context: Context,
    private val moshiMsgListAll: List<AnaBeanItem>,
    defaultAnaPosition: Int = 0
) : RecyclerView.Adapter<ViewHolder>() {
    /**
     * Page size: each load adds at most this many items.
     */
    private val showMoshiMsgItemCount = 5
    /**
     * Number of pages shown so far. The target count of shown items is showMoshiMsgItemCount times
     * this; init and the footer's load-more click are the only places that raise it.
     */
    private var showMoshiMsgItemTimes:Int = 1
    /**
     * View type that getItemViewType returns for the footer row; message rows use the default type
     * from super.
     */
    private val MOSHIMSG_FOOTER_VIEW = 1
    /**
     * Items currently bound. The flags that callbacks and the scroll listener set on these objects
     * are what later binds read.
     */
    internal var moshiMsgList: MutableList<AnaBeanItem> = mutableListOf()
    /**
     * String.format in setWebViewText fills the two %s slots in order. The first receives anaId
     * unquoted inside the script, and the second receives the message body. The iframe src in
     * click_log is a relative path, so it resolves against the base URL passed to
     * loadDataWithBaseURL. Any literal percent sign added here would have to be written as %% for
     * the format call.
     */
    private val moshimsgWebViewTemplate =
        """
<html><head>
<script type="text/javascript" src="https://app.vendor.example/_sharedZ_New/js/jquery.js"></script>
<script type="text/javascript" src="https://app.vendor.example/_sharedZ_New/js/basic.js"></script>
<script>
// 大学からのお知らせClickCount Log出力
var univMsclick_log = {
    // クリックログ出力ページ遷移
    click_log : function(seri) {
        //プレビュー画面以外の場合のみログ出力ページに遷移する処理を行う
        if (seri != null) {
            //クリックされたメッセージの模試デジお知らせIDを取得
            var univinfoid = %s;
            //表示中のお知らせ内でのシリアル番号を取得（1～）
            var serialnum = seri + 1;
            // クリックログ出力ページ遷移
            jQuery("#content").append('<iframe '+
             '" src="/apc/daigaku/log/univMsclick/univMsclick.html?infoid='+
             univinfoid + '&serialnum='+ serialnum+ '" style="display:none"/>');
        }
        return;
    }
}
</script>
<link type="text/css" rel="stylesheet" href="https://app.vendor.example/msg/resources/css/list.css?20230216" />
<link rel="stylesheet" href="https://app.vendor.example/_sharedZ_New/css/nrw_import_basic.css" media="all and (max-width : 706px)">
<link rel="stylesheet" href="https://app.vendor.example/_sharedZ_New/css/import_basic.css" media="all and (min-width : 706px)">
<link rel="stylesheet" href="https://app.vendor.example/msg/resources/css/moshi.css" media="all and (min-width : 706px)">
<link rel="stylesheet" href="https://app.vendor.example/msg/resources/css/nrw_moshi.css" media="all and (max-width : 706px)">
<style>
body{
font-size: 18px;
}
a, a:link {
text-decoration: underline;
color: #009DFF
}
</style>
</head>
<body>
%s
<div id="content"></div>
</body>
</html>
"""

    init {
        // 初期表示位置が含まれるまでの表示回数を算出
        val defaultPositionShowTimes = defaultAnaPosition+1
        // Rounds up to whole pages so defaultAnaPosition falls inside the first slice. Position 7
        // gives 8, 8 % 5 = 3 and 8 / 5 = 1, so 2 pages. Position 9 gives 10 with remainder 0, so
        // also 2 pages. Position 3 gives 4, which is not over 5, so times stays 1.
        if (defaultPositionShowTimes>showMoshiMsgItemCount){
            val yu = defaultPositionShowTimes%showMoshiMsgItemCount
            val shang = defaultPositionShowTimes/showMoshiMsgItemCount
            showMoshiMsgItemTimes = if (yu>0){
                shang+1
            }else{
                shang
            }
        }

        val itemCount = moshiMsgListAll.size
        // Takes only the page total when the list is longer, otherwise everything. For 12 items
        // and 2 pages this takes 10; for 7 items it takes all 7; an empty list adds nothing.
        if (itemCount > showMoshiMsgItemCount*showMoshiMsgItemTimes){
            moshiMsgList.addAll(moshiMsgListAll.take(showMoshiMsgItemCount*showMoshiMsgItemTimes))
        }else{
            if (moshiMsgListAll.isNotEmpty()){
                moshiMsgList.addAll(moshiMsgListAll)
            }
        }

        // While displayedFlg is set, the scroll listener skips read tracking for the item. The
        // listener clears it on the first scroll event that finds position 0 on top and still
        // unread, so tracking of the first row starts from the event after that.
        if (moshiMsgList.isNotEmpty()){
            // 先頭のアイテムは表示済みとする
            moshiMsgList[0].displayedFlg = true
        }
    }
    /**
     * Callback for the requests sent by updateMoshiMsgFlg; itemPosition comes back on the request,
     * so the matching item is changed. Kind "1" changes nothing, "2" marks the item displayed and
     * read and clears both seen flags, and "3" records the route button tap. No notify call is
     * made, so the new state appears when the row is next bound.
     */
    private val respUpdateAlppeadKbn = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val receiveData = (base as MoshiMsgUpdateAlppeadKbn).alppeadKbn
                val itemPosition = base.itemPosition
                when (receiveData) {
                    "1" -> {}
                    "2" -> {
                        moshiMsgList[itemPosition].displayedFlg = true
                        moshiMsgList[itemPosition].alppeadFlg = true
                        moshiMsgList[itemPosition].moshiMsgItemShow.itemHeaderShowFlg = false
                        moshiMsgList[itemPosition].moshiMsgItemShow.itemBottomShowFlg = false
                    }
                    "3" -> {
                        moshiMsgList[itemPosition].adFlg = true
                    }
                }
            }
        }
    }
    /**
     * Holds the views of one message row, plus the YouTube player state for the video cued in it.
     */
    inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        var moshiMsgItemTopGroup: LinearLayout =
            itemView.findViewById(R.id.ll_moshimsg_item_top_group)
        var moshiMsgItemSenderIcon: ImageView =
            itemView.findViewById(R.id.iv_moshimsg_item_sender_icon)
        var moshiMsgSenderName: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_sender_name)
        var moshiMsgUnivType: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_univ_type)
        var moshiMsgItemDate: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_date)
        var moshiMsgItemNoRead: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_noread)
        var moshiMsgItemHeiganUnivName: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_heigan_univname)
        var moshiMsgItemHeiganUnivNameGroup: RelativeLayout =
            itemView.findViewById(R.id.rl_moshi_timeline_heigan_univname_group)
        var moshiMsgItemTitle: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_title)

        var moshiMsgItemContentShowIcon: ImageView =
            itemView.findViewById(R.id.iv_moshimsg_item_content_show_icon)

        var moshiMsgItemAllContentGroup: LinearLayout =
            itemView.findViewById(R.id.ll_moshimsg_item_content_group)
        var moshiMsgItemTeikeibun: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_teikeibun)

        //①yotubeView
        var youTubePlayerView: YouTubePlayerView =
            itemView.findViewById(R.id.yv_moshimsg_youtube_play_view)
        //②イメージView
        var moshiMsgItemContentImage: ImageView =
            itemView.findViewById(R.id.iv_moshimsg_item_content_image)
        //③RichText
        var moshiMsgItemContentGroup: FrameLayout =
            itemView.findViewById(R.id.fl_moshimsg_item_content_group)
        var moshiMsgItemContentWebView: WebView =
            itemView.findViewById(R.id.wv_moshimsg_item_content)

        var moshiMsgItemMainGuideLineGroup: RelativeLayout =
            itemView.findViewById(R.id.rl_moshimsg_item_main_guideline_group)
        var moshiMsgItemMainGuideLine: TextView =
            itemView.findViewById(R.id.tv_moshimsg_item_main_guideline)
        var menhuMoshiMsgItemSubGuideLine: ImageView =
            itemView.findViewById(R.id.iv_moshi_item_sub_guideline)
        var moshiMsgItemShowLine: View =
            itemView.findViewById(R.id.v_moshi_content_showline)

        /**
         * Set once the player view reports ready; until then cueVideo can only store the id.
         */
        private var youTubePlayer: YouTubePlayer? = null
        /**
         * Last id passed to cueVideo. onReady reads it, so a video requested before the player was
         * ready still gets cued.
         */
        private var currentVideoId: String? = null

        init {
            // プレイヤーViewが非表示でない場合のみリスナーを登録
            if (this.youTubePlayerView.visibility != View.GONE){
                youTubePlayerView.addYouTubePlayerListener(object : AbstractYouTubePlayerListener() {
                    override fun onReady(initializedYouTubePlayer: YouTubePlayer) {
                        // 準備完了したプレイヤーを保持し、指定済みの動画があれば読み込む
                        youTubePlayer = initializedYouTubePlayer
                        currentVideoId?.let { youTubePlayer?.cueVideo(it, 0f) }
                    }
                })
            }
        }

        /**
         * Records the id first, then cues it at 0 seconds only if the player exists; otherwise
         * onReady cues it later. onBindViewHolder only calls this with a non-blank videoId.
         */
        fun cueVideo(videoId: String?) {
            currentVideoId = videoId
            if (youTubePlayer == null) return
            youTubePlayer!!.cueVideo(videoId!!, 0f)
        }
    }
    /**
     * Footer row holding the load-more button, the receive settings link and the empty-list text.
     */
    inner class FooterViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

            var moshiMsgFooterLoadMore: RelativeLayout = itemView.findViewById(R.id.rl_moshimsg_list_more_show_group)
            var moshiMsgFooterSetting: LinearLayout = itemView.findViewById(R.id.ll_moshimsg_shirase_setting_group)
            var moshiMsgFooterNoDataText: TextView = itemView.findViewById(R.id.tv_moshimsg_no_data_text)
    }

    /**
     * Only MOSHIMSG_FOOTER_VIEW gets the footer layout; every other type gets a message row.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == MOSHIMSG_FOOTER_VIEW) {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.moshimsg_timeline_footer, viewGroup, false)
            FooterViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(context).inflate(R.layout.moshimsg_item, viewGroup, false)
            ItemViewHolder(itemView)
        }
    }
    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Any exception while binding is caught and printed, so a bad item leaves its row partly
        // filled instead of ending the app.
        try {
            when (viewHolder) {
                is ItemViewHolder -> {
                    // Applies the read or unread icon and colours before any text is set.
                    setAlreadyReadStyle(viewHolder, position)
                    // 開閉（全て開く・指定のお知らせ）
                    viewHolder.moshiMsgItemAllContentGroup.visibility = if (moshiMsgList[position].itemContentsShowFlg) View.VISIBLE else View.GONE
                    viewHolder.moshiMsgSenderName.text = moshiMsgList[position].senderNm
                    // 大学からのお知らせの場合のみ、区分を表示
                    viewHolder.moshiMsgUnivType.visibility = View.GONE
                    viewHolder.moshiMsgItemHeiganUnivName.visibility = View.GONE
                    viewHolder.moshiMsgItemHeiganUnivNameGroup.visibility = View.GONE
                    // Only sender category "3" with a non-blank univAnaKbn gets a label. "1" shows
                    // one label; "2" shows another and also replaces the sender name with a fixed
                    // text; any other value leaves the label hidden.
                    if (moshiMsgList[position].senderCtg == "3"
                        && moshiMsgList[position].univAnaKbn.isNotBlank()) {
                            if (moshiMsgList[position].univAnaKbn == "1"){
                                viewHolder.moshiMsgUnivType.visibility = View.VISIBLE
                                viewHolder.moshiMsgUnivType.text = "志望校"
                            }
                            if (moshiMsgList[position].univAnaKbn == "2"){
                                viewHolder.moshiMsgUnivType.visibility = View.VISIBLE
                                viewHolder.moshiMsgUnivType.text = "その他"
                                viewHolder.moshiMsgSenderName.text = "運営事務局"
                            }
                    }
                    // 日付
                    viewHolder.moshiMsgItemDate.text = getSendDate(moshiMsgList[position].rptnDate ?: "")

                    // 未読マーク表示
                    viewHolder.moshiMsgItemNoRead.visibility = View.GONE
                    // Unread items get five full-width spaces before the title, set together with
                    // the unread mark; read items get none.
                    var tab = ""
                    if (moshiMsgList[position].alppeadFlg == false){
                        viewHolder.moshiMsgItemNoRead.visibility = View.VISIBLE
                        tab = "　　　　　"
                    }
                    // タイトル
                    viewHolder.moshiMsgItemTitle.text = tab+ moshiMsgList[position].titl
                    // 定型文
                    viewHolder.moshiMsgItemTeikeibun.visibility = View.GONE
                    // The fixed text appears only in the same category "3", kubun "2" case; the
                    // comment is parsed as HTML in compact mode.
                    if (moshiMsgList[position].senderCtg == "3" && moshiMsgList[position].univAnaKbn == "2"){
                        viewHolder.moshiMsgItemTeikeibun.visibility = View.VISIBLE
                        viewHolder.moshiMsgItemTeikeibun.text =  HtmlCompat.fromHtml(moshiMsgList[position].comment, HtmlCompat.FROM_HTML_MODE_COMPACT)
                    }

                    // お知らせ本文コンテンツ（detail内容）
                    // ①画像・動画 コントロール
                    viewHolder.moshiMsgItemContentImage?.visibility = View.GONE
                    viewHolder.youTubePlayerView.visibility = View.GONE
                    // An image URL takes priority: when both imageURL and videoId are set, only
                    // the image is loaded and the player stays hidden.
                    if (moshiMsgList[position].imageURL.isNotBlank()){
                        viewHolder.moshiMsgItemContentImage?.visibility = View.VISIBLE
                        viewHolder.youTubePlayerView.visibility = View.GONE
                        // The URL is wrapped in a GlideUrl with an empty header set before it is
                        // loaded into the image view.
                        val newUrl = GlideUrl(moshiMsgList[position].imageURL, LazyHeaders.Builder().build())
                        Glide.with(context)
                            .load(newUrl)
                            .into(viewHolder.moshiMsgItemContentImage!!)
                    } else if (moshiMsgList[position].videoId.isNotBlank()){
                        viewHolder.youTubePlayerView.visibility = View.VISIBLE
                        // Cues without autoplay; if the player is not ready yet, the id is kept
                        // for onReady.
                        viewHolder.cueVideo(moshiMsgList[position].videoId)
                    }

                    // ②RichText コントロール
                    viewHolder.moshiMsgItemContentGroup.visibility = View.GONE
                    // The WebView is set up and reloaded on every bind of a row that has a body.
                    if (moshiMsgList[position].infCnts.isNotBlank()){
                        viewHolder.moshiMsgItemContentGroup.visibility = View.VISIBLE
                        setWebViewText(viewHolder.moshiMsgItemContentWebView, moshiMsgList[position].infCnts, moshiMsgList[position].anaId)
                    }

                    // 誘導ガイドライン（クリック時のイベント処理）
                    viewHolder.moshiMsgItemMainGuideLineGroup.visibility = View.GONE
                    // The main button needs both a label and a route kind. Without them only the
                    // button is hidden, and the group may still be shown by the sub route block
                    // below.
                    if (moshiMsgList[position].mainRouteBtnNm.isNotBlank()
                        && moshiMsgList[position].mainRouteKbn.isNotBlank())
                    {
                        viewHolder.moshiMsgItemMainGuideLineGroup.visibility = View.VISIBLE
                        viewHolder.moshiMsgItemMainGuideLine.visibility = View.VISIBLE
                        viewHolder.moshiMsgItemMainGuideLine.text = moshiMsgList[position].mainRouteBtnNm
                        // When tapped, the listener reads moshiMsgList at the position captured at
                        // bind time.
                        viewHolder.moshiMsgItemMainGuideLine.setOnClickListener {
                            // Kind "3" is sent while adFlg is false. adFlg becomes true only in
                            // the response callback, so each tap before the answer arrives sends
                            // it again.
                            if (moshiMsgList[position].adFlg == false){
                                GA.event("digi_msg_timeline_achieve", mapOf("type" to "ad"))
                                updateMoshiMsgFlg(moshiMsgList[position].anaId, "3", position)
                            }
                            // Route kinds work as follows. "01" opens mainRouteURL; "02" and "03"
                            // open pages built from univCd; "04" starts the brochure chain through
                            // getShiRyoList; "05" opens a column page by anaId. A blank key skips
                            // the navigation, but the event call before it still runs. An unknown
                            // kind does nothing beyond the adFlg step.
                            when (moshiMsgList[position].mainRouteKbn) {
                                "01" -> {
                                    GA.event("digi_msg_timeline_main_route_click", mapOf("type" to "specified-url"))
                                    if (moshiMsgList[position].mainRouteURL.isNotBlank()) {
                                        Common.openURLIn(moshiMsgList[position].mainRouteURL, context)
                                    }
                                }
                                "02" -> {
                                    GA.event("digi_msg_timeline_main_route_click", mapOf("type" to "shiboukou"))
                                    if (moshiMsgList[position].univCd.isNotBlank()){
                                        Common.openManabiIn("manabimypage/web/shiboulist/?directSearch=true&uc=${moshiMsgList[position].univCd}", context)
                                    }
                                }
                                "03" -> {
                                    GA.event("digi_msg_timeline_main_route_click", mapOf("type" to "university"))
                                    if (moshiMsgList[position].univCd.isNotBlank()){
                                        Common.openManabiIn("daigaku/school/${moshiMsgList[position].univCd}/index.html", context)
                                    }
                                }
                                "04" -> {
                                    GA.event("digi_msg_timeline_main_route_click", mapOf("type" to "brochure"))
                                    getShiRyoList(moshiMsgList[position].univCd)
                                }
                                "05" -> {
                                    GA.event("digi_msg_timeline_main_route_click", mapOf("type" to "column"))
                                    if (moshiMsgList[position].anaId.isNotBlank()){
                                        Common.openManabiIn("msg/view/column?anaId=${moshiMsgList[position].anaId}", context)
                                    }
                                }
                            }
                        }
                    }else{
                        viewHolder.moshiMsgItemMainGuideLine.visibility = View.GONE
                    }

                    // サブガイドライン（クリック時のイベント処理）
                    viewHolder.menhuMoshiMsgItemSubGuideLine.visibility = View.GONE
                    // A non-blank comma list of sub route kinds shows the group and the sub button
                    // even when the main button is hidden; for example "01,03" is split into two
                    // entries for the dialog.
                    if (moshiMsgList[position].subRouteKbns.isNotBlank()){
                        viewHolder.moshiMsgItemMainGuideLineGroup.visibility = View.VISIBLE
                        viewHolder.menhuMoshiMsgItemSubGuideLine.visibility = View.VISIBLE
                        val subItemBtnList = moshiMsgList[position].subRouteKbns.split(",")
                        viewHolder.menhuMoshiMsgItemSubGuideLine.setOnClickListener {

                            // A new dialog is built on every tap, and the dismiss listener given
                            // to the builder only dismisses it.
                            val builder =
                                MoshimsgSubGuidelineDialog.Builder(context, R.style.AppTheme_Dialog, subItemBtnList)
                                    .withDialogDismissListener { dialog, _ ->
                                        dialog?.dismiss()
                                    }
                            val subGuideLineDialog: MoshimsgSubGuidelineDialog = builder.create()

                            // The choice is acted on after dismissal, read from
                            // selectSubGuidelineItemValue. Sub kinds use their own numbering: "01"
                            // opens the page main kind "02" opens, "02" matches main "03", and
                            // "03" matches main "04". Any other value, including none, does
                            // nothing.
                            subGuideLineDialog.setOnDismissListener {
                                    when (subGuideLineDialog.selectSubGuidelineItemValue) {
                                        "01" -> {
                                            GA.event("digi_msg_timeline_sub_route_click", mapOf("type" to "shiboukou"))
                                            if (!moshiMsgList[position].univCd.isNullOrBlank()){
                                                Common.openManabiIn("manabimypage/web/shiboulist/?directSearch=true&uc=${moshiMsgList[position].univCd}", context)
                                            }
                                        }
                                        "02" -> {
                                            GA.event("digi_msg_timeline_sub_route_click", mapOf("type" to "university"))
                                            // 学校情報詳細
                                            if (!moshiMsgList[position].univCd.isNullOrBlank()){
                                                Common.openManabiIn("daigaku/school/${moshiMsgList[position].univCd}/index.html", context)
                                            }
                                           }
                                        "03" -> {
                                            GA.event("digi_msg_timeline_sub_route_click", mapOf("type" to "brochure"))
                                            getShiRyoList(moshiMsgList[position].univCd)
                                        }
                                    }
                            }
                            subGuideLineDialog.show()
                        }
                    }
                }
                is FooterViewHolder -> {
                    // With no messages at all, the footer shows the no-data text and hides load
                    // more. Otherwise load more stays visible only while the full list is longer
                    // than the shown page total.
                    if (moshiMsgListAll.isEmpty()) {
                        viewHolder.moshiMsgFooterLoadMore.visibility = View.GONE
                        viewHolder.moshiMsgFooterNoDataText.visibility = View.VISIBLE
                    }else{
                        if(moshiMsgListAll.size <= (showMoshiMsgItemCount*showMoshiMsgItemTimes)){
                            viewHolder.moshiMsgFooterLoadMore.visibility = View.GONE
                        }else{
                            viewHolder.moshiMsgFooterLoadMore.visibility = View.VISIBLE
                        }
                    }
                    viewHolder.moshiMsgFooterLoadMore
                        .setOnClickListener {
                            GA.event("digi_msg_timeline_view_more_click")
                            // Raises the page count before slicing, so the check compares against
                            // the new total. With 23 items and 10 shown, times becomes 3 and 23 >
                            // 15, so items 10 to 14 are added. With 12 items, 12 > 15 fails, so
                            // the remaining items 10 and 11 are added.
                            showMoshiMsgItemTimes+=1
                            val imposeItems: List<AnaBeanItem> = if (moshiMsgListAll.size > (showMoshiMsgItemTimes * showMoshiMsgItemCount)) {
                                moshiMsgListAll.subList(moshiMsgList.size, moshiMsgList.size + showMoshiMsgItemCount)
                            } else {
                                //既表内容＋残存のcount
                                moshiMsgListAll.subList(moshiMsgList.size, moshiMsgListAll.size)
                            }
                            moshiMsgList.addAll(imposeItems)
                            // A full refresh rebinds every row, including the footer, which then
                            // rechecks whether load more should stay visible.
                            this.notifyDataSetChanged()
                        }
                    viewHolder.moshiMsgFooterSetting
                        .setOnClickListener {
                            GA.event("digi_msg_timeline_receive_setting_click")
                            Common.openManabiIn("msg/config/receive", context)
                        }
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
    // 未読アイテムの既読処理ロジック
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The read-tracking listener is added only when the RecyclerView uses a
        // LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager && itemCount > 0) {
            val manager= layoutManager
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Only the first visible position is examined on each scroll event; items
                    // further down are checked once they reach the top.
                    val fvp = manager.findFirstVisibleItemPosition()
                    // -1: 表示中のアイテムなし
                    if (fvp>-1){
                        // 先頭アイテムの表示済みフラグを解除
                        if (fvp==0 && moshiMsgList.isNotEmpty() && moshiMsgList[fvp].displayedFlg==true && moshiMsgList[fvp].alppeadFlg!=true){
                            moshiMsgList[fvp].displayedFlg = false
                        }
                        else if (moshiMsgList.isNotEmpty()){
                            // Tracks items that are not read and not marked displayed. The kind
                            // "2" response sets both flags, which ends tracking for that item.
                            if (moshiMsgList[fvp].alppeadFlg!=true
                                && moshiMsgList[fvp].displayedFlg!=true){
                                val v = manager.findViewByPosition(fvp)!!
                                // Header seen: the university group inside the row has been on
                                // screen on some scroll event. Once set, this flag is only cleared
                                // by the kind "2" response.
                                if (moshiMsgList[fvp].moshiMsgItemShow.itemHeaderShowFlg!=true){
                                    val homeWithinCalanderFooter: View = v.findViewById(R.id.ll_moshimsg_item_univ_group)
                                    if (isViewOnScreen(homeWithinCalanderFooter)==true){
                                        moshiMsgList[fvp].moshiMsgItemShow.itemHeaderShowFlg = true
                                    }
                                }
                                // Bottom seen: the show line at the end of the content has been on
                                // screen.
                                if (moshiMsgList[fvp].moshiMsgItemShow.itemBottomShowFlg!=true){
                                    val showLine: View = v.findViewById(R.id.v_moshi_content_showline)
                                    if (isViewOnScreen(showLine)==true){
                                        moshiMsgList[fvp].moshiMsgItemShow.itemBottomShowFlg = true
                                    }
                                }
                                // Both ends must have been seen, possibly on different scroll
                                // events, before kind "2" is sent. It is sent on each event that
                                // finds both flags set, until the response marks the item
                                // displayed and read.
                                if (moshiMsgList[fvp].moshiMsgItemShow.itemHeaderShowFlg==true
                                    && moshiMsgList[fvp].moshiMsgItemShow.itemBottomShowFlg==true){
                                    GA.event("digi_msg_timeline_achieve", mapOf("type" to "alppead"))
                                    updateMoshiMsgFlg(moshiMsgList[fvp].anaId, "2", fvp!!)
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * The top group's enabled state follows alppeadFlg. Categories "1" and "3" get a gray icon
     * when read and a coloured one when unread; any other category hides the icon.
     */
    private fun setAlreadyReadStyle(viewHolder: ItemViewHolder, position: Int) {
        // 既読に統一的なスタイルを設定
        viewHolder.moshiMsgItemTopGroup.isEnabled = moshiMsgList[position].alppeadFlg
        viewHolder.moshiMsgItemSenderIcon?.visibility = View.GONE
        // 送信者区分によってアイコンを決める
        if (moshiMsgList[position].senderCtg == "1") {
            viewHolder.moshiMsgItemSenderIcon?.visibility = View.VISIBLE
            // 既読ならグレー
            if (moshiMsgList[position].alppeadFlg){
                viewHolder.moshiMsgItemSenderIcon?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_teacher_gray, null)
            }else{
                viewHolder.moshiMsgItemSenderIcon?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_teacher, null)
            }

        } else if (moshiMsgList[position].senderCtg == "3") {
            viewHolder.moshiMsgItemSenderIcon?.visibility = View.VISIBLE
            // 既読ならグレー
            if (moshiMsgList[position].alppeadFlg){
                viewHolder.moshiMsgItemSenderIcon?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_university_gray, null)
            }else{
                viewHolder.moshiMsgItemSenderIcon?.background = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_university, null)
            }
        }
        // 文字色制御
        if (moshiMsgList[position].alppeadFlg){
            viewHolder.moshiMsgSenderName.setTextColor(Color.parseColor("#FFA9A9A9"))
            viewHolder.moshiMsgUnivType.setTextColor(Color.parseColor("#FFA9A9A9"))
            viewHolder.moshiMsgItemDate.setTextColor(Color.parseColor("#FFA9A9A9"))
            viewHolder.moshiMsgItemTitle.setTextColor(Color.parseColor("#FFA9A9A9"))
        }else{
            viewHolder.moshiMsgSenderName.setTextColor(Color.parseColor("#FF000000"))
            viewHolder.moshiMsgUnivType.setTextColor(Color.parseColor("#FF009DFF"))
            viewHolder.moshiMsgItemDate.setTextColor(Color.parseColor("#FF000000"))
            viewHolder.moshiMsgItemTitle.setTextColor(Color.parseColor("#FF009DFF"))
        }
    }

    /**
     * Sends the update with its kind and the item position; respUpdateAlppeadKbn uses that
     * position to find the item when the answer comes back.
     */
    internal fun updateMoshiMsgFlg(anaId: String, alppeadKbn: String, itemPosition: Int) {
        MoshiMsgUpdateAlppeadKbn(respUpdateAlppeadKbn, null, anaId, alppeadKbn, itemPosition).execute()
    }

    // 初期化webView
    private fun setWebViewText(webview: WebView, webViewText: String, anaId: String) {
        // Enables JavaScript, which the template's jQuery and click log script need, along with
        // DOM storage and windows opened by script. Media may also play without a user gesture.
        var settings = webview.getSettings()
        settings.javaScriptEnabled = true;
        settings.loadWithOverviewMode = true;
        settings.javaScriptCanOpenWindowsAutomatically = true;
        settings.mediaPlaybackRequiresUserGesture = false;
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        settings.domStorageEnabled = true
        // Arguments follow template order: anaId first, then the body after
        // translateHtmlDoubleQuot.
        val html = String.format(moshimsgWebViewTemplate, anaId, translateHtmlDoubleQuot(webViewText))
         // manabiHost serves as both the base URL, against which the template's relative iframe
         // path resolves, and the history URL.
         webview.loadDataWithBaseURL(
            appContext().manabiHost, html,
            "text/html; charset=utf-8", "UTF-8",
            appContext().manabiHost.toString()
        )
    }
    /**
     * Returns the month and day followed by 月 and 日, with no zero padding. The parts are taken in
     * the offset or zone written in the string. Blank input gives an empty string, and so does
     * text without an offset or zone or otherwise not parsable by ISO_DATE_TIME, after an error is
     * logged.
     */
    private fun getSendDate(strDate:String):String{
        if (strDate.isNullOrBlank()){
            return ""
        }
        var strResult = ""
        try {
            val zonedDateTime = ZonedDateTime.parse(strDate, DateTimeFormatter.ISO_DATE_TIME)
            val localeDate = zonedDateTime.toLocalDate()
            strResult = localeDate.monthValue.toString()+"月"+localeDate.dayOfMonth.toString()+"日"
        }catch (ex:Exception){
            Logger.e(ex, "format date error")
        }
        return strResult
    }
    /**
     * True only when the view and all its ancestors are shown, it has a non-empty visible part,
     * and that part intersects a rectangle the size of the system display. The visible rect is in
     * the view's own coordinates, so it is compared with the display size measured from the
     * origin.
     */
    internal fun isViewOnScreen(target: View): Boolean {
        if (!target.isShown) return false
        val actualPosition = Rect()
        val isVisible = target.getLocalVisibleRect(actualPosition)
        val screen = Rect(0, 0, Resources.getSystem().getDisplayMetrics().widthPixels, Resources.getSystem().getDisplayMetrics().heightPixels)
        return isVisible && Rect.intersects(actualPosition, screen)
    }
    /**
     * One more than the shown items because of the footer, so an empty list still shows the footer
     * row.
     */
    override fun getItemCount() = moshiMsgList.size + 1

    override fun getItemViewType(position: Int): Int {
        // The footer sits at index moshiMsgList.size, just after the last item; every other
        // position gets the default type 0.
        return if (position == moshiMsgList.size) MOSHIMSG_FOOTER_VIEW
        else super.getItemViewType(position)
    }

    // 広報資料取得結果
    private val respShiryoXml = object : RequestCallback {
        // Calls checkShiroResult even when the request failed, after logging; the result's status,
        // such as SYSTEMERROR, then decides the message.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("get moshimsg shiryo xml info failed")
            }
            checkShiroResult((base as DaigakuRequestShiryou).shiryos,base.univCode)
        }
    }

    private val respAddShiryoCar = object : RequestCallback {
        // Passes the returned status on after logging any failure; only status "0" leads further.
        override fun response(base: BaseRequest) {
            if (!base.success) {
                Logger.e("moshimsg add shiryo to car failed")
            }
            checkAddShiRyoResult((base as DaigakuSendShiryou).status, base.univCode)
        }
    }

    // 広報資料
    private fun getShiRyoList(univCode:String) {
        // Starts the brochure chain; respShiryoXml receives the list for univCode.
        DaigakuRequestShiryou(respShiryoXml,null, univCode).execute()
    }

    /**
     * パンフ願書状態確認
     */
    private fun checkShiroResult(shiryos:Shiryos,univCode: String){
        // Both cookies hold entries separated by underscores. Each split yields one element more
        // than its underscore count, so an empty or single-entry cookie still counts as 1 toward
        // the limit.
        val data: String = WebCookie.getCookie("manabi-shiryolist")// '123_345_456'
        val list: List<String> = data.split("_")
        val sgData: String = WebCookie.getCookie("manabi-sg-shiryolist")// '123_345_456'
        val sgList: List<String> = sgData.split("_")
        val isSenmon: Boolean = isUnivCdSenmon(univCode)
        var error =""
        // Settles on one message or none: system error, over the limit, already added, or nothing
        // to add. An empty message means the chain goes on to the cart.
        val isSystemError = shiryos.status.equals("SYSTEMERROR")
        // 取得エラーの判断
        if (isSystemError) {
            error = "パンフ・願書取り寄せデータが取得できませんでした。\nお手数をおかけしますが、再度お試しください。"
        } else if (shiryos.status.isNotBlank() && shiryos.shiryoList.isNotEmpty()) {
            // 上限100件の判断
            if (shiryos.shiryoList.size+list.size+sgList.size>100){
                error = "取り寄せ可能な数を超えています。\nお手数をおかけしますが、大学を指定し直して、再度お試しください。"
            }else{
                // 既に追加されているかを判断
                var isExist = false
                // Codes that isUnivCdSenmon accepts are checked against the sg cookie, all others
                // against the regular one. A match is a plain substring search for
                // univCode|shiryoCode in the raw cookie text, and one match is enough.
                if (isSenmon){
                    for (item in shiryos.shiryoList) {
                        if (sgData.contains(shiryos.univCode + "|" + item.shiryoCode)) {
                            isExist = true
                            break
                        }
                    }
                }else{
                    for (item in shiryos.shiryoList) {
                        if (data.contains(shiryos.univCode + "|" + item.shiryoCode)) {
                            isExist = true
                            break
                        }
                    }
                }

                if (isExist) {
                    error = "パンフ・願書はすでに取り寄せリストに追加済みです。"
                }else{
                    error = ""
                }
            }
        } else {
            error = "パンフ・願書取り寄せリストに追加できませんでした。\n該当のパンフ・願書がありません。"
        }
        // addCartの呼び出し
        if (error.isBlank()){
            addShiRyoCar(shiryos,univCode)
        }else{
            // Any message appears in a dialog that cannot be cancelled, with one OK button that
            // only closes it.
            AlertDialog.Builder(context)
                .setTitle("確認")
                .setMessage(error)
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ -> }.create().show()
        }
    }

    /**
     * カートに商品追加
     */
    private fun addShiRyoCar(shiryos:Shiryos,univCode: String) {
        // Builds univCode,shiryoCode pairs joined by underscores, with none after the last pair:
        // codes A and B for univ U give U,A_U,B. The pairs use shiryos.univCode, while the request
        // also receives the univCode argument.
        val shiryoList = shiryos.shiryoList
        if (shiryoList.isNotEmpty()) {
            var dataItem = ""
            for (index in shiryoList.indices) {
                dataItem += if (index != shiryoList.size - 1) {
                    shiryos.univCode+","+shiryoList[index].shiryoCode+ "_"
                } else {
                    shiryos.univCode+","+shiryoList[index].shiryoCode
                }
            }
            DaigakuSendShiryou(respAddShiryoCar,null, dataItem,univCode).execute()
        }
    }

    fun checkAddShiRyoResult(status:String,univCode: String) {
        // SNS連携ユーザー以外の場合のみ
        if (status.equals("0") && appContext().snsProviderId.isNullOrBlank()) {
            refreshManabiShiRyoList(univCode)
        }
    }

    // cookie
    private fun refreshManabiShiRyoList(univCode: String) {
        // Logs in again with the stored id and password; handleSuccess then copies from the cookie
        // store of that login response.
        val id = appStorage().getLoginId()
        val pass = appStorage().loadPassword()
        val newCallback = object : RequestCallback {
            override fun response(base: BaseRequest) {
                if (base.success) {
                    handleSuccess(base as RequestLogin,univCode)
                } else {
                    handleFailed(base as RequestLogin)
                }
            }
        }
        RequestLogin(newCallback, id, pass, null).execute()
    }

    fun handleSuccess(req: RequestLogin,univCode: String) {
        // Copies one cookie from the login response into the WebView CookieManager, each with path
        // / on a fixed domain. It takes the sg list for codes that isUnivCdSenmon accepts and the
        // regular list otherwise.
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)// cookieを受け入れる
        //ログイン取得された情報を利用し、現在画面にもcookieを設定する
        val list = req.cookieHandler.cookieStore
        for (cookie in list) {
            if (!isUnivCdSenmon(univCode)) {
                if (cookie.name == "manabi-shiryolist") {
                    cookieManager
                        .setCookie(
                            "vendor.example", cookie.name +
                                    "=" + cookie.value +
                                    "; domain=" + "vendor.example" +
                                    "; path=" + "/"
                        )
                }
            } else {
                if (cookie.name == "manabi-sg-shiryolist") {
                    cookieManager
                        .setCookie(
                            "vendor.example", cookie.name +
                                    "=" + cookie.value +
                                    "; domain=" + "vendor.example" +
                                    "; path=" + "/"
                        )
                }
            }
        }
        // Flushes so the cookie is stored before the cart page opens.
        cookieManager.flush()

        // カート画面へ遷移
        Common.openManabiIn("shiryo/gutapp/s/crt/cartContents.do",context)
    }

    fun handleFailed(req: RequestLogin) {
        //ログイン失敗
    }

}
