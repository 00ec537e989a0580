/*
 * Holds the name and description text views of one inflated list row, looked up once so the
 * adapter can fill them on every bind.
 */
package jp.co.norvivel.manabi.tekikensa

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.co.norvivel.manabi.R

/*
    itemView 作成及び各種類別化
    _____________________________________________________________
 */
class TekikensaRecycleItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    var tv_name: TextView = itemView.findViewById(R.id.tv_name)
    var tv_description: TextView = itemView.findViewById(R.id.tv_description)
}
