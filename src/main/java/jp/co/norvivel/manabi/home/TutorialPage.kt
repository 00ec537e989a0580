/*
 * Fragment for one tutorial page: it inflates the shared page layout and fills its ImageView with
 * the asset image picked from tutorialImgs by index, which the adapter sets before the page is
 * shown.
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

/*
 * 各ページのフラグメント(画像表示)
 *
 */
class TutorialPage : IndexedPage() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView: View? = null

        try {

            rootView = inflater.inflate(R.layout.tutorial_01, container, false)

            // index must lie within 0 to 5; any other value throws and lands in the catch below.
            val istr = requireContext().assets.open("mypageTutorial/" + tutorialImgs[index])
            // use closes the asset stream even when decoding fails.
            istr.use {

                // Bitmapのサイズを小さくする (RGB_565)
                val options1 = BitmapFactory.Options()
                // RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha.
                options1.inPreferredConfig = Bitmap.Config.RGB_565
                // アセットファイルより画像を読み込む
                val bitmap = BitmapFactory.decodeStream(istr, null, options1)
                val img = rootView.findViewById<ImageView>(R.id.img)
                img.setImageBitmap(bitmap)
            }
        } catch (e: Throwable) {
            // Any Throwable, including an OutOfMemoryError from decoding, is logged and reported
            // through Common.tipOutOfMemory instead of crashing.
            Logger.e(e, "")
            Common.tipOutOfMemory(activity)
        }

        // Null if inflation failed, or a page without an image if only loading failed.
        return rootView
    }


}
