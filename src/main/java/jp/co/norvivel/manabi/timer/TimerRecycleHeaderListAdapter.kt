/*
 * Turns a sectioned list of study-time records into rows: header rows show a date as month/day
 * plus the text from getWeekOfDay, and item rows show a kyouka name and background, the study time
 * split into hours and minutes, a kamoku and bunya label, and an understanding icon. convert reads
 * the kyouka master from appStorage() on every bind and resolves the record's ids against it in a
 * fixed order. The kyouka comes first because its kamoku list supplies both the kamoku name and
 * the pool of bunya entries used later. getKyoukaColor maps a kyouka id to a background drawable.
 */
package jp.co.norvivel.manabi.timer

import android.graphics.Typeface
import android.view.View

import aws.model.TimerBunyaItem
import aws.model.TimerKamokuItem
import aws.model.TimerKyoukaItem

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.R

class TimerRecycleHeaderListAdapter(layoutResId: Int, sectionHeadResId: Int,
                                    list: MutableList<TimerStudyItemSection>, kyoukaList: List<TimerKyoukaItem>) : BaseSectionQuickAdapter<TimerStudyItemSection, BaseViewHolder>(layoutResId, sectionHeadResId, list) {

    // 1科目の表示文字数
    val studyContentCount = 16

    private var mHeaderView: View? = null
    private var list = list
    private var kyoukaList = kyoukaList

    override fun convertHead(helper: BaseViewHolder, item: TimerStudyItemSection) {

        // The header is parsed as yyyy-MM-dd by getDateFromatStr, so it must be in that format.
        val curDate: String = item.header
        // 月/日取得
        val shortDate: String = getDateFromatStr(curDate)
        // 曜日取得
        val weekStr: String = getWeekOfDay(curDate)

        // The font is loaded from assets again on every header bind.
        val fontTypeFace = Typeface.createFromAsset(mContext.assets, "fonts/Oswald-Medium.ttf");
        helper.setTypeface(R.id.timer_list_item_header, fontTypeFace)
        helper.setText(R.id.timer_list_item_header, shortDate + " (" + weekStr + ")")

    }

    override fun convert(helper: BaseViewHolder, item: TimerStudyItemSection) {

        val data = item.t
        val mApp = appStorage()
        // 教科マスタを取得
        val kyoukaList: List<TimerKyoukaItem> = mApp.getKyoukaList()
        // 取得した教科idから教科を取得
        val kyouka: List<TimerKyoukaItem> = kyoukaList.filter { it.id == data.kyouka }
        var kamokuList: List<TimerKamokuItem>? = null
        val bunyaList = ArrayList<TimerBunyaItem>()

        if(!kyouka.isEmpty()){
            helper.setText(R.id.tv_history_kyouka, kyouka[0].text)

            // 教科ごとの色を設定
            val kyoukaId: String = kyouka[0].id
            // Blank ids and ids unknown to getKyoukaColor both end up as -1, which means no
            // background is set.
            val iconId: Int
            if (kyoukaId.isNotBlank()) {
                iconId = getKyoukaColor(kyoukaId)
            }
            else {
                iconId = -1
            }
            if(iconId != -1) {
                helper.setBackgroundRes(R.id.fl_history_kyouka,iconId)
            }

            // 科目リスト取得
            kamokuList = kyouka[0].kamoku
        }

        // 時間(時間 and 分)を格納
        val hour: Int = data.studyTime.toInt()/60
        val minute: Int = data.studyTime.toInt()%60
        val fontTypeFace = Typeface.createFromAsset(mContext.assets, "fonts/Oswald-Medium.ttf");
        helper.setText(R.id.tv_hours, hour.toString());
        helper.setTypeface(R.id.tv_hours, fontTypeFace)
        helper.setText(R.id.tv_minutes, minute.toString());
        helper.setTypeface(R.id.tv_minutes, fontTypeFace)

        // 科目があれば取得
        val kamoku: String? = data.kamoku
        var kamokuText = ""
        // The kamoku name can only be resolved when the kyouka was found, because kamokuList comes
        // from it.
        if(!kamoku.isNullOrBlank() && kamokuList != null){
            // 取得した科目idからマスタを取得
            val k: List<TimerKamokuItem> = kamokuList.filter { it.id == kamoku }
            if(!k.isNullOrEmpty()) {
                kamokuText = k[0].text
            }
        }

        // 分野リスト作成
        if (kamokuList != null)
        // Bunya entries are gathered from every kamoku of the kyouka, not just the selected one,
        // so bunya ids are matched across the whole kyouka.
        for (kamoku in kamokuList)
        {
            val bunya = kamoku.bunya
            bunyaList.addAll(bunya)
        }

        // 中身(分野)を取得
        val bunya: String? = data.bunya
        val bunyaTextList = ArrayList<String>()
        if (!bunya.isNullOrBlank()){
            // Ids without a match in bunyaList are skipped, e.g. "a,b" where only b is known
            // yields just b's text.
            val bunyaIdList = bunya.split(",")
            for (bunyaId in bunyaIdList) {
                val bunya = bunyaList.filter { it.id == bunyaId }
                if (bunya.isNotEmpty()) {
                    val bunyaText: String = bunya[0].text
                    bunyaTextList.add(bunyaText)
                }
            }
        }

        var bunyaText = ""
        if (bunyaTextList.isNotEmpty()) {
            bunyaText = bunyaTextList.joinToString("/")
        }

        // 文字数カウント
        var overCount = kamokuText.length + bunyaText.length - studyContentCount
        if (overCount > 0 && bunyaText.isNotEmpty()){
            bunyaText = bunyaText.substring(0,(bunyaText.length - overCount).coerceAtLeast(0))
            bunyaText += "･･･"
        }

        // 分野連結
        val setText: String = if(bunyaText.isNotBlank()) kamokuText + "[" + bunyaText + "]" else kamokuText

        helper.setText(R.id.tv_study_content, setText)

        // 理解度
        val understand: String? = data.confident
        // Only "1", "2" and "3" show one of the three icon groups; a blank value or any other
        // value hides the whole group.
        if(!understand.isNullOrBlank()){
            helper.setVisible(R.id.fl_understand_group, true)
            when(understand){
                "1" -> {
                    helper.setVisible(R.id.rl_very_satisfied_group, true)
                    helper.setVisible(R.id.rl_satisfied_group, false)
                    helper.setVisible(R.id.rl_dissatisfied_group, false)
                }
                "2" -> {
                    helper.setVisible(R.id.rl_satisfied_group, true)
                    helper.setVisible(R.id.rl_very_satisfied_group, false)
                    helper.setVisible(R.id.rl_dissatisfied_group, false)
                }
                "3" -> {
                    helper.setVisible(R.id.rl_satisfied_group, false)
                    helper.setVisible(R.id.rl_very_satisfied_group, false)
                    helper.setVisible(R.id.rl_dissatisfied_group, true)
                }
                else -> {
                    helper.setVisible(R.id.fl_understand_group, false)
                }
            }

        }else{
            helper.setVisible(R.id.fl_understand_group, false)
        }
    }

    /**
     * 月/日表示取得
     */
    fun getDateFromatStr(curDate: String): String {
        // Reparses a yyyy-MM-dd string and formats it as two-digit month/day, dropping the year.
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd")

        var date: Date?
        var dateString: String
        try {
            date = dateFormat.parse(curDate)
        } catch (e: ParseException) {
            date = null
            e.printStackTrace()
        }

        val shortDateFormat: SimpleDateFormat = SimpleDateFormat("MM/dd")
         dateString = shortDateFormat.format(date)

        return dateString
    }

    /**
     * 教科ごとの背景リソースを返す
     */
    fun getKyoukaColor(kyoukaId: String): Int{

        val kyoukaIcon = arrayListOf(
                R.drawable.timer_history_item_kokugo_corner_shape,
                R.drawable.timer_history_item_math_corner_shape,
                R.drawable.timer_history_item_english_corner_shape,
                R.drawable.timer_history_item_science_corner_shape,
                R.drawable.timer_history_item_sociology_corner_shape,
                R.drawable.timer_history_item_other_corner_shape
        )

        // Ids map to the drawables in list order; any other id returns -1, which convert treats as
        // "no background".
        when(kyoukaId){
            "1000" -> return kyoukaIcon[0]
            "2000" -> return kyoukaIcon[1]
            "3000" -> return kyoukaIcon[2]
            "4000" -> return kyoukaIcon[3]
            "5000" -> return kyoukaIcon[4]
            "9000" -> return kyoukaIcon[5]
            else -> return -1
        }
    }
}
