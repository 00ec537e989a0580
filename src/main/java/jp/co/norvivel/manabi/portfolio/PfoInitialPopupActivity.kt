/*
 * A three-page introduction shown in a ViewPager with a "next" button that moves forward one page.
 * On the last page the next button is hidden and the btn_set grid appears in its place. That grid
 * holds the top button, which just closes, and the write button, which starts a daily record and
 * then closes. PAGE_NUM must match the count in PfoInitialPopupPagerAdapter, or the last-page
 * check in onPageSelected will fire on the wrong page.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.View
import android.widget.GridLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R

class PfoInitialPopupActivity : ManabiBaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    // ページ数
    private val PAGE_NUM = 3;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pfo_initial_popup)

        val adapter = PfoInitialPopupPagerAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(this)

        // The first shown page is index 0, so the buttons start in their non-last-page state;
        // onPageSelected swaps them afterwards.
        findViewById<TextView>(R.id.button_next)?.visibility = View.VISIBLE
        findViewById<GridLayout>(R.id.btn_set).visibility = View.INVISIBLE

        initEvents()

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    fun initEvents() {
        // Buttons are looked up with ?.let, so a layout without them simply gets no listener.
        findViewById<TextView>(R.id.button_next)?.let() {
            it.setOnClickListener() {
                findViewById<ViewPager>(R.id.pager)
                    .setCurrentItem(findViewById<ViewPager>(R.id.pager).getCurrentItem() + 1, true);
            }
        }
        findViewById<TextView>(R.id.button_top)?.let() {
            it.setOnClickListener() {
                Logger.d("to Top")
                onBackPressed()
            }
        }
        findViewById<TextView>(R.id.button_write)?.let() {
            it.setOnClickListener() {
                Logger.d("to Write")
                // Starts the daily record, then closes this popup through onBackPressed.
                PfoCommon.writeRecordDaily(this@PfoInitialPopupActivity)
                onBackPressed()
            }
        }

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
        // With PAGE_NUM = 3 the last index is 2, so only the third page shows btn_set.
        if (position == PAGE_NUM - 1) {
            Logger.d("最終ページ")
            findViewById<TextView>(R.id.button_next)?.let { it.visibility = View.INVISIBLE }
            findViewById<GridLayout>(R.id.btn_set).visibility = View.VISIBLE
        } else {
            Logger.d("最終ページ以外")
            findViewById<TextView>(R.id.button_next)?.let { it.visibility = View.VISIBLE }
            findViewById<GridLayout>(R.id.btn_set).visibility = View.INVISIBLE
        }

    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onClick(v: View?) {

    }

}
