/*
 * Shows a grid of ten stamp images from the app's stamp asset folder. When an unlocked cell is
 * tapped, it adds a StampTouchView holding that image to a container view in the host activity.
 * How many cells are unlocked depends on the stored total login days. initGridView trims
 * lockIndexList by that count, then hands the file names and the locked numbers to
 * StampGridListAdapter. Lock numbers are 1-based, so grid position p is locked when p+1 is in the
 * list, both in the adapter and in the click handler.
 */
package jp.co.norvivel.manabi.camera

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import androidx.fragment.app.Fragment
import java.io.IOException
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext

class StampFragment : Fragment() {
    private var rootView: View? = null
    private val stampItemList: MutableList<String> = mutableListOf()
    /**
     * Locked stamp numbers, 1-based; stamps 1 to 5 are never in it. The list is only ever shrunk
     * or emptied, so building the grid again never locks a stamp that was unlocked before.
     */
    private var lockIndexList: MutableList<Int> = mutableListOf(6,7,8,9,10)

    private fun getStampDefaultList(): Array<String> {
        return arrayOf(
            "1.png",
            "2.png",
            "3.png",
            "4.png",
            "5.png",
            "6.png",
            "7.png",
            "8.png",
            "9.png",
            "10.png"
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_stamp, container, false)
        initGridView(rootView!!)
        return rootView
    }

    private fun initGridView(view: View) {
        // Not being logged in counts as zero days, which keeps all five lockable stamps locked.
        val totalDays = if(Common.isLogin()) {
            appContext().cameraTotalLoginDays
        } else {
            0
        }
        stampItemList.clear()
        stampItemList.addAll(getStampDefaultList())
        // Example: 12 days matches 10..19 and removes 6, 7 and 8, leaving stamps 9 and 10 (grid
        // positions 8 and 9) locked. Anything from 0 to 2 days falls to else and keeps all five
        // locked.
        when {
            totalDays in 3..4 -> {
                lockIndexList.remove(6)
            }
            totalDays in 5..9 -> {
                lockIndexList.remove(6)
                lockIndexList.remove(7)
            }
            totalDays in 10..19 -> {
                lockIndexList.remove(6)
                lockIndexList.remove(7)
                lockIndexList.remove(8)
            }
            totalDays in 20..29 -> {
                lockIndexList.remove(6)
                lockIndexList.remove(7)
                lockIndexList.remove(8)
                lockIndexList.remove(9)
            }
            totalDays >= 30 -> {
                lockIndexList = mutableListOf()
            }
            else -> {
                // Do nothing
            }
        }

        val gridView = view.findViewById<GridView>(R.id.stamp_gridview)
        gridView.adapter = StampGridListAdapter(
            requireContext(),
            R.layout.stamp_list_item,
            stampItemList.toTypedArray(),
            lockIndexList.toTypedArray()
        )
        // A tap on a locked cell does nothing at all.
        gridView.setOnItemClickListener { _, _, position, _ ->
            if(!lockIndexList.contains(position+1)) {
                val parentStamp: ViewGroup? = activity?.findViewById(R.id.stamp_container_view)
                // No stamp is added once the container holds 10 children. It is still made
                // visible.
                if (parentStamp != null && parentStamp.childCount < 10) {
                    addStampImageView(parentStamp, position)
                }
                parentStamp?.visibility = View.VISIBLE
            }
        }
    }

    private fun addStampImageView(parentStamp: ViewGroup, position: Int) {
        val inflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val stampImageView = inflater.inflate(R.layout.stamp_imageview, parentStamp, false)
        val image: StampTouchView? = stampImageView?.findViewById(R.id.stv_xueyou)
        val assetMgr = context?.assets
        // If the asset cannot be opened, the view is still added to the container, but without a
        // bitmap or a file name.
        try {
            assetMgr!!.open("stamp/" + stampItemList[position]).use { inputStream ->
                val bitmap =
                    BitmapFactory.decodeStream(inputStream)
                image?.setImageBitamp(bitmap)
            }
            image!!.setImageFileName(stampItemList[position])
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // The stamp starts centred in the container; integer division drops the half pixel, so a
        // 1081-pixel width gives 540.
        val centerPoint = PointF((parentStamp.width / 2).toFloat(), (parentStamp.height / 2).toFloat())
        image?.setCenterPoint(centerPoint)
        parentStamp.addView(stampImageView)
    }
}
