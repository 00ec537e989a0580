/*
 * Lists sub-tags as checkable rows and tracks which ones are chosen in rtnSaveSubTags, keyed by
 * list position. The constructor and each getView bind move matching tags out of the caller's
 * selectedList into that map, so each preselected tag starts checked once. After that, checkbox
 * taps and name taps add or remove map entries directly. Rows whose tag is "2008" are forced
 * checked on every bind and disabled. rtnSaveSubTags_2 reads the map back as a list of tag values.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.portfolio.model.PfoTag

/**
 * Pfo保存画面のサブタグListViewアダプタ
 */
class PfoSaveTagListViewAdapter(private val context: Context, private var modelArrayList: List<PfoTag>, private var selectedList: MutableList<String>) : BaseAdapter() {
    /**
     * Maps a position in modelArrayList to the chosen PfoTag; a missing key means unchecked, and
     * the checkbox state on every bind is taken from this map alone.
     */
    var rtnSaveSubTags = HashMap<Int,PfoTag>()

    /**
     * Matched tags are removed from selectedList, which is the caller's list, so getView does not
     * apply them again; if selectedList holds a tag once but modelArrayList holds it twice, only
     * the first position is marked.
     */
    init {
        for (i in modelArrayList.indices) {
            if (selectedList.contains(modelArrayList[i].tag)) {
                rtnSaveSubTags[i] = modelArrayList[i]
                selectedList.remove(modelArrayList[i].tag)
            }
        }
    }

    override fun getCount(): Int = modelArrayList.size

    override fun getItem(position: Int): Any = modelArrayList[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var view = convertView
        if (view == null) {
            holder = ViewHolder()

            val layoutInflater =
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = layoutInflater.inflate(R.layout.pfo_listview_subtag_item, null)

            holder.checkBox = view.findViewById(R.id.checkbox_subtag)
            holder.tvSubTagName = view.findViewById(R.id.tv_subtagname)

            view.tag = holder
        } else {
            holder = view.tag as ViewHolder
        }
        holder.tvSubTagName.text = modelArrayList[position].tagName
        val currentTagNum = modelArrayList[position].tag
        // The lines below consume a "2008" entry, and this puts it back on every bind, so that row
        // is re-checked each time it is shown, whatever the user did.
        if("2008" == currentTagNum && !selectedList.contains(currentTagNum)){
            selectedList.add(currentTagNum)
        }
        // Entries in selectedList are consumed once, when the adapter is created or bound. Later binds rely on
        // rtnSaveSubTags alone, so a user's uncheck is not overridden by the initial selection.
        if(selectedList.contains(currentTagNum)){
            rtnSaveSubTags[position] = modelArrayList[position]
            selectedList.remove(currentTagNum)
        }

        if (rtnSaveSubTags[position] != null) {
            holder.checkBox.isChecked = true
        } else {
            holder.checkBox.isChecked = false
        }

        // Rows are recycled across positions, so the listeners read the row's current position
        // from this tag at click time.
        holder.checkBox.tag = position

        if("2008" == currentTagNum){
            holder.checkBox.isEnabled = false
            holder.tvSubTagName.isEnabled = false
        } else {
            holder.checkBox.isEnabled = true
            holder.tvSubTagName.isEnabled = true
        }

        holder.checkBox.setOnClickListener { v ->
            val getPosition = holder.checkBox.tag as Int  // Here we get the position that we have set for the checkbox using setTag.
            val cb = v as? CheckBox ?: return@setOnClickListener

            // CheckBox has already toggled itself by the time this listener runs, so isChecked is
            // the new state and only the map needs updating.
            if (cb.isChecked) {
                //ONのとき
                holder.checkBox.isChecked = true
                rtnSaveSubTags[getPosition] = modelArrayList[getPosition]
            } else {
                //OFFのとき
                holder.checkBox.isChecked = false
                rtnSaveSubTags.remove(getPosition)
            }

        }

        // Tapping the name does not toggle the box, so this flips it by hand and mirrors the
        // change in rtnSaveSubTags.
        holder.tvSubTagName.setOnClickListener {
            val getPosition = holder.checkBox.tag as Int  // Here we get the position that we have set for the checkbox using setTag.
            if (holder.checkBox.isChecked) {
                //OFFのとき
                holder.checkBox.isChecked = false
                rtnSaveSubTags.remove(getPosition)
            } else {
                //ONのとき
                holder.checkBox.isChecked = true
                rtnSaveSubTags[getPosition] = modelArrayList[getPosition]
            }
        }

        return view!!
    }

    /**
     * Collects the tag values of all checked rows; the order follows HashMap iteration, not list
     * position, and an empty map gives an empty list.
     */
    val rtnSaveSubTags_2: List<String>
        get() {
            var rtnPfoSaveSubTagList = ArrayList<String>()

            if(rtnSaveSubTags.isNotEmpty()){
                for ((_, rsst) in rtnSaveSubTags) {
                    rtnPfoSaveSubTagList.add(rsst.tag)
                }
            }
            return rtnPfoSaveSubTagList
        }

    private inner class ViewHolder {
        lateinit var tvSubTagName: TextView
        lateinit var checkBox: CheckBox

    }
}
