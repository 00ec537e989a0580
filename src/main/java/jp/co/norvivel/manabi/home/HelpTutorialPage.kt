/*
 * Fragment for one tutorial page: it inflates tutorial_01 and fills its image from the file in
 * assets/mypageTutorial named by imgs[index].
 */
package jp.co.norvivel.manabi.home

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

class HelpTutorialPage : IndexedPage() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var view: View? = null
        try {
            view = inflater.inflate(R.layout.tutorial_01, container, false)
            this.context!!.assets.open("mypageTutorial/" + imgs[index]).use {
                val newOpts: BitmapFactory.Options = BitmapFactory.Options()
                // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, halving the
                // bitmap's memory.
                newOpts.inPreferredConfig = Bitmap.Config.RGB_565
                val bitmap = BitmapFactory.decodeStream(it, null, newOpts)
                view.findViewById<ImageView>(R.id.img)
                    .setImageBitmap(bitmap)
            }
        } catch (e: Throwable) {
            Logger.e(e, "")
            Common.tipOutOfMemory(activity)
        }
        return view
    }
}
