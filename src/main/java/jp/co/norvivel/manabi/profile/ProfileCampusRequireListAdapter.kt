/*
 * Shows one card for each open-campus reservation and lets the user open the event page or change
 * their attendance. Each bind resets the recycled card, chooses its status text, button and
 * background from joinFlg, and formats the schedule with the date and time helpers below. Tapping
 * the modify row opens ProfileOpencampusStatusUpdateDialog with that entry. When the dialog
 * reports an update, the adapter does not change its own list; it asks RefreshUpdateListListener
 * to reload.
 */
package jp.co.norvivel.manabi.profile

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import androidx.recyclerview.widget.RecyclerView

import com.orhanobut.logger.Logger

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.calendar.model.EventOcEntryHistListItem
import jp.co.norvivel.manabi.profile.model.EventReserveHistMngUpdateParams

class ProfileCampusRequireListAdapter(
    private var list: List<EventOcEntryHistListItem>,
    val context: Context,
    val lastModified: String = "",
    listener: RefreshUpdateListListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Kept nullable so onUpdateListener can call it with ?. and skip the call when it is null.
     */
    private var refreshListener: RefreshUpdateListListener? = listener
    var v : ViewGroup? = null
    var updateResponseCode = ""

    /**
     * The dialog's parameters are ignored here; any reported update only triggers a full reload
     * through refreshListener.
     */
    private val onUpdateListener = object : ProfileOpencampusStatusUpdateDialog.UpdateListListener {
        override fun updateOpenCampusJoinFlg(inputParam: EventReserveHistMngUpdateParams) {
            refreshListener?.refreshOpenCampusList()
        }
    }

    /**
     * The code is set to "-1" first, then replaced by the response's code even when success is
     * false, so callers must check the code as well as the logged failure.
     */
    val respOpenCampusJoinFlagUpdate = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // レスポンスを初期化
            updateResponseCode = "-1"
            if (!base.success) {
                Logger.e("opencampus history joinFlg update failed")
            }

            updateResponseCode = (base as OpenCampusJoinFlagUpdate).responseCode
        }
    }

    interface RefreshUpdateListListener {
        fun refreshOpenCampusList()
    }

    /**
     * ViewHolder生成
     * @parent RecyclerViewの親
     * @viewType RecyclerViewで複数のViewTypeを同時に持つ場合TypeID
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view is inflated with its parent but not attached, which RecyclerView requires; the
        // parent supplies the layout params.
        var view = LayoutInflater.from(context).inflate(R.layout.profile_opencampus_require_list_item, parent ,false)
        return EventOcEntryHistListItemListHolder(view).apply {
            // The layout's original background is saved in the tag so bind can restore it, because
            // ended items replace it with a gray color.
            ll_opencampus_required_group.tag = ll_opencampus_required_group.background
        }
    }

    /**
     * ViewHolderバインド用
     * @holder ViewHolder本体
     * @position　スクロール中の位置index
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when {
            holder is EventOcEntryHistListItemListHolder -> {
                val listData = list[position]
                setUnivItemText(holder, listData)
            }
        }
    }

    private fun setUnivItemText(listHolder: EventOcEntryHistListItemListHolder, item: EventOcEntryHistListItem) {
        //予約番号設定
        listHolder.tv_require_no.text = item.entryNo

        // Visibility and background are reset before the branches, because a recycled holder may
        // still hold the hidden or gray state of an ended item.
        listHolder.tv_require_status.visibility = View.VISIBLE
        listHolder.rl_opencampus_required_modify_group.visibility = View.VISIBLE
        listHolder.ll_opencampus_required_group.background = listHolder.ll_opencampus_required_group.tag as? Drawable
        // "0" means the user chose not to attend and gets a restore button, "-1" means the event
        // ended and has no button, and any other value is treated as attending.
        if (item.joinFlg == "0") {
            listHolder.tv_require_status.text = "参加しない"
            listHolder.tv_opencampus_required_modify.text = "参加予定の日程に戻す"
            listHolder.tv_opencampus_required_modify.setTextColor(Color.parseColor("#009DFF"))
            listHolder.iv_opencampus_required_modify.setBackgroundResource(R.drawable.baseline_check_24)
        } else if (item.joinFlg == "-1") {
            listHolder.tv_require_status.text = "終了"
            listHolder.rl_opencampus_required_modify_group.visibility = View.GONE //アイコンを非表示
            listHolder.ll_opencampus_required_group.setBackgroundResource(R.color.lightGrayColor) //イベントのフレームの背景色的なの
        } else {
            listHolder.tv_require_status.visibility=View.INVISIBLE
            listHolder.tv_opencampus_required_modify.text = "参加しない"
            listHolder.tv_opencampus_required_modify.setTextColor(Color.parseColor("#333333"))
            listHolder.iv_opencampus_required_modify.setBackgroundResource(R.drawable.baseline_clear_24)
        }

        // The listener is replaced on every bind, so it always captures the item now shown;
        // lastModified is shared by all rows.
        listHolder.rl_opencampus_required_modify_group.setOnClickListener {
            val instance = EventReserveHistMngUpdateParams().apply {
                    entryNo = item.entryNo
                    joinFlg = item.joinFlg
                    updateDate = lastModified
            }
            showOpenCampusStatusUpdateDialog(instance)
        }

        // Only the brackets get spans (black, 56px); the university name keeps the TextView's own
        // style. For a name X the string is "[X]", with spans on index 0 and length-1.
        val univIconString = "[" + item.univName + "]"
        val sp = SpannableString(univIconString)
        // [の色
        sp.setSpan(ForegroundColorSpan(Color.BLACK), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ]の色
        sp.setSpan(ForegroundColorSpan(Color.BLACK), univIconString.length - 1, univIconString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // [の文字サイズの指定
        sp.setSpan(AbsoluteSizeSpan(56), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // ]の文字サイズの指定
        sp.setSpan(AbsoluteSizeSpan(56), univIconString.length - 1, univIconString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        listHolder.tv_opencampus_univ_name.text = sp
        // The paint flags are set to the underline flag so the name looks like a link.
        listHolder.tv_opencampus_univ_name?.paint?.flags = Paint.UNDERLINE_TEXT_FLAG

        listHolder.tv_opencampus_univ_name.setOnClickListener {
            onClickGoToUniv(item.eventURL)
        }

        //イベント名設定
        listHolder.tv_opencampus_event.text = item.eventName
        listHolder.tv_opencampus_required_datetime.text = setOpenCampusDate(item)
    }

    /**
     * 大学リンク選択時の処理
     */
    private fun onClickGoToUniv(url: String) {
        Common.openURL(url, context)
    }

    /**
     * リスト個数の返却
     */
    override fun getItemCount(): Int = list.size

    /**
     * RecyclerView の item にそれぞれ違う viewType でタイプを指定
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * OpenCampusのフラグを確認して日程を返す
     */
    private fun setOpenCampusDate(item: EventOcEntryHistListItem) :String {
        // The flags are checked in order, so an item with everyDateFlg "1" shows year-round even
        // if other flags are set. With dates but no time, only the date or date range is shown.
        if (item.everyDateFlg == "1") {
            //通年開催
            return "通年開催"
        } else if (item.everyTimeFlg == "1") {
            //常時視聴可
            return "常時視聴可"
        } else if (item.tbdDateFlg == "1") {
            //開催日未定
            return "開催日未定"
        } else if (item.tbdTimeFlg == "1") {
            //時間未定
            if (item.openStartDate == item.openEndDate) {
                return formatDisplayDate(item.openStartDate)
            } else {
                return formatDisplayDate(item.openStartDate) + "～" + formatDisplayDate(item.openEndDate)
            }

        } else {
            //日時あり
            if (item.openStartDate == item.openEndDate) {
                // A single-day event gives "yyyy年MM月dd日(曜) 09:30～17:00" for times "0930" and
                // "1700".
                return formatDisplayDate(item.openStartDate) + " " + formatDisplayTime(item.openTimeStart) + "～" + formatDisplayTime(item.openTimeEnd)
            } else {
                return formatDisplayDate(item.openStartDate) + "～" + formatDisplayDate(item.openEndDate) + " " + formatDisplayTime(item.openTimeStart) + "～" + formatDisplayTime(item.openTimeEnd)
            }
        }
    }

    private fun showOpenCampusStatusUpdateDialog(inputParam: EventReserveHistMngUpdateParams) {
        val mailRegistDialog = ProfileOpencampusStatusUpdateDialog(inputParam, onUpdateListener, context, R.style.InfoDialogBackground)
        // show() is called before the window attributes are read, and the width and height are
        // then set to MATCH_PARENT so the dialog fills the screen.
        mailRegistDialog.show()
        val window: Window? = mailRegistDialog.window
        var lp: WindowManager.LayoutParams? = window?.getAttributes()
        lp?.width = WindowManager.LayoutParams.MATCH_PARENT
        lp?.height = WindowManager.LayoutParams.MATCH_PARENT
        window?.setAttributes(lp)
    }

    private fun formatDisplayDate(dateStr : String) :String{
        var formattedDate = ""
        // Only an 8-character yyyyMMdd string is formatted; blank or wrongly sized input gives an
        // empty string, so that part of the schedule is simply left out.
        if(dateStr.isBlank() || dateStr.length != 8){
            return formattedDate
        }
        //曜日
        var arrayOfWeek :Array<String> = arrayOf("日","月","火","水","木","金","土")
        //文字列を日付に整形
        val date: Date = SimpleDateFormat("yyyyMMdd",Locale.JAPAN).parse(dateStr)
        //曜日を設定
        val cal = Calendar.getInstance().apply {
            time = date
        }
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 indexes the
        // array, which starts with 日.
        val week = cal.get(Calendar.DAY_OF_WEEK) - 1
        val dayOfWeek = arrayOfWeek[ if(week < 0) 0 else week]
        //表示文字列に整形
        var yyyyMMddStr = dateStr
        // The digits come from the input string, not the parsed date, so zero padding is kept, as
        // in "yyyy年MM月dd日(曜)".
        formattedDate = yyyyMMddStr.substring(0,4) + "年" + yyyyMMddStr.substring(4,6) + "月" + yyyyMMddStr.substring(6,8) + "日(" + dayOfWeek + ")"

        return formattedDate
    }
}

/**
 * HHmmをHH:mm表記に変更
 */
fun formatDisplayTime(time:String) : String {
    var formattedTime = ""
    // Only a 4-character string is reformatted; "0930" becomes "09:30", and anything else gives an
    // empty string.
    if(time.isBlank() || time.length != 4){
        return formattedTime
    }

    // フォーマット
    formattedTime = time.substring(0,2) + ":" + time.substring(2,4)
    return formattedTime
}
