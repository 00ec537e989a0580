/*
 * Binds a two-level list of genres and their flashcards to an expandable list, showing each card's
 * study progress, a recommendation badge and a favorite toggle. Row views are recycled and their
 * subviews are cached in view holders stored in each view's tag. Favorites are held in
 * favorateList, which is filled by a background fetch at construction and after every successful
 * add or delete. Tapping a card's favorite area opens a confirmation dialog; on OK the icon flips
 * at once and a background post or delete runs. When that call succeeds, the list is fetched again
 * and the whole list is invalidated so every row redraws. Any network failure shows one shared
 * error dialog on the UI thread.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.AsyncTask
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import aws.model.ExecuteResult
import aws.model.FlashcardFavoriteItem
import aws.model.FlashcardLog
import aws.model.ResFlashcardFavoriteList

import com.google.android.material.internal.ContextUtils
import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.awsClient
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.ankicard.favoriteIconList
import jp.co.norvivel.manabi.ankicard.favoriteTitleList
import jp.co.norvivel.manabi.ankicard.isFastClick
import jp.co.norvivel.manabi.ankicard.model.Card
import jp.co.norvivel.manabi.ankicard.model.Genre
import jp.co.norvivel.manabi.ankicard.model.KamokuItem

/**
 * childs is indexed in parallel with groups: childs[i] holds the cards of groups[i], and both are
 * read by position in every bind, so their sizes must match. flashcardLogList supplies progress,
 * grKai2 is the value looked for in each card's recommend field, and a non-empty kyoukaId turns on
 * the favorite feature.
 */
