/*
 * Builds one tutorial page view and shows the image selected by index from imgs, read from the app
 * assets under "mypageTutorial/". The bitmap is decoded in RGB_565, which uses 2 bytes per pixel
 * instead of the 4 of ARGB_8888. Any Throwable, including OutOfMemoryError during decoding, is
 * logged and reported through Common.tipOutOfMemory. Then the view is returned anyway: the
 * inflated view without an image, or null if inflation itself failed.
 */
package jp.co.norvivel.manabi.monshin

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView


import com.orhanobut.logger.Logger

import java.io.InputStream

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.IndexedPage
import jp.co.norvivel.manabi.R

class TutorialPage : IndexedPage() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        var v: View? = null
        try {
            v = inflater.inflate(R.layout.tutorial_01, container, false)
            var assetManager = context!!.getAssets()
            var inputstream: InputStream = assetManager.open("mypageTutorial/" + imgs[index])
            // use closes the asset stream after decoding, also when decoding throws.
            inputstream.use { inputStream ->
                var options: BitmapFactory.Options = BitmapFactory.Options()
                options.inPreferredConfig = Bitmap.Config.RGB_565
                var image: Bitmap? = BitmapFactory.decodeStream(inputStream, null, options)
                v!!.findViewById<ImageView>(R.id.img).setImageBitmap(image)
            }
        } catch (e: Throwable) {
            Logger.e(e, "")
            Common.tipOutOfMemory(activity as Activity?)
        }
        return v
    }
}
