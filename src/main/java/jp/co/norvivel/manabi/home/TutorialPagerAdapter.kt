/*
 * Supplies the ViewPager with one TutorialPage per position, for the PAGE_NUM pages the activity
 * passes in.
 */
package jp.co.norvivel.manabi.home

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/*
 * ViewPager条件制御クラス
 */
class TutorialPagerAdapter(val PAGE_NUM: Int, supportFragmentManager: FragmentManager) : FragmentPagerAdapter(supportFragmentManager) {
    /**
     * 表示するFragmentを返す
     * @param position ViewPagerのインデックス(0始まり)
     * @return 表示するFragmentのインスタンスを返す
     */
    override fun getItem(position: Int): Fragment {
        // FragmentPagerAdapter calls this only for positions without an existing fragment; the
        // index set here chooses the image.
        val fragment = TutorialPage()
        fragment.index = position
        return fragment
    }

    /**
     * @return ページ数
     */
    override fun getCount(): Int {
        // Must not exceed the size of tutorialImgs, or pages past it fail to load their image.
        return PAGE_NUM
    }


}
