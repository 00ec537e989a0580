/*
 * Hosts a two-page pager. Page 0 records a review through PfoRecordReviewFragment, and page 1
 * lists related records through PfoFilterResultForReview. Selecting page 1 while the timeline has
 * no tags, or reselecting it, opens PfoFilterActivity with the current tags. Tags returned from
 * that screen replace the timeline's tags and reload it. While page 0 is showing, every touch is
 * also forwarded to the review fragment before normal dispatch.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext

class PfoRecordReviewActivity : ManabiBaseActivity(), TabLayout.OnTabSelectedListener {

    var lastTabPosition = 0
    /**
     * The adapter returns these same two instances on every getItem call, so the activity keeps
     * direct references to the live pages.
     */
    val review = PfoRecordReviewFragment()
    var timeline = PfoFilterResultForReview()

    val adapter = object: FragmentStatePagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return if (position == 0) { review } else { timeline }
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (position == 0) { "記録する" } else { "関連する記録を確認する" }
        }

        override fun getCount() = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is discarded and super gets null, so the fragment manager restores no
        // earlier fragments; the pager then uses the instances held above.
        savedInstanceState?.clear()
        super.onCreate(null)

        setContentView(R.layout.activity_pfo_record_review)

        // The tabs take their count and titles from the adapter once it is assigned two lines
        // below.
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(this)
        findViewById<ViewPager>(R.id.pager).adapter = adapter

        findViewById<ImageView>(R.id.btn_nav_back).setOnClickListener {
            finish()
        }
    }

    override fun onTabSelected(p0: TabLayout.Tab?) {
        p0?.let {
            // The filter opens by itself only on the first visit to the timeline tab, while its
            // tag list is still empty.
            if (1 == it.position && timeline.tags.isEmpty()) {
                startFilter()
            }
        }
    }

    override fun onTabUnselected(p0: TabLayout.Tab?) {
        p0?.let {
            lastTabPosition = it.position
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {
        if (1 == tab.position) {
            startFilter()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The review fragment sees each touch first, but only while it is attached and its page is
        // current.
        if (findViewById<ViewPager>(R.id.pager).currentItem == 0 && review.isAdded) {
            review.dispatchTouchEvent(ev)
        }

        // An exception during normal dispatch is logged, and the event is then reported as
        // unhandled.
        try {
            return super.dispatchTouchEvent(ev)
        } catch (e: Throwable) {
            Logger.e(e, "")
        }

        return false
    }

    private fun startFilter() {
        // With no tagModal in the portfolio context, the filter screen is never opened.
        if (pfoContext().tagModal == null) {
            return
        }

        val intent = Intent(this, PfoFilterActivity::class.java)
        val tags = timeline.tags
        intent.putStringArrayListExtra("tags", tags)
        startActivityForResult(intent, requestCodeFilter)
    }

    /**
     * A filter result replaces the tags and reloads only when it is OK and carries a non-empty
     * list; cancelling leaves the current tags. A successful edit reloads the timeline, and any
     * other request code goes to super and then reloads regardless of the result.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d("onActivityResult requestCode : " + requestCode)

        if (requestCode == requestCodeFilter) {
            if (resultCode == RESULT_OK && data != null) {
                val tags = data.getStringArrayListExtra("tags")
                if (tags != null && !tags.isEmpty()) {
                    timeline.tags = tags
                    timeline.load()
                }
            }
        } else if (requestCode == requestEditRecord) {
            if (resultCode == RESULT_OK) {
                timeline.load()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            timeline.load()
        }
    }
}
