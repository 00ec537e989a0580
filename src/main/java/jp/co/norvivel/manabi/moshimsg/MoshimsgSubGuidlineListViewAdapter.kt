/*
 * A ListView adapter that shows each code in subGuidelineList as a label. The codes "01", "02" and
 * "03" are shown as the first, second and third entries of subGuidelineTextList. getCount, getItem
 * and getItemId all follow the list passed to the constructor, and getItemId simply returns the
 * position.
 */
package jp.co.norvivel.manabi.moshimsg

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import jp.co.norvivel.manabi.R

/**
 * もしムズガイドライン一覧用リストアダプタ
 * 注:値チェックなし
 */
class MoshimsgSubGuidlineListViewAdapter (private val context: Context, private var subGuidelineList: List<String>) :
    BaseAdapter() {

    /**
     * もしムズガイドライン項目
     */
    private val subGuidelineTextList = listOf("志望校登録", "大学情報", "資料請求")

    override fun getCount(): Int {
        return subGuidelineList.size
    }

    /**
     * Returns the raw code at that position, for example "03", not its label.
     */
    override fun getItem(position: Int): Any? {
        return subGuidelineList[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        // A new row is inflated on every call, and the holder exists only for the duration of this
        // call.
        val holder = ViewHolder()
        // ガイドライン
        holder.tvSubGuidelineItem = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.moshimsg_sub_guideline_item, null)
            .findViewById(R.id.tv_sub_guideline_item)

        // A code outside "01" to "03", such as "04", matches no branch, so the row keeps whatever
        // text the item layout defines.
        when (subGuidelineList[position]) {

            "01" -> {
                holder.tvSubGuidelineItem!!.text = subGuidelineTextList[0]
            }

            "02" -> {
                holder.tvSubGuidelineItem!!.text = subGuidelineTextList[1]
            }

            "03" -> {
                holder.tvSubGuidelineItem!!.text = subGuidelineTextList[2]
            }
        }

        // The row was inflated without a parent, so the TextView's rootView is the root of that
        // inflated layout.
        return holder.tvSubGuidelineItem!!.rootView
    }

    private inner class ViewHolder {
        var tvSubGuidelineItem: TextView? = null
    }
}
