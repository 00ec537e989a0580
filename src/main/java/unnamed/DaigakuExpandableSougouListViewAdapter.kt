/*
 * Backs an expandable list of checkable groups and their child rows, and recycles inflated rows
 * through view holders kept in each view's tag. Tapping a group's check image switches that group
 * between status 0 and 1 and marks every item in the group to match. The same tap adds or removes
 * the items' values in one of three caller-supplied lists, chosen by group position. It then
 * refreshes the list and calls callback.
 */
package unnamed

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ImageView
import android.widget.TextView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.daigaku.arrowImageList
import jp.co.norvivel.manabi.daigaku.checkImageList
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstChildItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstGroupItem

/**
 * groups and childs are indexed in parallel, so childs[i] holds the rows under groups[i]. The
 * three string lists are changed in place, so the caller sees the selection through its own
 * references.
 */
class DaigakuExpandableSougouListViewAdapter(
    private val context: Context,
    private val groups: List<DaigakuMstGroupItem>,
    private val childs: List<List<DaigakuMstChildItem>>,
    private val suisenHoushikiList: MutableList<String>,
    private val senteiHoushikiList: MutableList<String>,
    private val shutsuganShikakuList: MutableList<String>,
    private val callback: () -> Unit
) : BaseExpandableListAdapter() {

    //親要素のView要素
    class GroupViewHolder {
        var iv_daigaku_check: ImageView? = null
        var iv_group_arrow: ImageView? = null
        var tv_daigaku_group_name: TextView? = null
    }

    // 子要素のView要素
    class ChildViewHolder {
        var iv_daigaku_check: ImageView? = null
        var tv_daigaku_child_name: TextView? = null
    }

    /**
     * 親要素の数を返す
     */
    override fun getGroupCount(): Int {
        return groups.size
    }

    /**
     * 子要素の数を返す
     */
    override fun getChildrenCount(groupPosition: Int): Int {
        // This throws if childs has fewer entries than groups, because each group position indexes
        // childs directly.
        return childs[groupPosition].size
    }

    /**
     * groupPositionで指定したグループのデータを返す
     */
    override fun getGroup(groupPosition: Int): Any {
        return groups[groupPosition]
    }

    /**
     * 子要素のデータを返す
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childs[groupPosition][childPosition]
    }

    /**
     * 親要素の各行のIDを返す
     */
    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    /**
     * 子要素の各行のIDを返す
     */
    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        // Child ids are unique only within their group, and both kinds of id are plain positions,
        // so they stay stable only while the data order does not change.
        return childPosition.toLong()
    }

    /**
     * 固有のIDで同じオブジェクトを示す時にはtrue
     */
    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * 親要素にビューをセット
     */
    override fun getGroupView(
        groupPosition: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val view: View
        val holder: GroupViewHolder
        // With no recycled row, the layout is inflated and its child views are looked up once into
        // a holder stored in the tag. Recycled rows reuse that holder instead of calling
        // findViewById again.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context)
                .inflate(R.layout.daigaku_expand_group_item, parent, false)
            holder = GroupViewHolder()
            holder.iv_daigaku_check = view.findViewById(R.id.iv_daigaku_check)
            holder.tv_daigaku_group_name = view.findViewById(R.id.tv_daigaku_group_name)
            holder.iv_group_arrow = view.findViewById(R.id.iv_group_arrow)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as GroupViewHolder
        }
        holder.tv_daigaku_group_name?.text = groups.get(groupPosition).label
        // Status 0 and 1 pick the first two check images. Any other value shows the third image,
        // which only group rows can display.
        when (groups[groupPosition].checkStatus) {
            0 -> holder.iv_daigaku_check?.background =
                context.resources.getDrawable(checkImageList[0], null)
            1 -> holder.iv_daigaku_check?.background =
                context.resources.getDrawable(checkImageList[1], null)
            else -> holder.iv_daigaku_check?.background =
                context.resources.getDrawable(checkImageList[2], null)
        }

        // The listener is set again on every bind because a recycled view may have served another
        // group. The lambda captures this call's groupPosition and holder.
        holder.iv_daigaku_check?.setOnClickListener {
            // Every status other than 0 toggles to 0, so a tap moves 0 to 1 and any other value to
            // 0.
            if (groups[groupPosition].checkStatus == 0) {
                groups[groupPosition].checkStatus = 1
                holder.iv_daigaku_check?.background =
                    context.resources.getDrawable(checkImageList[1], null)
                setGroupChecked(groups[groupPosition], 1, groupPosition)
                callback()
            } else {
                groups[groupPosition].checkStatus = 0
                holder.iv_daigaku_check?.background =
                    context.resources.getDrawable(checkImageList[0], null)
                setGroupChecked(groups[groupPosition], 0, groupPosition)
                callback()
            }
        }
        if (isExpanded) {
            holder.tv_daigaku_group_name?.setTextColor(Color.parseColor("#1693eb"))
            holder.iv_group_arrow?.background =
                context.resources.getDrawable(arrowImageList[1], null)
        } else {
            holder.tv_daigaku_group_name?.setTextColor(Color.parseColor("#454545"))
            holder.iv_group_arrow?.background =
                context.resources.getDrawable(arrowImageList[0], null)
        }

        return view
    }

    /**
     * 子要素にビューをセット
     */
    override fun getChildView(
        groupPosition: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup
    ): View {

        val view: View
        val holder: ChildViewHolder
        if (convertView == null) {
            view =
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.daigaku_expand_child_item, parent, false)
            holder = ChildViewHolder()
            holder.iv_daigaku_check = view.findViewById(R.id.iv_daigaku_check)
            holder.tv_daigaku_child_name = view.findViewById(R.id.tv_daigaku_child_name)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ChildViewHolder
        }
        // Child rows get no click listener here. Their check image only reflects item.isChecked,
        // which setGroupChecked changes.
        val item = childs.get(groupPosition).get(childPosition)
        holder.tv_daigaku_child_name?.text = item.label

        //《チェックボックス表示》
        if (item.isChecked) {
            holder.iv_daigaku_check?.background =
                context.resources.getDrawable(checkImageList[1], null)
        } else {
            holder.iv_daigaku_check?.background =
                context.resources.getDrawable(checkImageList[0], null)
        }
        return view
    }

    /**
     * 子要素をタップできるかどうかを設定
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * グループ要素下の項目チェックボタン表示制御
     */
    private fun setGroupChecked(
        groupItem: DaigakuMstGroupItem,
        checkStatus: Int,
        groupPosition: Int
    ) {
        // The loop updates groupItem.items, while child rows read from childs. The rows show the
        // change only where both refer to the same item objects.
        for (item in groupItem.items) {
            item.isChecked = checkStatus != 0
            if (item.isChecked) {
                // Positions 0, 1 and 2 map to suisenHoushikiList, senteiHoushikiList and
                // shutsuganShikakuList, and any other position only changes isChecked. For
                // example, checking group 1 with two items appends both values to
                // senteiHoushikiList.
                when (groupPosition) {
                    0 -> {
                        suisenHoushikiList.add(item.value)
                    }
                    1 -> {
                        senteiHoushikiList.add(item.value)
                    }
                    2 -> {
                        shutsuganShikakuList.add(item.value)
                    }
                }
            } else {
                // remove deletes the first entry equal to item.value, and leaves the list
                // unchanged if the value is absent.
                when (groupPosition) {
                    0 -> {
                        suisenHoushikiList.remove(item.value)
                    }
                    1 -> {
                        senteiHoushikiList.remove(item.value)
                    }
                    2 -> {
                        shutsuganShikakuList.remove(item.value)
                    }
                }
            }
        }
        // This rebinds the visible rows so child check images show the new isChecked values. The
        // caller's callback runs only after this returns.
        notifyDataSetChanged()
    }
}
