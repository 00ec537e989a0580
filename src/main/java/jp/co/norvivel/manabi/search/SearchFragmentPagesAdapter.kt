/*
 * Feeds a fixed list of search result fragments and their tab titles to a ViewPager, one page per
 * list entry.
 */
package jp.co.norvivel.manabi.search

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * fm is force-unwrapped, so a null manager throws on construction; tabTitle needs at least as many
 * entries as fmList or getPageTitle throws.
 */
class SearchFragmentPagesAdapter(var fmList: List<SearchResultFragment>, fm: FragmentManager?, var tabTitle: Array<String>) : FragmentStatePagerAdapter(fm!!) {

    override fun getItem(position: Int) = fmList[position]

    override fun getCount(): Int {
        return fmList.size
    }

    override fun getPageTitle(position: Int): String {
        return tabTitle[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Fragments are kept; nothing is destroyed here
    }

}
