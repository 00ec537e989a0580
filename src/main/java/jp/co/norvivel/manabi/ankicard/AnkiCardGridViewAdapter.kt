/*
 * Adapts a list of per-question answer codes to a results grid. Each cell shows the 1-based
 * question number and an icon for the current answer and, when a previous result list is given, an
 * icon for the earlier answer at the same position. Code "2" maps to buttonImageList[0], "1" to
 * buttonImageList[1], and any other value clears the icon. Each cell's ViewHolder is kept in the
 * view tag so recycled cells skip repeated findViewById calls.
 */
package jp.co.norvivel.manabi.ankicard

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import jp.co.norvivel.manabi.R

class AnkiCardGridViewAdapter : BaseAdapter {
    /**
     * Must be non-null, because getCount and getView dereference it with !!; its size sets the
     * number of cells.
     */
    private var answerResultList: List<String>?=null
    /**
     * When it is non-empty it is read at each grid position, so it needs at least as many entries
     * as answerResultList.
     */
    private var prevResultList: List<String>?=null
    private var layoutInflater: LayoutInflater? = null
    private var context: Context? = null

    constructor(context: Context?, answerResultList: List<String>?, prevResultList:List<String>?) {
        this.answerResultList = answerResultList
        this.prevResultList = prevResultList
        this.context = context
        this.layoutInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return answerResultList!!.size
    }

    override fun getItem(position: Int): Any {
        return answerResultList!!.get(position)
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

        val viewHolder : ViewHolder
        var resultView = convertView
        // A recycled view already holds its ViewHolder in its tag; a new one is inflated only
        // here. With no inflater, getView returns null.
        if (resultView == null) {
            resultView = if (layoutInflater == null)
                null else layoutInflater!!.inflate(R.layout.ankicard_gridview_item, null)
            viewHolder = ViewHolder()

            viewHolder.tv_result_no = resultView?.findViewById(R.id.tv_result_no)
            viewHolder.iv_result = resultView?.findViewById(R.id.iv_result)
            viewHolder.rl_prev_group = resultView?.findViewById(R.id.rl_prev_group)
            resultView?.tag = viewHolder
        } else {
            viewHolder = resultView.tag as ViewHolder
        }
        // A null or empty previous list hides the previous-answer group in every cell.
        if (prevResultList == null || prevResultList!!.isEmpty()) {  viewHolder.rl_prev_group?.visibility = View.GONE } else {
            viewHolder.rl_prev_group?.visibility = View.VISIBLE
            val prevAnswer = prevResultList!!.get(position)
            val ivPrevResult = viewHolder.rl_prev_group?.findViewById<ImageView>(R.id.iv_prev_result)
            if (prevAnswer == "2") {
                ivPrevResult?.background = context?.resources?.getDrawable(buttonImageList[0], null)
            } else if (prevAnswer == "1") {
                ivPrevResult?.background = context?.resources?.getDrawable(buttonImageList[1], null)
            } else {
                ivPrevResult?.background = null
            }
        }
        var value = answerResultList!!.get(position)
        if (value != null) {
            // Position 0 shows "1", position 1 shows "2", and so on.
            viewHolder.tv_result_no?.text = (position + 1).toString()
            if (value == "2") {
                viewHolder.iv_result?.background = context?.resources?.getDrawable(buttonImageList[0], null)
            } else if (value == "1") {
                viewHolder.iv_result?.background = context?.resources?.getDrawable(buttonImageList[1], null)
            } else {
                viewHolder.iv_result?.background = null
            }
            if (value == "1") {
            }
        }
        return resultView
    }

    class ViewHolder {
        var tv_result_no : TextView? = null
        var iv_result : ImageView? = null
        var rl_prev_group: RelativeLayout? = null
    }
}
