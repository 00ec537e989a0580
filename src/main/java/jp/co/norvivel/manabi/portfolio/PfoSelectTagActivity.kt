/*
 * Shows a menu of five portfolio record categories and hands the chosen one back to the caller.
 * Each tap logs a pf_category_select event with the category name. openRecordPage then builds the
 * record URL from manabiHost, stores it in pfoContext().recordCategoryUrl, and finishes with
 * RESULT_OK plus "url" and "index" extras. Closing or pressing back finishes without setting a
 * result, so the caller sees RESULT_CANCELED.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.pfoContext

class PfoSelectTagActivity : Activity() {
    /**
     * links and categorys are parallel arrays: the same index gives a category's path and its
     * analytics name, and that index is what openRecordPage returns.
     */
    val links = arrayOf("portfolio/daily/record/", "portfolio/assessment/record/", "portfolio/career/record/", "portfolio/review/record/", "portfolio/achievement/")
    val categorys = arrayOf("daily", "assessment", "career", "review", "achievement")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pfo_select_tag)

        initEvent()
    }

    override fun onResume() {
        super.onResume()
        refreshUI()
    }

    fun initEvent() {
        findViewById<ImageView>(R.id.btn_close).setOnClickListener {
            onBackPressed()
        }

        findViewById<FrameLayout>(R.id.menu_1001).setOnClickListener {
            GA.event("pf_category_select", mapOf("category" to categorys[0]))
            openRecordPage(0)
        }
        findViewById<FrameLayout>(R.id.menu_1002).setOnClickListener {
            GA.event("pf_category_select", mapOf("category" to categorys[1]))
            openRecordPage(1)
        }
        findViewById<FrameLayout>(R.id.menu_1003).setOnClickListener {
            GA.event("pf_category_select", mapOf("category" to categorys[2]))
            openRecordPage(2)
        }
        // menu_1004 maps to index 4 (achievement) and menu_1005 to index 3 (review), so the menu
        // ids do not follow array order.
        findViewById<FrameLayout>(R.id.menu_1004).setOnClickListener {
            GA.event("pf_category_select", mapOf("category" to categorys[4]))
            openRecordPage(4)
        }
        findViewById<FrameLayout>(R.id.menu_1005).setOnClickListener {
            GA.event("pf_category_select", mapOf("category" to categorys[3]))
            openRecordPage(3)
        }

        findViewById<ImageView>(R.id.btn_howto).setOnClickListener {
            Common.openManabiIn("portfolio/tutorial/what/", this)
        }
    }

    /**
     * index must be 0 to 4 to fit both arrays; index 1, for example, yields manabiHost +
     * "portfolio/assessment/record/" in both the extra and recordCategoryUrl.
     */
    fun openRecordPage(index: Int) {
        val url = appContext().manabiHost + links[index]
        val data = Intent()
        data.putExtra("url", appContext().manabiHost + links[index])
        data.putExtra("index", index)

        pfoContext().recordCategoryUrl = url

        setResult(RESULT_OK, data)
        finish()
    }

    fun refreshUI() {
    }

    /**
     * super finishes the activity first; the log line still runs afterward.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        Logger.d("press back")
    }

    fun onMenuClick() {
    }
}
