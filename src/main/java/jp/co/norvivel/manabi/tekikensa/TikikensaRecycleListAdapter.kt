/*
 * Shows either recommended jobs or recommended studies as clickable rows. onCreateViewHolder
 * inflates one row layout into a TekikensaRecycleItemHolder. onBindViewHolder fills it with an
 * underlined title, a description and a click that opens the row's URL, and getItemCount sizes the
 * list. When both lists hold items, studyList wins in both places, so the two methods agree on
 * which list is shown.
 */
package jp.co.norvivel.manabi.tekikensa

import android.content.Context
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultJob
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultStudy

/*
     ListAdaperに実装させて、リスト表示を実現
    _____________________________________________________________
 */
class TikikensaRecycleListAdapter (val jobList: List<TekikensaResultJob>?,
                                   val studyList: List<TekikensaResultStudy>?,
                                   val context: Context)
    : RecyclerView.Adapter<TekikensaRecycleItemHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TekikensaRecycleItemHolder {
        // 各種xmlをViewとして取得する
        val view: View = LayoutInflater.from(context).inflate(R.layout.tekikensa_recycle_item, parent, false)
        // カスタムクラスでカスタムViewHolderを生成する
        return TekikensaRecycleItemHolder(view)
    }

    override fun onBindViewHolder(holder: TekikensaRecycleItemHolder, position: Int) {

        // create Default parameter
        var url = ""
        var title = ""
        var desc = ""

        if(!jobList.isNullOrEmpty()){
            // create value parameter
            title = jobList[position].jobName
            desc = jobList[position].jobDescription
            url = jobList[position].jobUrl
        }
        // Runs after the job branch and overwrites its values, so jobs are shown only when
        // studyList is null or empty.
        if(!studyList.isNullOrEmpty()){
            // create value parameter
            title = studyList[position].studyName
            desc = studyList[position].studyDescription
            url = studyList[position].studyUrl
        }

        // set Text Style
        val spannableText = SpannableString(title)
        spannableText.setSpan(UnderlineSpan(), 0, title.length, 0)
        // set Text
        holder.tv_name.text = spannableText
        holder.tv_description.setText(desc)
        // set 遷移
        holder.itemView.setOnClickListener {
            Common.openURLIn(url, context)
        }
    }

    override fun getItemCount(): Int {
        val size1  = if(!jobList.isNullOrEmpty()){
            jobList.size
        } else {
            0
        }
        // Example: 3 jobs and 5 studies give 5, 3 jobs and no studies give 3, and both empty give
        // 0.
        return if (!studyList.isNullOrEmpty()) {
             studyList.size
        } else {
            size1
        }
    }

}
