/*
 * View holder for a strength row that looks up its question text view and nested RecyclerView
 * once, so binding does not repeat findViewById.
 */
package jp.co.norvivel.manabi.portfolio

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvivel.manabi.R

class StrengthListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var tv_strength_question_text: TextView = itemView.findViewById(R.id.tv_strength_question_text)
    var rv_strength_question_list: RecyclerView = itemView.findViewById(R.id.rv_strength_question_list)

}
