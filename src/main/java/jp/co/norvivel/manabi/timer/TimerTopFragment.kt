/*
 * Hosts a two-page ViewPager, with a timer page at 0 and a stopwatch page at 1. It keeps the page
 * in step with the activity-scoped TimerBottomBaseViewModel.currentTab. Clicks on the custom tab
 * views and the observer of currentTab both change the pager's currentItem. The pager's
 * onPageSelected writes the new index back to currentTab and repaints the tabs with setTab. Each
 * change only happens when the pager is on the other page, so a write-back that reaches the
 * observer finds the page already set and stops there.
 */
package jp.co.norvivel.manabi.timer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import jp.co.norvivel.manabi.R

class TimerTopFragment : Fragment() {

    /**
     * The timerPage and stopWatchPage fields below are created once per fragment, and the adapter
     * hands out those same instances.
     */
    var adapter: FragmentStatePagerAdapter? = null
    val timerBottomBaseViewModel: TimerBottomBaseViewModel by activityViewModels()
    val timerPage = TimerPageFragment()
    val stopWatchPage = StopWatchPageFragment()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_timer_top, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        // The first call marks the countdown tab as selected. The second selects the countdown tab
        // when currentTab is 0 or null, and the stopwatch tab for any other value.
        setTab(true)
        setTab(timerBottomBaseViewModel.currentTab.value?.let { it == 0 } ?: true)
        initListener()
    }

    fun initView() {
        // getItem falls back to the timer page for any position outside 0 and 1, though getCount
        // limits the pager to two.
        adapter = object : FragmentStatePagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment = when (position) {
                0 -> timerPage
                1 -> stopWatchPage
                else -> timerPage
            }

            override fun getCount(): Int = 2
        }

        requireView().findViewById<ViewPager>(R.id.timer_top_pager).adapter = adapter
        // When currentTab is null the pager starts on page 0; otherwise it starts on the stored
        // index.
        if (timerBottomBaseViewModel.currentTab.value == null) {
            requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 0
        } else {
            requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem =
                timerBottomBaseViewModel.currentTab.value!!
        }
    }

    fun initListener() {
        // ViewModelのCurrentTab更新監視
        timerBottomBaseViewModel.currentTab.observe(viewLifecycleOwner) { currentTab ->
            currentTab?.let {
                if (currentTab == 0) {
                    if (requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem == 1) {
                        setTab(true)
                        requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 0
                    }
                } else {
                    if (requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem == 0) {
                        setTab(false)
                        requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 1
                    }
                }
            } ?: run {
                if (requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem == 0) {
                    setTab(false)
                    requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 1
                }
            }
        }

        // カウントダウン
        requireView().findViewById<RelativeLayout>(R.id.timer_countdown_tab).setOnClickListener {
            if (requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem == 1) {
                setTab(true)
                requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 0
            }
        }

        // ストップウォッチ
        requireView().findViewById<RelativeLayout>(R.id.timer_stopwatch_tab).setOnClickListener {
            if (requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem == 0) {
                setTab(false)
                requireView().findViewById<ViewPager>(R.id.timer_top_pager).currentItem = 1
            }
        }

        // ViewPagerTab切り替え
        requireView().findViewById<ViewPager>(R.id.timer_top_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Keeps the tab highlight and the ViewModel in step with the visible page. Any
                // position other than 0 or 1 only restores the countdown highlight and leaves
                // currentTab unchanged.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            setTab(true)
                            timerBottomBaseViewModel.setCurrentTab(0)
                        }
                        1 -> {
                            setTab(false)
                            timerBottomBaseViewModel.setCurrentTab(1)
                        }
                        else -> {
                            setTab(true)
                        }
                    }
                }
                override fun onPageScrollStateChanged(state: Int) {}
            }
        )
    }


    /**
     * Passing true selects the countdown tab's container, icon and text, and the bg_1 and bg_21
     * views. The stopwatch tab and the bg_3 and bg_23 views get the opposite value, so exactly one
     * side shows as selected.
     */
    private fun setTab(isSelected: Boolean) {
        requireView().findViewById<RelativeLayout>(R.id.timer_countdown_tab).isSelected = isSelected
        requireView().findViewById<ImageView>(R.id.timer_countdown_tab_icon).isSelected = isSelected
        requireView().findViewById<TextView>(R.id.timer_countdown_tab_text).isSelected = isSelected
        requireView().findViewById<RelativeLayout>(R.id.timer_stopwatch_tab).isSelected = !isSelected
        requireView().findViewById<ImageView>(R.id.timer_stopwatch_tab_icon).isSelected = !isSelected
        requireView().findViewById<TextView>(R.id.timer_stopwatch_tab_text).isSelected = !isSelected
        requireView().findViewById<TextView>(R.id.tv_timer_tab_bg_1).isSelected = isSelected
        requireView().findViewById<TextView>(R.id.tv_timer_tab_bg_3).isSelected = !isSelected
        requireView().findViewById<TextView>(R.id.tv_timer_tab_bg_21).isSelected = isSelected
        requireView().findViewById<TextView>(R.id.tv_timer_tab_bg_23).isSelected = !isSelected
    }
}
