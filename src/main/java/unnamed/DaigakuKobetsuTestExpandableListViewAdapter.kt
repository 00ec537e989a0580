/*
 * Turns a list of groups and a matching list of per-group child lists into rows for an expandable
 * list. Each group row shows a name, a check icon and an arrow, and each child row shows a name
 * and a check icon. Rows are inflated once, their subviews are cached in a holder stored as the
 * view's tag, and the rows are reused on later calls. A group's check icon is worked out from how
 * many of its children have isChecked set, so when child states change the list must be redrawn
 * for group icons to follow. Group 0 uses different icon entries from the other groups, both on
 * its header and on its children.
 */
package unnamed

import android.annotation.SuppressLint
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
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem

/**
 * The init block copies the constructor arguments into nullable fields by reference, so any later
 * change the caller makes to these lists appears the next time rows are drawn.
 */
class DaigakuKobetsuTestExpandableListViewAdapter(
        context: Context,
        groups: MutableList<DaigakuMstItem>,
        childs: List<List<DaigakuMstChildItem>>,
        selecteds: MutableList<String>
) : BaseExpandableListAdapter() {

    private var context: Context? = null
    private var groups: MutableList<DaigakuMstItem>? = null
    /**
     * The outer index is the group position, and each inner list holds that group's children. This
     * list must therefore have an entry for every group, or getChildrenCount and both view methods
     * throw on an out-of-range index.
     */
    private var childs: List<List<DaigakuMstChildItem>>? = null
    private var selectedList: MutableList<String>? = null


    init {
        this.context = context
        this.groups = groups
        this.childs = childs
        selectedList = selecteds

    }

    override fun getGroupCount(): Int {
        // This returns 0 only when groups is null; a non-null list gives its own size, even if
        // that is 0.
        return groups?.size ?: 0
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childs?.get(groupPosition)?.size ?: 0
    }

    override fun getGroup(groupPosition: Int): Any? {
        return groups?.get(groupPosition)
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any? {
        return childs?.get(groupPosition)?.get(childPosition)
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    @SuppressLint("NewApi")
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup): View {

        var convertView = convertView
        val holder: GroupViewHolder
        // With no recycled view, a row is inflated and its subviews are looked up once. Otherwise
        // the holder is read back from the tag, so a recycled view must come from this same method
        // or the cast fails.
        if (convertView == null) {
            //新規の View を生成
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.daigaku_expand_group_item2, parent, false)
            holder = GroupViewHolder()
            holder.iv_daigaku_check = convertView.findViewById(R.id.iv_daigaku_check)
            holder.tv_daigaku_group_name = convertView.findViewById(R.id.tv_daigaku_group_name)
            holder.iv_group_arrow = convertView.findViewById(R.id.iv_group_arrow)
            convertView.tag = holder
        } else {
            holder = convertView.tag as GroupViewHolder
        }

//      ここでrenderする
        holder.tv_daigaku_group_name?.let {
            val item: DaigakuMstItem? = groups?.get(groupPosition)
            val cateName: String? = item?.label
            it.text = cateName
        }
//        チェックボックスアイコンのステータス
        var count = 0
        childs?.get(groupPosition)?.forEach {
            if (it.isChecked) {
                count++
            }
        }
        // A missing or empty child list leaves count at 0, so it takes this branch.
        if (count == 0) {
            holder.iv_daigaku_check?.let {
                it.background = context?.resources?.getDrawable(checkImageList[0], null)
            }
        } else {
            val item = childs?.get(groupPosition)?.size
            if (childs != null && item != null && count == item) {
                holder.iv_daigaku_check?.let {
                    it.background = context?.resources?.getDrawable(checkImageList[1], null)
                }
            } else {
                if (groupPosition == 0) {
                    holder.iv_daigaku_check?.let {
                        it.background = context?.resources?.getDrawable(checkImageList[1], null)
                    }
                } else {
                    holder.iv_daigaku_check?.let {
                        it.background = context?.resources?.getDrawable(checkImageList[2], null)
                    }
                }
            }
        }
//        矢印アイコンのステータス
        if (isExpanded) {
//            展開中
//            テキストの色変更
            holder.tv_daigaku_group_name?.let {
                it.setTextColor(Color.parseColor("#1693eb"))
            }
            holder.iv_group_arrow?.let {
                it.background = context?.resources?.getDrawable(arrowImageList[1], null)
            }


        } else {
//            折りたたみ中
            holder.tv_daigaku_group_name?.let {
                it.setTextColor(Color.parseColor("#454545"))
            }
            holder.iv_group_arrow?.let {
                it.background = context?.resources?.getDrawable(arrowImageList[0], null)
            }
        }
        // By this point convertView is non-null, because it was either passed in or just inflated.
        return convertView!!
    }

    @SuppressLint("NewApi")
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: ChildViewHolder
        if (convertView == null) {
            //新規の View を生成
            convertView = LayoutInflater.from(parent.context).inflate(R.layout.daigaku_expand_child_item, parent, false)
            holder = ChildViewHolder()
            holder.iv_daigaku_check = convertView.findViewById(R.id.iv_daigaku_check)
            holder.tv_daigaku_child_name = convertView.findViewById(R.id.tv_daigaku_child_name)

            convertView.tag = holder
        } else {
            holder = convertView.tag as ChildViewHolder
        }
        holder.tv_daigaku_child_name?.let {
            val item: DaigakuMstChildItem? = childs?.get(groupPosition)?.get(childPosition)
            it.text = item?.label
        }
//        アイコンのステータス
        if(groupPosition == 0){
            val item: DaigakuMstChildItem? = childs?.get(groupPosition)?.get(childPosition)
            // The item is asserted non-null, so a null childs list or a null entry throws here
            // instead of drawing the row.
            if (item!!.isChecked) {
                holder.iv_daigaku_check?.let {
                    it.background = context?.getResources()?.getDrawable(checkImageList[4], null)
                }
            } else {
                holder.iv_daigaku_check?.let {
                    it.background = context?.getResources()?.getDrawable(checkImageList[3], null)
                }
            }
        }else{
            val item: DaigakuMstChildItem? = childs?.get(groupPosition)?.get(childPosition)
            if (item!!.isChecked) {
                holder.iv_daigaku_check?.let {
                    it.background = context?.getResources()?.getDrawable(checkImageList[1], null)
                }
            } else {
                holder.iv_daigaku_check?.let {
                    it.background = context?.getResources()?.getDrawable(checkImageList[0], null)
                }
            }
        }

        return convertView
    }

    /**
     * Every child row reports itself as selectable, so the list delivers child clicks for all
     * rows.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }

    /**
     * This holds the group row's subviews, found once when the row is inflated, so redrawing a
     * reused row skips the lookups.
     */
    class GroupViewHolder {
        var iv_daigaku_check: ImageView? = null
        var tv_daigaku_group_name: TextView? = null
        var iv_group_arrow: ImageView? = null
    }

    /**
     * This holds a child row's name and check icon for reuse across redraws.
     */
    class ChildViewHolder {
        var iv_daigaku_check: ImageView? = null
        var tv_daigaku_child_name: TextView? = null
    }
}
