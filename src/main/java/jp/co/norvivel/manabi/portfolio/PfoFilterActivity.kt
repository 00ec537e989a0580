/*
 * Shows a two-level checkable tag tree built from pfoContext().tagModal, preselects the ids passed
 * in the "tags" extra, and returns the checked ids as a "tags" result. initList flattens each top
 * tag's tags2 and tags3 into one subTags list per group, and the adapter draws them. While
 * drawing, the adapter stores each row's CheckBox on its Tag, so group clicks and child clicks can
 * update the visible boxes. A group click pushes its state down to every child, and a child click
 * recomputes its group through updateGroupHeader. The search button gathers the checked group and
 * child ids into the result Intent and finishes.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.isPad
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.R

class PfoFilterActivity: Activity() {
    /**
     * One Tag per top-level tag, each owning its subTags; an index into data is the adapter's
     * group position, and an index into subTags is the child position.
     */
    private var data:ArrayList<Tag> = arrayListOf()
    val adapter = object :BaseExpandableListAdapter(){
        override fun getGroup(groupPosition: Int): Any {
            return data[groupPosition]
        }

        override fun getChild(groupPosition: Int, childPosition: Int): Any {
            return data[groupPosition].subTags[childPosition]
        }

        override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
            return true
        }

        override fun getChildrenCount(groupPosition: Int): Int {
            println(data[groupPosition].subTags.size)
            return data[groupPosition].subTags.size
        }

        override fun getChildId(groupPosition: Int, childPosition: Int): Long {
            return childPosition.toLong()
        }

        override fun getGroupCount(): Int {
            return data.size
        }

        override fun hasStableIds(): Boolean {
            return false
        }

        override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
            // A fresh view is inflated on every call and convertView is not reused, so the row's
            // state comes entirely from the Tag model.
            val view = layoutInflater.inflate(R.layout.pfo_filter_child, null)
            val tag = data[groupPosition].subTags[childPosition]
            view.findViewById<TextView>(R.id.title).text = tag.name
            val checkBox = view.findViewById<CheckBox>(R.id.check)
            checkBox.isChecked = tag.isChecked
            // Keeps the newest drawn box on the Tag so the group listener can flip it directly; it
            // stays null until the row has been drawn, hence the ?. calls elsewhere.
            tag.checkBox = checkBox
            return view
        }

        override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
            val view = layoutInflater.inflate(R.layout.pfo_filter_group, null)
            val tag = data[groupPosition]
            view.findViewById<TextView>(R.id.title).text = tag.name
            val checkBox = view.findViewById<CheckBox>(R.id.check)
            checkBox.isChecked = tag.isChecked
            // The box has already toggled when this runs, so its state is the new value; it is
            // copied to the group and to every sub tag, both the model and any drawn box.
            checkBox.setOnClickListener {
                val checked = checkBox.isChecked
                tag.isChecked = checked
                for (sTag in tag.subTags){
                    sTag.isChecked = checked
                    sTag.checkBox?.isChecked = checked
                }
                // Expands only on check so the newly checked children are shown; unchecking leaves
                // the group as it was.
                if(checked){
                    findViewById<ExpandableListView>(R.id.tag_list).expandGroup(groupPosition)
                }
            }
            tag.checkBox = checkBox
            return view
        }

        override fun getGroupId(groupPosition: Int): Long {
            return groupPosition.toLong()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pfo_filter)
        if(!isPad(this)){
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        }
        initList()
        initEvent()
    }

    override fun onResume() {
        super.onResume()
        refreshUI()
    }

    private fun initList() {
        // With no tagModal, data stays empty and the list is still attached, showing no groups.
        val tagModal = pfoContext().tagModal
        if(tagModal != null){
            // A missing extra becomes an empty list, so every tag starts unchecked.
            var initChecked = intent.getStringArrayListExtra("tags")?: arrayListOf()

            for (tag1 in tagModal.tags1){
                val tag = Tag()
                tag.id = tag1.tag
                tag.name = tag1.tagName
                // A group starts checked only when its own id was passed; it is not derived from
                // its children here.
                tag.isChecked = initChecked.contains(tag.id)
                data.add(tag)
                for (tag2 in tag1.tags2){
                    val subTag = Tag()
                    subTag.id = tag2.tag
                    subTag.name = tag2.tagName
                    subTag.isChecked = initChecked.contains(subTag.id)
                    tag.subTags.add(subTag)
                }
                // tags3 entries are appended after tags2 in the same list; with 2 tags2 and 1
                // tags3, child positions 0 and 1 are tags2 and 2 is tags3.
                for (tag3 in tag1.tags3){
                    val subTag = Tag()
                    subTag.id = tag3.tag
                    subTag.name = tag3.tagName
                    subTag.isChecked = initChecked.contains(subTag.id)
                    tag.subTags.add(subTag)
                }

            }
        }

        findViewById<ExpandableListView>(R.id.tag_list).setAdapter(adapter)
        // expand every group that has a checked sub tag
        var i = 0;
        for(tag in data){
            for(tag1 in tag.subTags){
                if(tag1.isChecked){
                    findViewById<ExpandableListView>(R.id.tag_list).expandGroup(i)
                    break
                }
            }
            i++
        }

    }

    private fun initEvent() {
        val activity = this
        findViewById<ImageView>(R.id.btn_return).setOnClickListener {
            activity.onBackPressed()
        }
        // Toggles the box in the clicked row, copies the new state into the model, then re-derives
        // the group header; returning true marks the click as handled.
        findViewById<ExpandableListView>(R.id.tag_list).setOnChildClickListener { _, view, groupPosition, childPosition, _ ->
            val checkBox = view.findViewById<CheckBox>(R.id.check)
            checkBox.isChecked = !checkBox.isChecked
            data[groupPosition].subTags[childPosition].isChecked = checkBox.isChecked
            updateGroupHeader(groupPosition)
            true
        }
        findViewById<TextView>(R.id.txt_clear).setOnClickListener {
            // Only the model is reset; notifyDataSetInvalidated makes the list draw its rows
            // again, and those rows read isChecked afresh.
            for(tag in data){
                tag.isChecked = false
                for(tag1 in tag.subTags){
                    tag1.isChecked = false
                }
            }
            adapter.notifyDataSetInvalidated()
        }
        findViewById<TextView>(R.id.txt_search).setOnClickListener {
            GA.event("pf_tag_search")
            val list:ArrayList<String> = arrayListOf()
            list.clear()
            // Each group id comes before its children's ids; a group A whose children B and C are
            // all checked gives [A, B, C].
            for (tag in data){
                if(tag.isChecked){
                    list.add(tag.id)
                }
                for (tag1 in tag.subTags){
                    if(tag1.isChecked){
                        list.add(tag1.id)
                    }
                }
            }
            val i = Intent()
            i.putStringArrayListExtra("tags", list)
            // Only this path sets RESULT_OK with the tags; leaving through the return button sets
            // no result here.
            activity.setResult(Activity.RESULT_OK, i);
            activity.finish()
        }
    }

    override fun onStart() {
        super.onStart()



    }
    override fun onBackPressed() {
        super.onBackPressed()
        Logger.d("press back")
    }
    private fun refreshUI(){

    }
    /**
     * A group is checked only when every sub tag is: 2 of 3 checked gives false. A group with no
     * sub tags comes out checked, because the loop never runs.
     */
    private fun updateGroupHeader(group:Int){
        val tag = data[group]
        var allChecked = true
        for (subTag in tag.subTags){
            if(!subTag.isChecked){
                allChecked = false;
                break
            }
        }
        tag.isChecked = allChecked
        tag.checkBox?.isChecked = allChecked
    }
}
