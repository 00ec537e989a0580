/*
 * Hosts the timer section: a bottom navigation bar switches among four fragments (timer/stopwatch,
 * history, report, reminder), which are kept in a list and shown or hidden in one container. On
 * creation it logs an analytics event if launched from a local notification. It then either builds
 * the navigation straight from cached subject lists, or first fetches them through a background
 * task that calls back into the success or failure method. lastIndex records the fragment on
 * screen and drives the header title, the add button and whether the view model may move the tab
 * checkmark.
 */
package jp.co.norvivel.manabi.timer

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import aws.model.TimerKamokuItem
import aws.model.TimerKyoukaMst

import com.google.android.material.bottomnavigation.BottomNavigationView

import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.home.FragmentType as HomeFragmentType
import jp.co.norvivel.manabi.timer.utils.setSafeOnClickListener

class TimeBottomBaseActivity: ManabiBaseActivity() {

    /**
     * Index into fragmentList of the fragment now shown (0 timer/stopwatch, 1 history, 2 report, 3
     * reminder); it differs from the menu index, since the menu has five items.
     */
    private var lastIndex = 0
    /**
     * Null until initFragmentList runs; setFragmentPosition force-unwraps its entries, so no tab
     * can be shown before then.
     */
    private var fragmentList: MutableList<Fragment>? = null
    private val timerBottomBaseViewModel: TimerBottomBaseViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Saved state is cleared and null is passed to super, so the framework never restores
        // fragments and the list built below is the only set added to the container.
        savedInstanceState?.clear()
        super.onCreate(null)
        setContentView(R.layout.activity_timer_bottom_base)
        // "1" means launched from the countdown notification and "0" from the reminder
        // notification; any other value, or no extra, logs nothing.
        val isFromTimerLocalPush = intent.getStringExtra("isFromTimerLocalPush")
        if (isFromTimerLocalPush != null && isFromTimerLocalPush == "1") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "timer_countdown"))
        }
        if (isFromTimerLocalPush != null && isFromTimerLocalPush == "0") {
            GA.event("tap_localpush_notification", mapOf("is_from_push" to "timer_reminder"))
        }
        // 教科、科目情報が存在しない場合設定
        val kyoulkaLists = appStorage().getKyoukaList()
        val kamokuLists = appStorage().getKamokuList()
        // Both cached lists must be non-empty to skip the network fetch; otherwise the view is
        // built only inside getKyoukaInfoSuccess.
        if (!kyoulkaLists.isNullOrEmpty() && !kamokuLists.isNullOrEmpty()) {
            initTimerBottomView()
        } else {
            getKyoukaMstInfo()
        }

        // Keeps the Timer/Stopwatch checkmark in step with the view model, but only while fragment
        // 0 is on screen, so it cannot take the check from another tab; pos is used as a menu
        // index.
        timerBottomBaseViewModel.currentTab.observe(this) { pos ->
            if (lastIndex == 0) {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation)
                    .menu.getItem(pos).isChecked = true
            }
        }
        // The add button shows only when at least one reminder exists and the reminder tab is
        // current; initTitle applies the same rule on tab switches.
        timerBottomBaseViewModel.countReminder.observe(this) { job ->
            findViewById<ImageView>(R.id.iv_add).visibility =
                if (job > 0 && lastIndex == 3) View.VISIBLE else View.GONE
        }
        findViewById<ImageView>(R.id.iv_add).setSafeOnClickListener {
            if (lastIndex == 3) {
                // Index 3 is the ReminderFragment from initFragmentList.
                val fragment = fragmentList?.get(3)
                if (fragment is ReminderFragment) {
                    fragment.openSomeActivityForResult()
                }
            }
        }
    }

    // タイマートップ（ボトムナビ）画面初期化
    private fun initTimerBottomView() {
        // Order matters: initFragmentFlg shows the first fragment, which needs the list from
        // initFragmentList.
        initBottomNavigation()
        initFragmentList()
        initListener()
        initFragmentFlg()
    }

    private fun initBottomNavigation() {
        // Read once here, so every later event from this listener sends the same value.
        val webCookie = WebCookie.getCookie("ga-value12")
        // Menu items 0 and 1 both show fragment 0 and differ only in the tab set in the view
        // model; items 2 to 4 map to fragments 1 to 3. Returning false means the view does not
        // select the item itself, so each branch sets isChecked by hand.
        findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.menu_timer_bottom_top -> {
                    it.isChecked = true
                    timerBottomBaseViewModel.setCurrentTab(0)
                    setFragmentPosition(0)
                }
                R.id.menu_stopwatch -> {
                    it.isChecked = true
                    timerBottomBaseViewModel.setCurrentTab(1)
                    setFragmentPosition(0)
                }
                R.id.menu_timer_bottom_history -> {
                    GA.event("timer_studyhistory_open", mapOf("sch_cd" to webCookie))
                    it.isChecked = true
                    setFragmentPosition(1)
                }
                R.id.menu_timer_bottom_report -> {
                    GA.event("timer_studyreport_open", mapOf("sch_cd" to webCookie))
                    it.isChecked = true
                    setFragmentPosition(2)
                }
                R.id.menu_timer_bottom_reminder -> {
                    GA.event("timer_reminder_open", mapOf("sch_cd" to webCookie))
                    it.isChecked = true
                    setFragmentPosition(3)
                }
            }
            return@setOnNavigationItemSelectedListener false
        }
    }

    private fun initFragmentFlg() {
        // A missing extra becomes the string "null" and falls to the else branch, showing the
        // timer tab.
        var fragmentFlg = intent.extras?.get("fragmentFlag").toString()
        // getInt returns 0 when extras exist without the key, so initialTab is null only when
        // there are no extras at all.
        val initialTab = intent.extras?.getInt("initialTab")
        if (initialTab != null) {
            timerBottomBaseViewModel.setCurrentTab(initialTab)
        }
        // A request for TOP with initialTab 1 is treated as the stopwatch: menu item 1 is checked
        // and fragment 0 is shown.
        if (initialTab == 1 && fragmentFlg == FragmentType.TOP.name) {
            fragmentFlg = FragmentType.STOPWATCH.name
        }
        when (fragmentFlg) {
            FragmentType.TOP.name -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(0).isChecked = true
                setFragmentPosition(0)
            }
            FragmentType.STOPWATCH.name -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(1).isChecked = true
                setFragmentPosition(0)
            }
            FragmentType.HISTORY.name -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(2).isChecked = true
                setFragmentPosition(1)
            }
            FragmentType.REPORT.name -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(3).isChecked = true
                setFragmentPosition(2)
            }
            FragmentType.REMINDER.name -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(4).isChecked = true
                setFragmentPosition(3)
            }
            else -> {
                findViewById<BottomNavigationView>(R.id.timer_bottom_base_navigation).menu
                    .getItem(0).isChecked = true
                setFragmentPosition(0)
            }
        }
    }

    private fun initFragmentList() {
        // This order fixes the indexes used by setFragmentPosition, initTitle and the add button
        // click.
        fragmentList = ArrayList<Fragment>()
        fragmentList?.add(TimerTopFragment())
        fragmentList?.add(TimerHistoryFragment())
        fragmentList?.add(TimerReportFragment())
        fragmentList?.add(ReminderFragment())
    }

    // リスナー初期化
    private fun initListener() {
        // 戻るボタン初期化
        findViewById<LinearLayout>(R.id.ll_header_left).setOnClickListener {
            finish()
        }
        // ホームを戻るボタン
        findViewById<ImageView>(R.id.btn_nav_return).setOnClickListener {
            val intent = Intent(this, HomeBottomBaseActivity::class.java)
            intent.putExtra("fragmentFlag", HomeFragmentType.APPS.name)
            // CLEAR_TOP removes activities above an existing home screen in the task instead of
            // stacking a new one over this screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
        //　ヒント説明に関する
        findViewById<ImageView>(R.id.btn_nav_portfolio).setSafeOnClickListener {
            val dialog = Dialog(this, android.R.style.Theme_Translucent_NoTitleBar)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            dialog.setContentView(R.layout.timer_hint_modal)
            dialog.findViewById<ImageView>(R.id.timer_modal_remove).setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    private fun setFragmentPosition(position: Int) {
        val fragmentManager = supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Both lookups happen before lastIndex changes: kop is the fragment being left and manager
        // the one being shown. When position equals lastIndex, the same fragment is hidden and
        // then shown in one transaction, so it ends up visible.
        val manager = fragmentList?.get(position)
        val kop = fragmentList?.get(lastIndex)
        // Updated before initTitle so that the observers and the add-button click see the new tab.
        lastIndex = position
        transaction.hide(kop!!)
        initTitle(position)
        // A fragment not yet added is first removed in a separate transaction and then added to
        // the container in this one; later visits only show it.
        if (!manager!!.isAdded) {
            supportFragmentManager.beginTransaction().remove(manager).commitAllowingStateLoss()
            transaction.add(R.id.ll_timer_bottom_base_fragment_content, manager)
        }
        transaction.show(manager)
        // Allowing state loss lets tab switches commit even after the activity state is saved.
        transaction.commitAllowingStateLoss()
    }

    // タイトル初期化
    private fun initTitle(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<ConstraintLayout>(R.id.cl_timer_base_title).visibility =
                    View.GONE
                findViewById<ImageView>(R.id.iv_add).visibility = View.GONE
            }
            1 -> {
                findViewById<ConstraintLayout>(R.id.cl_timer_base_title).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_timer_bottom_base_title).text = "履歴"
                findViewById<ImageView>(R.id.iv_add).visibility = View.GONE
            }
            2 -> {
                findViewById<ConstraintLayout>(R.id.cl_timer_base_title).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_timer_bottom_base_title).text = "レポート"
                findViewById<ImageView>(R.id.iv_add).visibility = View.GONE
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.cl_timer_base_title).visibility =
                    View.VISIBLE
                findViewById<TextView>(R.id.tv_timer_bottom_base_title).text = "リマインダー"
                // If no count has been posted yet, the add button keeps its previous visibility.
                val count = timerBottomBaseViewModel.countReminder.value
                if (count != null) {
                    findViewById<ImageView>(R.id.iv_add).visibility =
                        if (count > 0) View.VISIBLE else View.GONE
                }
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.cl_timer_base_title).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_add).visibility = View.GONE
            }
        }
    }

    // 教科・科目一覧取得
    fun getKyoukaMstInfo() {
        // Hides the content behind the progress view until one of the two callbacks below runs.
        findViewById<LinearLayout>(R.id.ll_timer_top_content).visibility = View.GONE
        findViewById<FrameLayout>(R.id.timer_progressbar_base).visibility = View.VISIBLE
        // The task reports back through getKyoukaInfoSuccess or getKyoukaInfoFailed on this
        // activity.
        val task = TaskGetKyoukaInfoBase(this)
        task.execute()
    }

    /**
     * taskクラスからcallされるメソッド。 教科・科目情報取得／通信エラーのModalを表示する
     */
    fun getKyoukaInfoFailed() {
        findViewById<LinearLayout>(R.id.ll_timer_top_content).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.timer_progressbar_base).visibility =
            View.GONE
        netError()
    }

    fun getKyoukaInfoSuccess(timerKyoukaMst: TimerKyoukaMst) {
        val arrayKyouKa = timerKyoukaMst.kyouka
        // Kamoku lists from every kyouka are flattened into one list; for example, two kyouka with
        // 3 and 2 kamoku give 5 items.
        val arrayKamoku = ArrayList<TimerKamokuItem>()
        // 教科・科目が取得できなかったときはエラーを表示する
        if (arrayKyouKa.isNullOrEmpty()) {
            netError()
        } else {
            for (kaList in arrayKyouKa) {
                arrayKamoku.addAll(kaList.kamoku)
            }
            // Kyouka with no kamoku at all is treated as a failure, the same as an empty kyouka
            // list.
            if (arrayKamoku.isEmpty()) {
                netError()
            } else {
                // 取得が完了したらプログレスを停止する
                findViewById<LinearLayout>(R.id.ll_timer_top_content).visibility =
                    View.VISIBLE
                findViewById<FrameLayout>(R.id.timer_progressbar_base).visibility =
                    View.GONE
                // Caching both lists lets later launches skip the fetch in onCreate.
                appStorage().setKyoukaList(arrayKyouKa)
                appStorage().setKamokuaList(arrayKamoku)
                initTimerBottomView()
            }
        }
    }

    fun netError() {
        // The dialog cannot be cancelled and OK finishes the activity, so the screen cannot be
        // used without subject data.
        val msgBoxBuilder = AlertDialog.Builder(this)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK") { _, _ -> finish() }
        msgBoxBuilder.create().show()
    }
}
