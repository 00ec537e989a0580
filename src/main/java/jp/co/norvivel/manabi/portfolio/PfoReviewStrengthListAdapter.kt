/*
 * Shows one row per strength template, and each row holds a nested question list built by
 * PfoReviewStrengthQuestionListAdapter from the template's questions and the saved answer entry
 * with the same id. A tap on a question row comes back to StrengthQuestionListListener. It flips
 * that row's checkbox and writes selected = 1 or 0 into the matching answer item of answerList.
 * answerList points to the same list as initAnswerList, so the answer objects changed on tap are
 * the ones later binds read back. The click handler reaches the outer list through vItem's parent,
 * or attachedList when vItem is detached, so it only works after a row has been created.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.portfolio.model.PfoStrength
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswerItem
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswerList
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthQuestion

class PfoReviewStrengthListAdapter(
    val templateList: List<PfoStrength>,
    var initAnswerList: List<PfoStrengthAnswerList>,
    val context: Context,
) : RecyclerView.Adapter<StrengthListHolder>() {

    /**
     * Holds the most recently inflated row; the click handler uses its parent only to find the
     * outer RecyclerView.
     */
    var vItem: View? = null
    var singleFlg = false
    var answerList = initAnswerList
    /**
     * Both this and the next two fields are overwritten on every bind, so they describe the last
     * bound row rather than any fixed one.
     */
    var initAnswerQuesList = mutableListOf<PfoStrengthAnswerItem>()
    var templateQuesList = mutableListOf<PfoStrengthQuestion>()
    var questionItemAdapter: PfoReviewStrengthQuestionListAdapter? = null
    private var attachedList: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedList = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StrengthListHolder {
        val activityContext = LayoutInflater.from(context)
        val view =
            activityContext.inflate(R.layout.pfo_review_strength_item, parent, false)
        vItem = view
        return StrengthListHolder(view)
    }

    override fun onBindViewHolder(holder: StrengthListHolder, position: Int) {

        holder.tv_strength_question_text.text = templateList[position].text

        // Taking initAnswerList again on each bind means that if initAnswerList is reassigned,
        // later taps write into the new list.
        answerList = initAnswerList
        val savedQuesList =
            answerList.filter { it.id == templateList[position].id }
                .toMutableList()
        if (savedQuesList.isNotEmpty()) {
            // toMutableList copies the list but not its items, so the nested adapter reads the
            // same answer objects the click handler updates.
            initAnswerQuesList = savedQuesList[0].questions.toMutableList()
        }

        templateQuesList = templateList[position].questions.toMutableList()

        questionItemAdapter = PfoReviewStrengthQuestionListAdapter(
            templateList[position].id,
            templateQuesList,
            initAnswerQuesList,
            context
        )

        // If several questions have single == 1, the last one wins; for questions a(0), b(1),
        // c(1), singleQuesId ends as c's id.
        var singleQuesId = ""
        templateQuesList.forEach {
            if (it.single == 1) singleQuesId = it.id
        }
        if (singleQuesId.isNotBlank()) {
            val ques =
                initAnswerQuesList.filter { it.id == singleQuesId }
                    .toMutableList()
            if (ques.isNotEmpty()) {
                // singleFlg is only ever raised here, never cleared, so a true value from an
                // earlier bind stays.
                if (ques[0].selected == 1) singleFlg = true
            }
        }

        // A new inner listener is made per bind, but every instance reads and writes this
        // adapter's shared fields.
        questionItemAdapter?.setRecyclerItemClickListener(StrengthQuestionListListener())
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        holder.rv_strength_question_list.layoutManager = layoutManager
        holder.rv_strength_question_list.adapter = questionItemAdapter
    }

    inner class StrengthQuestionListListener() : RecyclerItemClickListener {
        override fun onItemClickListener(v: View?, position: Int) {
            val lp = (vItem!!.parent ?: attachedList) as RecyclerView
            val childCount = lp.childCount
            // This is the state before the tap: a checked box is cleared and its answer set to 0,
            // an unchecked one is checked and set to 1.
            val checked = v!!.findViewById<CheckBox>(R.id.ck_question_check).isChecked
            if (checked) {
                // Each child's adapter position selects the template, and the answer entry and
                // question are matched by id.
                for (i in 0 until childCount) {
                    // The child's adapter position is the template index; views without one, such
                    // as rows being removed, are skipped.
                    val row = lp.getChildAdapterPosition(lp.getChildAt(i))
                    if (row == RecyclerView.NO_POSITION) continue
                    // When no saved answer entry matches the template, only the checkbox changes
                    // and nothing is recorded.
                    val answer = answerList.firstOrNull { it.id == templateList[row].id }
                    val lpQues =
                        lp.getChildAt(i)
                            .findViewById<RecyclerView>(R.id.rv_strength_question_list)

                    // All visible question rows of all visible template rows are scanned, but only
                    // the view identical to the tapped one is changed.
                    for (j in 0 until lpQues.childCount) {
                        val q = lpQues.getChildAdapterPosition(lpQues.getChildAt(j))
                        if (q == RecyclerView.NO_POSITION) continue
                        // Nested positions index the template's own questions, which is the same
                        // order the nested adapter was given.
                        val single = templateList[row].questions[q]
                        // A single question also clears singleFlg; a single value other than 0 or
                        // 1 leaves the row untouched.
                        if (single.single == 1 && lpQues.getChildAt(j) == v) {
                            lpQues.getChildAt(j).findViewById<CheckBox>(R.id.ck_question_check)
                                .isChecked = false
                            answer?.questions?.firstOrNull { it.id == single.id }?.selected = 0
                            singleFlg = false
                        } else if (single.single == 0 && lpQues.getChildAt(j) == v) {
                            lpQues.getChildAt(j).findViewById<CheckBox>(R.id.ck_question_check)
                                .isChecked = false
                            answer?.questions?.firstOrNull { it.id == single.id }?.selected = 0
                        }
                    }
                }
            } else {
                for (i in 0 until childCount) {
                    val row = lp.getChildAdapterPosition(lp.getChildAt(i))
                    if (row == RecyclerView.NO_POSITION) continue
                    val answer = answerList.firstOrNull { it.id == templateList[row].id }
                    val lpQues =
                        lp.getChildAt(i)
                            .findViewById<RecyclerView>(R.id.rv_strength_question_list)

                    for (j in 0 until lpQues.childCount) {
                        val q = lpQues.getChildAdapterPosition(lpQues.getChildAt(j))
                        if (q == RecyclerView.NO_POSITION) continue
                        val single = templateList[row].questions[q]
                        if (single.single == 1 && lpQues.getChildAt(j) == v) {
                            lpQues.getChildAt(j).findViewById<CheckBox>(R.id.ck_question_check)
                                .isChecked = true
                            answer?.questions?.firstOrNull { it.id == single.id }?.selected = 1
                            // Checking a single question raises singleFlg; plain questions leave
                            // it as it was.
                            singleFlg = true
                        } else if (single.single == 0 && lpQues.getChildAt(j) == v) {
                            lpQues.getChildAt(j).findViewById<CheckBox>(R.id.ck_question_check)
                                .isChecked = true
                            answer?.questions?.firstOrNull { it.id == single.id }?.selected = 1
                        }
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return templateList.size
    }
}
