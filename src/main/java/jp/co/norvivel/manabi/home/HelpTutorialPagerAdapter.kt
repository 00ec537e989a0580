/*
 * Supplies the tutorial pager with PAGE_NUM pages, creating a HelpTutorialPage for each position
 * and giving it that position as its index, so the page shows imgs[position].
 */
package jp.co.norvivel.manabi.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HelpTutorialPagerAdapter(val PAGE_NUM : Int, supportFragmentManager: FragmentManager ) :
    FragmentPagerAdapter(supportFragmentManager) {
    override fun getItem(position: Int): Fragment {
        val fragment = HelpTutorialPage()
        fragment.index = position
        return fragment
    }
    override fun getCount(): Int {
        return PAGE_NUM
    }
}
