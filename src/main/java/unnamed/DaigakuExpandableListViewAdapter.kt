/*
 * Adapts a list of groups and their child lists for an Android ExpandableListView, drawing a check
 * icon and label on each row and reusing inflated rows through holder objects kept in each view's
 * tag. Group rows pick one of three check images from checkStatus, and child rows pick one of two
 * from isChecked. Tapping a group's check icon flips its status between 0 and 1, sets every child
 * in that group to match, updates the shared selection list, rebinds the list and then runs the
 * callback.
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
 * childs must hold one list per entry of groups, in the same order, since both are indexed by
 * group position; child rows read from childs while a group tap writes through the group's items,
 * so a tap shows on child rows only when both hold the same child objects.
 */
class DaigakuExpandableListViewAdapter(context: Context, groups: List<DaigakuMstGroupItem>, childs: List<List<DaigakuMstChildItem>>, selecteds: MutableList<String>, callback: () -> Unit) : BaseExpandableListAdapter() {
    private var groups: List<DaigakuMstGroupItem>? = groups
    private var childs: List<List<DaigakuMstChildItem>>? = childs
    private var callback = callback
    private var context: Context? = context
    /**
     * Holds the very list object the caller passed in, so every add and remove made here is seen
     * by the caller.
     */
    private var selectedList = selecteds

    override fun getGroupCount(): Int {
        return groups?.size ?: 0
    }

    override fun getChildrenCount(i: Int): Int {
        return childs?.get(i)?.size ?: 0
    }

    override fun getGroup(i: Int): Any? {
        return groups?.get(i)
    }

    override fun getChild(i: Int, i1: Int): Any? {
        return childs?.get(i)?.get(i1)
    }

    override fun getGroupId(i: Int): Long {
        return i.toLong()
    }

    /**
     * Only the child index is used, so children at the same index in different groups share an id.
     */
    override fun getChildId(i: Int, i1: Int): Long {
        return i1.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup) : View {
        var convertView = convertView

        val holder: GroupViewHolder
        if (convertView == null) {
            var inflater = LayoutInflater.from(parent.context)
            convertView = inflater.inflate(R.layout.daigaku_expand_group_item, parent, false)

            holder = GroupViewHolder()
            holder.iv_daigaku_check = convertView.findViewById(R.id.iv_daigaku_check) as ImageView
            holder.tv_daigaku_group_name = convertView.findViewById(R.id.tv_daigaku_group_name) as TextView
            holder.iv_group_arrow = convertView.findViewById(R.id.iv_group_arrow) as ImageView
            convertView.tag = holder

        } else {
            holder = convertView.tag as GroupViewHolder
        }

        holder.tv_daigaku_group_name?.text = groups?.get(groupPosition)?.label

        // Status 0 picks the first image, 1 the second, and any other value, including null when
        // the group is missing, the third.
        when(groups?.get(groupPosition)?.checkStatus) {
        // no_check
            0 -> {
                holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[0], null)
            }
            1 -> {
                holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[1], null)
            }
            else -> {
                holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[2], null)
            }
        }
        // チェックしたら、子のチェックも変わる
        holder.iv_daigaku_check?.setOnClickListener {
            // Any status other than 0 goes to 0, so a group at status 2 is cleared on tap rather
            // than checked.
            if (groups?.get(groupPosition)?.checkStatus == 0) {
                groups?.get(groupPosition)?.checkStatus = 1
                holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[1], null)
                setGroupChecked(groups?.get(groupPosition), 1)
                callback()
            } else {
                groups?.get(groupPosition)?.checkStatus = 0
                holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[0], null)
                setGroupChecked(groups?.get(groupPosition), 0)
                callback()
            }
        }
        if (isExpanded) {
            // expanded
            holder.tv_daigaku_group_name?.setTextColor(Color.parseColor("#1693eb"))
            holder.iv_group_arrow?.background = context?.resources?.getDrawable(arrowImageList[1], null)
        } else {
            // collapsed
            holder.tv_daigaku_group_name?.setTextColor(Color.parseColor("#454545"))
            holder.iv_group_arrow?.background = context?.resources?.getDrawable(arrowImageList[0], null)
        }

        // Never null here, since it was either handed in or inflated above.
        return convertView!!
    }

    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup) : View {
        var convertView = convertView

        val holder: ChildViewHolder
        if (convertView == null) {
            var inflater = LayoutInflater.from(parent.context)
            convertView = inflater.inflate(R.layout.daigaku_expand_child_item, parent, false)

            holder = ChildViewHolder()
            holder.iv_daigaku_check = convertView.findViewById(R.id.iv_daigaku_check) as ImageView
            holder.tv_daigaku_child_name = convertView.findViewById(R.id.tv_daigaku_child_name) as TextView
            convertView.tag = holder
        } else {
            holder = convertView.tag as ChildViewHolder
        }

        holder.tv_daigaku_child_name?.setText(childs?.get(groupPosition)?.get(childPosition)?.label)
        // Throws if the child at this position is missing.
        if (childs?.get(groupPosition)?.get(childPosition)!!.isChecked) {
            holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[1], null)
        } else {
            holder.iv_daigaku_check?.background = context?.resources?.getDrawable(checkImageList[0], null)
        }
        return convertView!!
    }

    override fun isChildSelectable(i: Int, i1: Int): Boolean {
        return true
    }

    /**
     * With checkStatus 1 every item is checked and its value appended, and with 0 every item is
     * unchecked and one matching value removed. add does not look for an existing entry and remove
     * drops only the first match, so checking a group twice in a row without an uncheck between
     * would leave two copies.
     */
    private fun setGroupChecked(groupItem: DaigakuMstGroupItem?, checkStatus: Int) {
        for(item in groupItem!!.items) {
            item.isChecked = (checkStatus != 0)

            if (item.isChecked) {
                selectedList.add(item.value)
            } else {
                selectedList.remove(item.value)
            }
        }

        // Rebinds all visible rows so child check icons pick up the new isChecked values before
        // the caller's callback runs.
        notifyDataSetChanged()
    }

    /**
     * Filled once when a group row is inflated and read back from the view tag on reuse.
     */
    class GroupViewHolder {
        var iv_daigaku_check: ImageView? = null
        var tv_daigaku_group_name: TextView? = null
        var iv_group_arrow: ImageView? = null
    }
    class ChildViewHolder {
        var iv_daigaku_check: ImageView? = null
        var tv_daigaku_child_name: TextView? = null
    }
}
