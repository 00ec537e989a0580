/*
 * Shows a single daily-record fragment on its own screen, with a back button that closes it and
 * every touch passed to the fragment before normal dispatch.
 */
package jp.co.norvivel.manabi.portfolio

import android.os.Bundle
import android.view.MotionEvent
import android.widget.ImageView

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R

/**
 * 日常記録活動
 */
class PfoRecordDailyActivity : ManabiBaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null skips restoring saved fragments, so the fragment placed below is the only
        // one.
        super.onCreate(null)
        setContentView(R.layout.activity_pfo_record_daily)

        findViewById<ImageView>(R.id.btn_nav_back)?.also {
            it.setOnClickListener {
                finish()
            }
        }
        frag = PfoRecordDailyFragment()
        // commitNow attaches the fragment before onCreate returns, rather than later.
        supportFragmentManager.beginTransaction().replace(R.id.content, frag).commitNow()
    }

    lateinit var frag: PfoRecordDailyFragment

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        frag.dispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }
}