class ExpandableListViewAdapter(
    private val context: Context,
    private val groups: List<Genre>,
    private val childs: List<List<Card>>,
    private val grKai2: String,
    private val flashcardLogList: List<FlashcardLog>,
    private val kamokuItem: KamokuItem,
    private val kyoukaId: String
) : BaseExpandableListAdapter() {
    /**
     * Current favorites for this user, replaced wholesale (never merged) each time
     * getFlashCardFavorite completes; checkFavoriteSelected reads it during binding.
     */
    private var favorateList: MutableList<FlashcardFavoriteItem> = ArrayList()
    /**
     * Holds the most recent save or delete task, overwritten by each new one; the fetch task is
     * not stored here.
     */
    private var task: AsyncTask<Void?, Void?, ExecuteResult?>? = null

    init {
        // Favorites are loaded only when kyoukaId is non-empty, which is the same condition
        // getChildView uses to show the favorite icon.
        if (kyoukaId != "") {
            getFlashCardFavorite()
        }
    }

    /**
     * Returns the Genre at the given position.
     */
    override fun getGroup(groupPosition: Int): Any? {
        return if (groups != null) {
            groups[groupPosition]
        } else null
    }

    /**
     * Returns the Card at the given position inside the group's list.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return if (childs != null && childs[groupPosition] != null) {
            childs[groupPosition][childPosition]
        } else null
    }

    /**
     * Ids are simply positions, so a child id is unique only within its own group.
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Fills a genre header row, reusing convertView when the list supplies one.
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        var view = convertView
        var viewHolder: GroupViewHolder?

        //テキストの表示
        if(view == null) {
            // New view: inflate the header layout and cache its subviews in a holder on the tag,
            // so recycled views skip the lookups.
            viewHolder = GroupViewHolder()
            val lf = LayoutInflater.from(parent.context);
            view = lf.inflate(
                R.layout.ankicard_bunya_parent_item,
                parent,
                false
            );

            viewHolder!!.tv_parent_text =  view!!.findViewById<View>(R.id.tv_parent_text) as TextView;
            viewHolder!!.iv_parent_image = view!!.findViewById<View>(R.id.iv_parent_image) as ImageView;
            view!!.tag = viewHolder
        } else {
            // Recycled view: the tag was set to a GroupViewHolder when the view was first
            // inflated.
            viewHolder = view.tag as GroupViewHolder
        }
        val parentText = viewHolder!!.tv_parent_text
        if (parentText != null) {
            val group = groups[groupPosition]
            val groupTitle = group.title
            parentText.text = groupTitle
        }

        //アイコンの表示
        val parentImage = viewHolder!!.iv_parent_image
        if (parentImage != null) {
            // Every header gets the same pen icon; only the text color changes per group.
            parentImage.setBackgroundResource(R.drawable.ankicard_pen)
        } //開閉に応じた文字色の表示
        // The title is blue while the group is expanded and dark gray while it is collapsed; both
        // branches must set a color because recycled views keep the previous one.
        if (isExpanded) {
            val parentText2 = viewHolder!!.tv_parent_text
            parentText2?.setTextColor(Color.parseColor("#1693eb"))
        } else {
            val parentText2 = viewHolder!!.tv_parent_text
            parentText2?.setTextColor(Color.parseColor("#454545"))
        }
        return view!!
    }



    // getChildView メソッドの実装
    @SuppressLint("SetTextI18n")
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        // Fills one card row: progress bar and percentage, shortened title, recommendation badge
        // and favorite toggle.
        var view = convertView
        var viewHolder: ChildViewHolder?

        //チャイルドテキストの表示
        if(view == null){
            // New view: inflate the child layout and cache all seven subviews in a ChildViewHolder
            // on the tag.
            viewHolder = ChildViewHolder()
            val lf = LayoutInflater.from(parent.context);
            view = lf.inflate(
                R.layout.ankicard_bunya_child_item,
                parent,
                false
            );
            viewHolder!!.tv_child_text = view!!.findViewById(R.id.tv_child_text) as TextView;
            viewHolder!!.iv_osusume_image = view!!.findViewById(R.id.iv_osusume_image) as ImageView;
            viewHolder!!.tv_reulst_rate = view!!.findViewById(R.id.tv_reulst_rate) as TextView;
            viewHolder!!.fl_progressbar_group = view!!.findViewById(R.id.fl_progressbar_group) as FrameLayout;
            viewHolder!!.fl_progressbar = view!!.findViewById(R.id.fl_progressbar) as FrameLayout;

            viewHolder!!.iv_favorate_image = view!!.findViewById(R.id.iv_favorate_image) as ImageView;

            viewHolder!!.fl_delImage_group = view!!.findViewById(R.id.fl_delImage_group) as FrameLayout;
            view!!.tag = viewHolder
        } else {
            viewHolder = view.tag as ChildViewHolder
        }

        //プログレス表示
        var progress: Int = 0
        // Linear scan over the logs for the first entry whose genre and card ids both match this
        // row; a missing entry or null progress leaves progress at 0.
        for (flashcardLog in flashcardLogList) {
            if (flashcardLog.card.genreCd == groups[groupPosition].id && flashcardLog.card.cardId == childs[groupPosition][childPosition].id) {
                progress = flashcardLog.card.progress ?: 0
                break
            }
        }
        // Progress is a whole percentage, so 45 becomes 0.45 here.
        var per: Double = progress.toDouble() / 100

        // With zero progress the rate text and bar are set to GONE; every branch sets visibility
        // because a recycled row may still show another card's bar.
        if (progress != 0) {
            viewHolder!!.tv_reulst_rate?.visibility = VISIBLE
            viewHolder!!.fl_progressbar_group?.visibility = VISIBLE
            viewHolder!!.tv_reulst_rate?.text = "$progress%"
            // Bar width comes from the container's layout width in pixels: for a width of 200 and
            // progress 45, 200 × 0.45 = 90, minus 8 gives an 82-pixel bar. A non-fixed width such
            // as MATCH_PARENT (-1) makes the product negative, and it clamps to 0.
            var allWidth: Int = viewHolder!!.fl_progressbar_group?.layoutParams?.width ?: 0
            var progressWidth = allWidth * per

            val progressParams = viewHolder!!.fl_progressbar?.layoutParams
            // Clamping keeps small values non-negative: progress 3 on a 200-pixel container gives
            // 6 − 8 = −2, which becomes 0.
            progressParams?.width = (progressWidth.toInt()-8).coerceAtLeast(0)
            // A complete card (100%) gets the red tint and red text; anything lower uses the
            // accent tint and blue text.
            if(progress == 100){
                viewHolder!!.fl_progressbar?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.redColor)
                viewHolder!!.tv_reulst_rate?.setTextColor(Color.parseColor("#FF0000"))
            } else {
                viewHolder!!.fl_progressbar?.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorAccent)
                viewHolder!!.tv_reulst_rate?.setTextColor(Color.parseColor("#079DDC"))
            }
        } else {
            viewHolder!!.tv_reulst_rate?.visibility = GONE
            viewHolder!!.fl_progressbar_group?.visibility = GONE
        }


        // Titles longer than 8 characters keep their first 8 and get "･･･" appended, so a
        // 10-character title shows as 8 characters plus the mark.
        var title = childs[groupPosition][childPosition].title
        if (title.length > 8) {
            title = title.substring(0, 8)
            title += "･･･"
        }
        val childText = viewHolder!!.tv_child_text
        if (childText != null) {
            childText.text = title
        }

        val recommend = childs[groupPosition][childPosition].recommend
        // The badge shows only when recommend is non-null, non-empty and contains grKai2;
        // otherwise it is hidden with GONE.
        if (recommend != null && recommend.isNotEmpty() && recommend.contains(grKai2)) {
            val kiditaisaku = viewHolder!!.iv_osusume_image
            kiditaisaku?.visibility = VISIBLE
        } else {
            val kiditaisaku = viewHolder!!.iv_osusume_image
            kiditaisaku?.visibility = GONE
        }

        // With kyoukaId empty, the favorite icon is INVISIBLE rather than GONE, so it keeps its
        // space in the row.
        if(kyoukaId != ""){
            viewHolder!!.iv_favorate_image?.visibility  = VISIBLE
            // favoriteIconList[1] is the icon for a favorited card and [0] for one that is not;
            // the dialogs use the same indexes after OK.
            if (checkFavoriteSelected(groupPosition,childPosition)){
                viewHolder!!.iv_favorate_image?.setBackgroundResource(favoriteIconList[1])
            } else {
                viewHolder!!.iv_favorate_image?.setBackgroundResource(favoriteIconList[0])
            }

            // The listener is replaced on each bind, so a recycled row always acts on the
            // positions it was last bound to. The current state is checked again at tap time to
            // choose between delete and add.
            viewHolder!!.fl_delImage_group?.setOnClickListener {
                // The toggle runs only when isFastClick() returns true.
                if (isFastClick()) {
                    if (checkFavoriteSelected(groupPosition,childPosition)) {
                        deleteFavorite(viewHolder!!,groupPosition,childPosition)
                    } else {
                        addFavorite(viewHolder!!,groupPosition,childPosition)
                    }
                }
            }
        } else {
            viewHolder!!.iv_favorate_image?.visibility = INVISIBLE
        }

        return view!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * Number of genre headers.
     */
    override fun getGroupCount(): Int {
        return groups?.size ?: 0
    }

    /**
     * Number of cards in the given genre.
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        return if (childs != null && childs[groupPosition] != null) {
            childs[groupPosition].size
        } else {
            0
        }
    }



    /**
     * Cached header subviews, stored in the header view's tag.
     */
    class GroupViewHolder{
        //ParentViewのViewHolder
        var tv_parent_text: TextView? = null
        var iv_parent_image: ImageView? = null
    }

    /**
     * Cached card-row subviews, stored in the row's tag; each field stays null until getChildView
     * fills it.
     */
    class ChildViewHolder{
        //ChildViewのViewHolder
        var tv_child_text: TextView? = null
        var iv_osusume_image: ImageView? = null
        var tv_reulst_rate: TextView? = null
        var fl_progressbar_group: FrameLayout? = null
        var fl_progressbar: FrameLayout? = null
        var iv_favorate_image : ImageView? = null
        var fl_delImage_group : FrameLayout? = null
    }

    // リスト追加
    private fun addFavorite(viewHolder: ChildViewHolder,groupPosition: Int,childPosition: Int) {
        // The analytics event fires when the dialog opens, before the user confirms, so cancelled
        // adds are counted too.
        GA.event(
            "flashcard_fav_in",
            mapOf(
                "kyouka" to kyoukaId,
                "kamoku" to kamokuItem.id)
        )
        // Dialog text is the kamoku, genre and card titles joined with ideographic spaces
        // (U+3000).
        var message = kamokuItem.title + "\u3000" + groups[groupPosition].title + "\u3000" + childs[groupPosition][childPosition].title

        val builder = AlertDialog.Builder(context)
        builder.setTitle( favoriteTitleList[0] )
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                "OK"
            ) { dialog, which ->
                var saveFavorite = FlashcardFavoriteItem()
                // The item sent to the server identifies the card by kyouka, kamoku, genre code
                // and card id.
                saveFavorite.kyouka = kyoukaId
                saveFavorite.kamoku = kamokuItem!!.id
                saveFavorite.genreCd = groups[groupPosition].id
                saveFavorite.cardId = childs[groupPosition][childPosition].id
                saveFlashCardFavorite(saveFavorite)
                // The icon flips as soon as OK is pressed, before the server answers; the refetch
                // after success then redraws every row from server data.
                viewHolder.iv_favorate_image?.setBackgroundResource(favoriteIconList[1])
            }
            .setNegativeButton("キャンセル") {dialog, which ->

            }
            .create()
            .show()
    }

    // お気に入り登録済みか判別
    private fun checkFavoriteSelected(groupPosition: Int,childPosition: Int):Boolean{
        // Matches on genre code and card id only; kyouka and kamoku are not compared.
        var ret = favorateList.filter {
            it.genreCd == groups[groupPosition].id && it.cardId == childs[groupPosition][childPosition].id
        }
        return ret.isNotEmpty()
    }

    // リスト削除
    private fun deleteFavorite (viewHolder: ChildViewHolder,groupPosition: Int,childPosition: Int){
        // As with adding, the delete event fires when the dialog opens, whether or not the user
        // confirms.
        GA.event(
            "flashcard_fav_delete",
            mapOf(
                "kyouka" to kyoukaId,
                "kamoku" to kamokuItem.id)
        )
        var message = kamokuItem.title + "\u3000" + groups[groupPosition].title  + "\u3000" + childs[groupPosition][childPosition].title
        val builder = AlertDialog.Builder(context)
        // favoriteTitleList[1] titles the removal dialog and [0] the add dialog.
        builder.setTitle(favoriteTitleList[1])
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(
                "OK"
            ) { dialog, which ->
                var saveFavorite = FlashcardFavoriteItem()
                saveFavorite.kyouka = kyoukaId
                saveFavorite.kamoku = kamokuItem!!.id
                saveFavorite.genreCd = groups[groupPosition].id
                saveFavorite.cardId = childs[groupPosition][childPosition].id
                deleteFlashCardFavorite(saveFavorite)
                // The icon switches to the non-favorite state right away; the later refetch
                // settles the shown state.
                viewHolder.iv_favorate_image?.setBackgroundResource(favoriteIconList[0])
            }
            .setNegativeButton("キャンセル") {dialog, which ->

            }
            .create()
            .show()
    }

