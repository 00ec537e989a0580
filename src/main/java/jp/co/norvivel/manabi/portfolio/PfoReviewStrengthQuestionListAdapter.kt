/*
 * Binds one template's questions as rows with a title and a checkbox. Each checkbox is set from
 * the first answer item whose id matches the question. A tap on a row is passed on to the listener
 * given through setRecyclerItemClickListener, together with the row view and its bound position.
 * While no listener is set, taps do nothing.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswerItem
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthQuestion

class PfoReviewStrengthQuestionListAdapter(
    val id: String,
    val list: List<PfoStrengthQuestion>,
    var initAnswerQuesList: List<PfoStrengthAnswerItem>,
    val context: Context,
) : RecyclerView.Adapter<StrengthQuestionListHolder>() {

    /**
     * The listener is read at tap time, so setting it after rows are bound still takes effect.
     */
    var recyclerStrengthQuesItemClickListener: RecyclerItemClickListener? = null
    /**
     * Overwritten on each bind with the last matched answer; it does not belong to any one row.
     */
    var answerItem: PfoStrengthAnswerItem? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StrengthQuestionListHolder {
        val activityContext = LayoutInflater.from(context)
        val view =
            activityContext.inflate(R.layout.pfo_review_strength_question_item, parent, false)
        return StrengthQuestionListHolder(view)
    }

    override fun onBindViewHolder(
        holder: StrengthQuestionListHolder,
        position: Int
    ) {

        holder.tv_question_title.text = list[position].text

        // Only the first answer with a matching id is used; duplicates are ignored.
        val ques = initAnswerQuesList.filter { it.id == list[position].id }
            .toMutableList()
        if (ques.isNotEmpty()) {
            answerItem = ques[0]
            answerItem?.let {
                // Only selected == 1 checks the box. Any other value clears it.
                if (it.selected == 1) {
                    holder.ck_question_check.isChecked = true
                } else {
                    holder.ck_question_check.isChecked = false
                }
            }
        } else {
            // Rows are reused, so the box must be cleared explicitly or it would keep the previous
            // question's state.
            holder.ck_question_check.isChecked = false
        }

        holder.itemView.setOnClickListener {
            if (recyclerStrengthQuesItemClickListener == null) return@setOnClickListener
            recyclerStrengthQuesItemClickListener!!.onItemClickListener(
                holder.itemView,
                position
            )
        }
    }

    fun setRecyclerItemClickListener(recyclerItemClickListener: RecyclerItemClickListener) {
        this.recyclerStrengthQuesItemClickListener = recyclerItemClickListener
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
