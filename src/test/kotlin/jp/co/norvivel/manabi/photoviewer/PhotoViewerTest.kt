/*
 * Checks that the photo viewer's counter follows its pager. Three bitmaps are put on the shared
 * portfolio context before the viewer starts. The startIndex extra picks the page that is shown
 * first.
 */
package jp.co.norvivel.manabi.photoviewer

import android.content.Intent
import android.graphics.Bitmap
import android.widget.TextView
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stub.AppHost

@RunWith(RobolectricTestRunner::class)
class PhotoViewerTest {

    @Test
    fun pagesThroughTheTimelinePhotos() {
        // as the portfolio timeline hands them over
        pfoContext().photoViewerPhotos = arrayListOf(Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(3, 4, Bitmap.Config.ARGB_8888), Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888))
        val screen = AppHost.start(Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity::class.java).putExtra("startIndex", 1))
        // The counter is one-based over the list size, so index 1 of three photos reads 2/3.
        // Moving the pager to index 2 reads 3/3.
        assertEquals("2/3", screen.findViewById<TextView>(R.id.txt_num).text.toString())
        screen.findViewById<FixedViewPager>(R.id.pager).currentItem = 2
        assertEquals("3/3", screen.findViewById<TextView>(R.id.txt_num).text.toString())
    }
}