//  リストの読み込み
    fun getTask(): AsyncTask<Void?, Void?, ExecuteResult?>? {
        // Exposes the latest save or delete task so outside code can inspect or replace it.
        return task
    }

    fun setTask(task: AsyncTask<Void?, Void?, ExecuteResult?>?) {
        this.task = task
    }

    /**
     * Posts one favorite in the background, identifying the user by the stored UUID and SNS login
     * user id.
     */
    private fun saveFlashCardFavorite(saveFavorite: FlashcardFavoriteItem) {
        Logger.d("save falshcard favorite start")
        task = object : AsyncTask<Void?, Void?, ExecuteResult?>() {
            override fun doInBackground(vararg params: Void?): ExecuteResult? {
                try {
                    val result: ExecuteResult?
                    val userid = appStorage().getSnsLoginInfo().userid
                    result = awsClient().flashcardFavoritePost(
                        saveFavorite,
                        appStorage().getUUID(),
                        userid
                    )
                    return result
                } catch (th: Throwable) {
                    Logger.e(th, "save falshcard favorite error")
                }
                // Reached only when the call threw: the error dialog is queued from the worker
                // thread through runOnUiThread, and the null result then reaches onPostExecute.
                netError()
                return null
            }

            override fun onPostExecute(result: ExecuteResult?) {
                Logger.d("save falshcard favorit done")
                super.onPostExecute(result)
                // A null result or any status other than "SUCCESS" shows the error dialog; only
                // success triggers a refetch of the favorites.
                if (result == null || result.status != "SUCCESS") {
                    netError()
                }else{
                    getFlashCardFavorite()
                }
            }
        }
        task!!.execute()
    }


    /**
     * Removes one favorite using the same user identifiers; the flow matches saveFlashCardFavorite
     * with the delete call in place of the post.
     */
    private fun deleteFlashCardFavorite(favoriteItem: FlashcardFavoriteItem) {
        Logger.d("delete falshcard favorite start")
        task = object : AsyncTask<Void?, Void?, ExecuteResult?>() {
            override fun doInBackground(vararg params: Void?): ExecuteResult? {
                try {
                    val result: ExecuteResult?
                    val userid = appStorage().getSnsLoginInfo().userid
                    result = awsClient().flashcardFavoriteDelete(favoriteItem,appStorage().getUUID(),userid)
                    return result
                } catch (th: Throwable) {
                    Logger.e(th, "delete falshcard favorite error")
                }
                this@ExpandableListViewAdapter.netError()
                return null
            }

            override fun onPostExecute(result: ExecuteResult?) {
                Logger.d("delete falshcard favorit done")
                super.onPostExecute(result)
                if (result == null || result.status != "SUCCESS") {
                    this@ExpandableListViewAdapter.netError()
                }else{
                    getFlashCardFavorite()
                }
            }
        }
        (task as AsyncTask<Void?, Void?, ExecuteResult?>).execute()
    }

    /**
     * Loads the user's full favorite list in the background. On completion it rebuilds
     * favorateList and invalidates the adapter so the icons match the server.
     */
    internal fun getFlashCardFavorite() {
        Logger.d("get falshcard favorite start")
        object : AsyncTask<Void?, Void?, ResFlashcardFavoriteList?>() {
            override fun doInBackground(vararg voidArr: Void?): ResFlashcardFavoriteList? {
                try {
                    val flashcardFavoriteList : ResFlashcardFavoriteList
                    val userid = appStorage().getSnsLoginInfo().userid
                    flashcardFavoriteList = awsClient().flashcardFavoriteGet(appStorage().getUUID(),userid)
                    return flashcardFavoriteList
                } catch (th: Throwable) {
                    Logger.e(th, "get falshcard favorite error")
                }
                this@ExpandableListViewAdapter.netError()
                return null
            }

            override fun onPostExecute(result: ResFlashcardFavoriteList?) {
                Logger.d("get falshcard favorit done")
                super.onPostExecute(result)
                // The list is emptied before the result is checked, so a failed or empty fetch
                // leaves no card marked as favorite.
                favorateList = ArrayList()
                if (result != null && result.result != null) {
                    favorateList.addAll(result.result!!)
                }
                // Invalidating, not only notifying a change, makes the list rebind every visible
                // row, which also refreshes the click listeners.
                notifyDataSetInvalidated()
            }
        }.execute()
    }

    /**
     * Shows the network error dialog. It can be called from background threads, so the work goes
     * through the Activity's UI thread; if no Activity can be found from the context, nothing is
     * shown.
     */
    internal fun netError() {
        ContextUtils.getActivity(context)?.runOnUiThread {
            val builder = AlertDialog.Builder(context)
            builder.setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton(
                    "OK"
                ) { dialog, which ->
                }
                .create()
                .show()
        }
    }
}
