/*
 * Backs the stamp grid: each cell shows the asset image named at its position, plus a lock overlay
 * when its 1-based number is in the lock list. The base ArrayAdapter is given no items, so
 * getCount supplies the size from itemList and getView does all the binding. Cell views are reused
 * through an ItemHolder kept in each view's tag.
 */
package jp.co.norvivel.manabi.camera

import android.content.Context
import android.graphics.BitmapFactory
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import jp.co.norvivel.manabi.R

class StampGridListAdapter : ArrayAdapter<StampGridListAdapter.ItemHolder> {
    private val resource: Int
    private val itemList: Array<String>?
    private val lockItemIndexList: Array<Int>

    class ItemHolder {
        var name: TextView? = null
        var stamp: ImageView? = null
        var stamp_unlock: ImageView? = null
    }

    constructor(
        context: Context,
        resource: Int,
        itemList: Array<String>?,
        lockItemIndexList: Array<Int>
    ) : super(context, resource) {
        this.resource = resource
        this.itemList = itemList
        this.lockItemIndexList = lockItemIndexList
    }

    override fun getCount(): Int {
        // A null list yields an empty grid.
        return itemList?.size ?: 0
    }

    override fun getView(
        position: Int,
        convertView: View?,
        parent: ViewGroup
    ): View {
        val stampView: View
        val itemHolder: ItemHolder
        // A fresh view has its child views looked up once and stored in its tag; a recycled
        // convertView reuses that holder.
        if (convertView == null) {
            val inflater =
                LayoutInflater.from(context)
            stampView = inflater.inflate(resource, null)
            itemHolder = ItemHolder()
            itemHolder.name = stampView.findViewById(R.id.stampTextView)
            itemHolder.stamp = stampView.findViewById(R.id.stamp)
            itemHolder.stamp_unlock = stampView.findViewById(R.id.stamp_unlock)
            stampView.tag = itemHolder

        } else {
            stampView = convertView
            itemHolder = stampView.tag as ItemHolder
        }

        val assetMgr = context.assets

        try {
            // The image is decoded from the asset on every bind; a missing file is only logged and
            // leaves the cell's previous image in place.
            assetMgr.open("stamp/" + itemList!![position]).use { inputStream ->
                val bitmap =
                    BitmapFactory.decodeStream(inputStream)

                itemHolder.stamp!!.setImageBitmap(bitmap)
                itemHolder.name!!.setPaddingRelative(0, 0, 0, 0)
                itemHolder.stamp!!.setPaddingRelative(0, 0, 0, 0)
                itemHolder.stamp!!.setPadding(0, 0, 0, 0)
                itemHolder.name!!.setPadding(0, 0, 0, 0)
                itemHolder.name!!.setWidth(0)
            }
        } catch (e: IOException) {
            Log.e("Camera", "IOException: $e")
        }
        // Both branches set visibility because a recycled view keeps the overlay state of the cell
        // it showed before.
        if(lockItemIndexList.contains(position+1)) {
            itemHolder.stamp_unlock!!.visibility = View.VISIBLE
        } else {
            itemHolder.stamp_unlock!!.visibility = View.GONE
        }

        return stampView
    }
}
