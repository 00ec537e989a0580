/*
 * Creates one tutorial page fragment per position, with the position as its index, for a pager
 * whose page count is fixed by pageNum.
 */
package jp.co.norvivel.manabi.timer

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class TimerHintTutorialPagerAdapter(val pageNum: Int, supportFragmentManager: FragmentManager): FragmentPagerAdapter(supportFragmentManager) {
    override fun getItem(position: Int): Fragment =
        TimerHintTutorialPage().apply { index = position }


    override fun getCount(): Int = pageNum

}
