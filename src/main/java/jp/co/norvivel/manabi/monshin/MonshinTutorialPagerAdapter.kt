/*
 * Gives the ViewPager a fixed page count and a new TutorialPage for each position, with index set
 * to that position so the page picks its image.
 */
package jp.co.norvivel.manabi.monshin

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class MonshinTutorialPagerAdapter(val PAGE_NUM: Int, fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

    override fun getCount(): Int {
        return PAGE_NUM
    }

    override fun getItem(position: Int): Fragment {
        val tutorialPage = TutorialPage()
        tutorialPage.index = position
        return tutorialPage
    }
}
