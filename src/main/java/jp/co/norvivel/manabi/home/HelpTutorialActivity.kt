/*
 * Shows a full-screen, swipeable tutorial of PAGE_NUM pages built by HelpTutorialPagerAdapter,
 * with a PageIndicatorView bound to the same pager. The close icon and the close text both go
 * through onBackPressed. Page scroll callbacks track an attempt to swipe past the last page, using
 * isLastPageSwiped and counterPageScroll.
 */
package jp.co.norvivel.manabi.home

import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.rd.PageIndicatorView

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R

class HelpTutorialActivity : ManabiBaseActivity(), ViewPager.OnPageChangeListener {

    private val PAGE_NUM = 2
    private val EPSILON = 0.001f
    private lateinit var viewPager: ViewPager
    private var counterPageScroll = 0
    private var isLastPageSwiped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_tutorial)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        counterPageScroll = 0
        viewPager =  findViewById(R.id.vp_pager) as ViewPager
        val adapter = HelpTutorialPagerAdapter(PAGE_NUM, supportFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(this)

        val pageIndicatorView: PageIndicatorView = findViewById(R.id.pageIndicatorView)
        pageIndicatorView.count = PAGE_NUM
        pageIndicatorView.selection = 0
        pageIndicatorView.setViewPager(viewPager)

        findViewById<ImageView>(R.id.iv_close_icon).setOnClickListener {
            onBackPressed();
        }

        findViewById<TextView>(R.id.tv_close_button).setOnClickListener {
            onBackPressed();
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // With PAGE_NUM 2, a drag on page 1 with offset below 0.001 first sets the flag, because
        // such an offset is always under 0.5. The next such call skips this branch and reaches the
        // reset below.
        if (position == PAGE_NUM - 1 && positionOffset < EPSILON && !isLastPageSwiped) {
            isLastPageSwiped = positionOffset < 0.5
            return
        }
        // Scrolling back to an earlier page clears the flag, so only a second idle callback on the
        // last page counts.
        if (position < PAGE_NUM - 1) {
            isLastPageSwiped = false
        }
        if (isLastPageSwiped && position == PAGE_NUM - 1) {
            isLastPageSwiped = false
            // Records the last page index, which is 1 for two pages.
            counterPageScroll = PAGE_NUM - 1
        }
    }

    override fun onPageScrollStateChanged(p0: Int) {}
    override fun onPageSelected(position: Int) {}
}

/**
 * Asset file names, one per page position; the array needs at least PAGE_NUM entries, or
 * imgs[index] throws inside HelpTutorialPage.
 */
val imgs = arrayOf("02.jpg", "03.jpg")
