/*
 * Shows one page of the timer hint tutorial: it inflates the page layout and fills its image view
 * with the asset picture that imageNameList holds at the page's index.
 */
package jp.co.norvivel.manabi.timer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView


import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.IndexedPage
import jp.co.norvivel.manabi.R

class TimerHintTutorialPage: IndexedPage() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        var rootView: View? = null
        try {
            rootView = inflater.inflate(R.layout.timer_hint_tutorial, container, false)
            context!!.assets.open("timer/" + imageNameList[index]).use {
                val opt = BitmapFactory.Options()
                // RGB_565 uses two bytes per pixel instead of four, which halves the decoded
                // bitmap's memory.
                opt.inPreferredConfig = Bitmap.Config.RGB_565
                val bitmap = BitmapFactory.decodeStream(it, null, opt)
                rootView!!.findViewById<ImageView>(R.id.iv_tutorial_img).setImageBitmap(bitmap)
            }
        } catch (e: Throwable) {
            // Any Throwable is logged and reported here, including OutOfMemoryError or an index
            // past imageNameList. The view is still returned, or null if inflation itself failed.
            Logger.e(e, "")
            Common.tipOutOfMemory(activity)
        }
        return rootView
    }
}

/**
 * File names under assets/timer, indexed by page position.
 */
val imageNameList = arrayOf("01.jpg", "02.jpg", "03.jpg", "04.jpg", "05.jpg")
