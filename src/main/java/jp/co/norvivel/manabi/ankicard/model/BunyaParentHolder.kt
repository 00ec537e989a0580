/*
 * Builds the tree row for a genre node by inflating the genre layout and showing the genre title.
 * A null genre passes null text, which TextView shows as empty.
 */
package jp.co.norvivel.manabi.ankicard.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import jp.co.norvivel.manabi.R

class BunyaParentHolder(context: Context?) : TreeNode.BaseNodeViewHolder<GenreTreeItem>(context) {
    override fun createNodeView(node: TreeNode?, item: GenreTreeItem): View {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.ankicard_genre_item, null, false)
        val tvParent = view.findViewById(R.id.tv_parent_text) as TextView
        tvParent.text = item.genre?.title
        return view
    }
}
