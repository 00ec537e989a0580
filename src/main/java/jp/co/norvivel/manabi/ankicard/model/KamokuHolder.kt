/*
 * Builds the tree row for a KamokuItem. It inflates the kamoku item layout with no parent attached
 * and sets that row's text view to the item's title. The TreeNode argument is not read.
 */
package jp.co.norvivel.manabi.ankicard.model

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.unnamed.b.atv.model.TreeNode

import jp.co.norvivel.manabi.R

class KamokuHolder(context: Context?) :
    TreeNode.BaseNodeViewHolder<KamokuItem>(context) {

    override fun createNodeView(node: TreeNode?, item: KamokuItem): View {

        val inflater = LayoutInflater.from(context)
        val view: View = inflater.inflate(R.layout.ankicard_kamoku_item, null, false)
        (view.findViewById<View>(R.id.tv_kamoku_text) as TextView).text = item.title
        return view
    }

}
