/*
 * Gives a pager a fixed list of fragments, where position n returns fmList[n] and the page count
 * equals the list size.
 */
package jp.co.norvivel.manabi.camera

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * アイテムを入れ替えるスタイルのFragmentStatePagerAdapter
 */
class FragmentPagesAdapter(var fmList: List<Fragment>, fm: FragmentManager?) : FragmentStatePagerAdapter(fm!!) {
    override fun getItem(position: Int): Fragment {
        return fmList[position]
    }

    override fun getCount(): Int {
        return fmList.size
    }

}
