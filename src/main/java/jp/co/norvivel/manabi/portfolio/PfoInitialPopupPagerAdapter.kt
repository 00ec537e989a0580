/*
 * Supplies the three fixed introduction pages to the ViewPager by position. Any position outside 0
 * to 2 falls back to the first page. PAGE_NUM must match the count used by PfoInitialPopupActivity
 * for its last-page check.
 */
package jp.co.norvivel.manabi.portfolio

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class PfoInitialPopupPagerAdapter : FragmentPagerAdapter {

    // ページ数
    private val PAGE_NUM = 3;

    constructor(supportFragmentManager: FragmentManager) : super(supportFragmentManager) {
    }

    override fun getCount(): Int {
        return PAGE_NUM
    }

    override fun getItem(position: Int): Fragment {
        when (position) {
            0 -> return PfoPopupPage01()
            1 -> return PfoPopupPage02()
            2 -> return PfoPopupPage03()
            else -> return PfoPopupPage01()
        }
    }
}
