/*
 * Shows a grid of frame thumbnails and, on a tap, overlays the matching full-size frame on the
 * activity's frame container. The grid adapter receives frameItems and loads thumbnails from
 * "frame/", while a tap reads the same index from frameOriginalItems. Each tap clears the
 * container before it loads anything, so at most one frame is shown at a time. Position 0
 * ("blank") loads nothing and leaves the container empty. The chosen large file name is exposed
 * through selectedFrameFileName.
 */
package jp.co.norvivel.manabi.camera

import android.graphics.BitmapFactory
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.GridView
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import java.io.IOException
import jp.co.norvivel.manabi.R

/**
 * フレームの選択を行うFragment
 */
class FrameFragment : Fragment() {
    // フレーム一覧.
    private val frameItems =
        arrayOf("blank", "1_small.png", "2_small.png", "3_small.png", "4_small.png", "5_small.png", "6_small.png")
    /**
     * Indexed in step with frameItems, so tapping grid position 3 loads "frame/3_large.png".
     */
    private val frameOriginalItems =
        arrayOf("blank", "1_large.png", "2_large.png", "3_large.png", "4_large.png", "5_large.png", "6_large.png")

    private var rootView: View? = null

    // 選択したフレームの名前を保持.
    var selectedFrameFileName: String? = null
        /**
         * Stays null until a non-blank frame loads. Picking blank or a failed read sets it back
         * to null.
         */
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_frame, container, false)
        // The grid is set up only after inflation, because it is looked up inside the new root
        // view.
        initGridView(rootView!!)
        return rootView
    }

    /**
     * フレームのアレイからグリッドビューの初期化
     * @see GridView
     */
    private fun initGridView(rootView: View) {
        // 1.定義
        var gridView = GridView::class.java.cast(rootView.findViewById(R.id.frame_gridview))
        // 2.Adapter定義
        val adapter = FrameGridListAdapter(this.requireContext(), R.layout.frame_list_item, frameItems)
        // 3.SetAdapter
        gridView?.adapter = adapter
        // 4.GridView 項目click
        gridView?.onItemClickListener = OnItemClickListener { _: AdapterView<*>?, view: View?, position: Int, _: Long ->
            val display = activity?.windowManager?.defaultDisplay
            // If there is no activity or display, getSize never runs and the overlay size stays 0
            // wide.
            val size = Point()
            display?.getSize(size)
            val width = size.x
            val height = size.x
            val frameLayout = activity?.findViewById<RelativeLayout>(R.id.frame_container_view)
            // Runs for every tap, blank included, so tapping blank removes the current frame.
            frameLayout?.removeAllViews()
            selectedFrameFileName = null
            val stampImageView = ImageView(context)
            val assetManager = context?.assets
            try {
                if (position > 0) {
                    assetManager!!.open("frame/" + frameOriginalItems[position]).use { inputStream ->
                        val bmp = BitmapFactory.decodeStream(inputStream)
                        // The bitmap is shown only when the container exists in the hosting
                        // activity.
                        if (frameLayout != null) {
                            stampImageView.setImageBitmap(bmp)
                            stampImageView.scaleType = ImageView.ScaleType.FIT_XY
                            stampImageView.layout(frameLayout.left, frameLayout.top, frameLayout.right, frameLayout.bottom)
                            val glp = RelativeLayout.LayoutParams(width, height)
                            stampImageView.layoutParams = glp
                            stampImageView.tag = 0
                            frameLayout.addView(stampImageView)
                            frameLayout.visibility = View.VISIBLE
                        }
                    }
                    // Reached only after the open and decode finish without an IOException, so a
                    // failed read leaves the name null.
                    selectedFrameFileName = frameOriginalItems[position]
                }
            } catch (e: IOException) {
                // 例外時
                Log.e("Camera", "IOException: $e")
            }
        }
    }
}
