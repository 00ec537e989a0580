/*
 * View holder for a question row that looks up its checkbox and title text once, so binding does
 * not repeat findViewById.
 */
package jp.co.norvivel.manabi.portfolio

import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvivel.manabi.R

class StrengthQuestionListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var ck_question_check: CheckBox = itemView.findViewById(R.id.ck_question_check)
    var tv_question_title: TextView = itemView.findViewById(R.id.tv_question_title)
}
