/*
 * Shows photos that are already held in memory as swipeable, zoomable pages, with a page counter
 * and a close button. onCreate takes the bitmap list from the shared context and sets the adapter
 * on the pager. It then jumps to the requested start page and only after that registers itself as
 * page listener. The adapter builds one PhotoView per page from the same list, and onPageSelected
 * rewrites the counter whenever a page becomes current.
 */
package jp.co.norvivel.manabi.photoviewer

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.github.chrisbanes.photoview.PhotoView
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext

/**
 * ダウンロード済の写真をこのアプリ内で表示します。
 */
class PhotoViewerActivity : ManabiBaseActivity(), ViewPager.OnPageChangeListener {

    var bitmaps = arrayListOf<Bitmap>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photo_viewer)

        // The activity takes the list over, and the shared context gets a new empty list so it
        // stops holding these bitmaps.
        bitmaps = pfoContext().photoViewerPhotos
        pfoContext().photoViewerPhotos = arrayListOf<Bitmap>()

        val startIndex = intent.getIntExtra("startIndex", 0)
        // Clamps the start page to the last photo: with 3 photos and startIndex 5, the pager opens
        // on index 2.
        val startItem = Math.min(bitmaps.size - 1, startIndex)

        findViewById<FixedViewPager>(R.id.pager).adapter = adapter
        findViewById<FixedViewPager>(R.id.pager).setCurrentItem(startItem, false)
        // The listener is registered only after the jump, so the counter for the first page is
        // filled in by calling this directly.
        onPageSelected(startItem)
        findViewById<FixedViewPager>(R.id.pager).addOnPageChangeListener(this)

        findViewById<ImageView>(R.id.btn_close).setOnClickListener({ finish() })
    }

    /**
     * This is built before onCreate runs, but getCount reads the bitmaps property on every call,
     * so it sees the list assigned in onCreate.
     */
    var adapter: PagerAdapter = object : PagerAdapter() {
        override fun getCount(): Int {
            return bitmaps.size;
        }
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }
        // The returned view is the key that isViewFromObject compares against and that destroyItem
        // later removes.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val context = container.getContext()
            val image = PhotoView(context);
            image.setImageBitmap(bitmaps.get(position));
            val view: View = image;
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return view;
        }

        override fun destroyItem(container: ViewGroup, position: Int, key: Any) {
            container.removeView(key as View);
        }
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // For example, position 0 of 4 photos shows "1/4".
        findViewById<TextView>(R.id.txt_num).setText("${position + 1}/${bitmaps.size}");
    }
}
