/*
 * Shows a two-page swipeable tutorial and leaves it when the user moves past the last page, either
 * by swiping or by tapping next. MonshinTutorialPagerAdapter builds one TutorialPage per position,
 * and a page indicator follows the ViewPager. onPageScrolled uses isLastPageSwiped to spot a
 * further scroll event while already on the last page, and onClick uses counterPageScroll, which
 * reaching PAGE_NUM means one step beyond the last page. On exit the target depends on
 * Common.isLogin(): MonshinShinroActivity when it returns true, HomeBottomBaseActivity otherwise.
 * Two other buttons jump straight to the SEISEKI fragment of HomeBottomBaseActivity.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.rd.PageIndicatorView

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.home.FragmentType
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity

/**
 * Image file names read by TutorialPage through its index; there is one entry per page, so its
 * size matches PAGE_NUM.
 */
val imgs = arrayOf("02.jpg", "03.jpg")

class MonshinTutorialActivity : ManabiBaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    private val PAGE_NUM = 2
    // Offset below this counts as resting exactly on a page.
    private val EPSILON = 0.001f
    private lateinit var viewPager: ViewPager
    // Page counter for button navigation; reaching PAGE_NUM starts the exit from the tutorial.
    private var counterPageScroll = 0
    // Becomes true at the first rest on the last page; the next scroll event there triggers the
    // exit.
    private var isLastPageSwiped = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_tutorial)
        counterPageScroll = 0

        viewPager = findViewById(R.id.vp_pager)
        val adapter = MonshinTutorialPagerAdapter(PAGE_NUM, supportFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(this)

        val pageIndicatorView = findViewById(R.id.pageIndicatorView) as PageIndicatorView
        pageIndicatorView.setCount(PAGE_NUM)
        pageIndicatorView.setSelection(0)
        pageIndicatorView.setViewPager(viewPager)
        findViewById<RelativeLayout>(R.id.rl_back_group)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_next_group)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_goto_seiseki)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_goto_seiseki_header_group)?.setOnClickListener(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }


    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // First rest on the last page (position 1, offset near 0) only arms the flag and returns.
        if (position == PAGE_NUM - 1 && positionOffset < EPSILON && !isLastPageSwiped) {
            isLastPageSwiped = positionOffset < 0.5
            return
        }

        // Scrolling that shows the first page again disarms the flag, so going back cancels a
        // pending exit.
        if (position < (PAGE_NUM - 1)) {
            isLastPageSwiped = false
        }

        // Armed and still on the last page, as when the user drags again past its end: disarm so
        // it fires once, then leave the tutorial.
        if (isLastPageSwiped && position == PAGE_NUM - 1) {
            isLastPageSwiped = false

            counterPageScroll = PAGE_NUM - 1
            if (Common.isLogin()) {
                val intent = Intent(this, MonshinShinroActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }

    override fun onPageSelected(position: Int) {
        if (position < (PAGE_NUM - 1)) {
            // Page 0 hides back; every other page, including the last, shows both back and next.
            if (position == 0) {
                findViewById<RelativeLayout>(R.id.rl_back_group)?.visibility = View.GONE
            } else {
                findViewById<RelativeLayout>(R.id.rl_back_group)?.visibility = View.VISIBLE
            }
            findViewById<RelativeLayout>(R.id.rl_next_group)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_back_group)?.visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_next_group)?.visibility = View.VISIBLE
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    override fun onClick(v: View?) {
        // The counter is synced to the visible page before each button changes it.
        counterPageScroll = viewPager.currentItem
        when (v?.id) {
            R.id.tv_goto_seiseki -> {
                var intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("fragmentFlag", FragmentType.SEISEKI.name)
                startActivity(intent)
            }
            R.id.rl_back_group -> {
                if (viewPager.currentItem != 0) {
                    // Counter never goes below 0.
                    if (counterPageScroll <= 0) {
                        counterPageScroll = 0
                    } else {
                        counterPageScroll--
                    }
                    viewPager.setCurrentItem(viewPager.currentItem - 1, true)
                }
            }
            R.id.rl_next_group -> {
                // Items run from 0 to PAGE_NUM - 1, so this test passes on every page and next is
                // never blocked.
                if (viewPager.currentItem != PAGE_NUM) {
                    if (counterPageScroll >= PAGE_NUM) {
                        counterPageScroll = PAGE_NUM
                    } else {
                        // On the last page this moves the counter from 1 to 2, which is PAGE_NUM
                        // and triggers the exit below.
                        counterPageScroll++
                    }
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                }
            }
            R.id.rl_goto_seiseki_header_group -> {
                var intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                intent.putExtra("fragmentFlag", FragmentType.SEISEKI.name)
                startActivity(intent)
            }
        }

        // Reset to the last index before leaving, so returning to this activity starts counting
        // from the last page.
        if (counterPageScroll == PAGE_NUM) {
            counterPageScroll = PAGE_NUM - 1
            if (Common.isLogin()) {
                val intentShinro = Intent(this, MonshinShinroActivity::class.java)
                startActivity(intentShinro)
            } else {
                val intent = Intent(this, HomeBottomBaseActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
        }
    }
}
