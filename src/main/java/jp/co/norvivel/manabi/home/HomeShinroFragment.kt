/*
 * Builds a home screen of links to search pages plus two side-by-side banner carousels of main
 * column items. On view creation and on each resume, initMainColumn looks up the banner views,
 * makes this fragment their adapter, delegate and page listener, and passes the display info held
 * by appContext().startInfo to requestBannerDataSuccess. That sorts the items, stores them in
 * appContext().mainColumn, and then updateMainColumn filters them by login state and grade into
 * dataMainColumn1. dataMainColumn2 is the same list rotated by one. Page changes keep both banners
 * at the same position, report each shown item id once and update both headlines, while taps open
 * the item's link and send GA events.
 */
package jp.co.norvivel.manabi.home

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import aws.model.DisplayInfo
import aws.model.MainColumn

import cn.bingoogolapple.bgabanner.BGABanner

import com.bumptech.glide.Glide
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.orhanobut.logger.Logger

import java.math.BigDecimal

import jp.co.norvivel.manabi.R

import kotlinx.android.synthetic.main.fragment_home_shinro.*

class HomeShinroFragment : Fragment(), BGABanner.Adapter<ImageView, MainColumn>,
    BGABanner.Delegate<ImageView, MainColumn>, ViewPager.OnPageChangeListener {

    // メインコラム変数
    var bgaPoint1: View? = null
    var bgaPoint2: View? = null
    // Items that passed the filter in updateMainColumn, in display order; cleared and refilled on
    // each update and read by the adapter callbacks and onPageSelected.
    var dataMainColumn1 = arrayListOf<MainColumn>()
    var titles1 = mutableListOf<String>()
    var dataMainColumn2 = arrayListOf<MainColumn>()
    var titles2 = mutableListOf<String>()
    // Ids already reported with a show_maincolumn event; initMainColumn replaces it with an empty
    // list, so after a resume the items are reported again.
    var manabiIdList = mutableListOf<String>()
    private var main_column1: BGABanner? = null
    private var main_column2: BGABanner? = null
    private var cl_main_column1_group: ConstraintLayout? = null
    private var cl_main_column2_group: ConstraintLayout? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { return inflater.inflate(R.layout.fragment_home_shinro, container, false) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs initMainColumn here and onResume runs it again, so on first display the
        // banners are set up twice.
        initView()
        initListener()
    }

    fun initView() {
        initMainColumn()

    }

    // Rebuilding the banners on each resume means a change in login state or grade made elsewhere
    // is applied when the user returns.
    override fun onResume() {
        super.onResume()
        initMainColumn()
    }

    fun initListener() {
        rl_tekikensa_group.setOnClickListener {
            jp.co.norvivel.manabi.Common.openManabiIn("op/g45_tekikensa/jk01/", requireContext())
        }
        rl_daigaku_search_group.setOnClickListener {

            // 大学検索
            jp.co.norvivel.manabi.GA.event("button_daigaku_click")

            // 大学タブクリック
            jp.co.norvivel.manabi.GA.event(
                "member_search_general_click",
                mapOf("topic_app" to "university"))

            (activity as HomeBottomBaseActivity).let {
                // Menu item 2 and fragment position 2 must point at the same tab; this needs the
                // host activity to be HomeBottomBaseActivity, and the cast throws if it isn't.
                it.findViewById<BottomNavigationView>(R.id.home_bottom_base_navigation)?.menu?.getItem(2)?.run {
                    isChecked = true
                }
                it.setFragmentPosition(2)
            }
        }
        rl_senmon_group.setOnClickListener {
            // 専門学校タブクリック
            jp.co.norvivel.manabi.GA.event(
                "member_search_general_click",
                mapOf("topic_app" to "vocational-school"))
            jp.co.norvivel.manabi.Common.openManabiIn("senmon/search.html", requireContext())
        }
        rl_gakumon_group.setOnClickListener {
            // 学問から探すタブクリック
            jp.co.norvivel.manabi.GA.event(
                "member_search_general_click",
                mapOf("topic_app" to "field-of-study"))
            jp.co.norvivel.manabi.Common.openManabiIn("shokugaku/learning/", requireContext())
        }
        rl_job_group.setOnClickListener {
            // 職業から探すタブクリック
            jp.co.norvivel.manabi.GA.event(
                "member_search_general_click",
                mapOf("topic_app" to "job"))
            jp.co.norvivel.manabi.Common.openManabiIn("shokugaku/job/", requireContext())
        }
        rl_daigaku_kaigai.setOnClickListener {

            // 大学:海外留学ボタンクリック
            jp.co.norvivel.manabi.GA.event("shinro_button_ryugaku_click")

            jp.co.norvivel.manabi.Common.openManabiIn("daigaku/kaigai/", requireContext())
        }
        rl_senpai_kutikomi_group.setOnClickListener {

            // 先輩口コミボタンクリック
            jp.co.norvivel.manabi.GA.event("click_senpai_kutikomi")

            jp.co.norvivel.manabi.Common.openManabiIn("daigaku/senpai/", requireContext())
        }
        tv_column.setOnClickListener {
            jp.co.norvivel.manabi.Common.openManabiIn("daigaku/nyushi/student/", requireContext())
        }
        tv_nyushi.setOnClickListener {
            jp.co.norvivel.manabi.Common.openManabiIn("daigaku/nyushi/index.html", requireContext())
        }
    }

    /**
     * メインコラムを初期化
     */
    private fun initMainColumn() {

        cl_main_column1_group = view?.findViewById(R.id.cl_main_column1_group)
        cl_main_column2_group = view?.findViewById(R.id.cl_main_column2_group)
        main_column1 = view?.findViewById(R.id.main_column1)
        main_column2 = view?.findViewById(R.id.main_column2)
        // Resetting the list here clears the dedupe of show events used by onPageSelected.
        manabiIdList = mutableListOf<String>()
        // The pickup area stays hidden when displayInfo is null or has no main column items.
        ll_pickup_group.visibility = View.GONE

        // メインコラムを表示
        val dispInfo = jp.co.norvivel.manabi.appContext().startInfo?.displayInfo
        if (dispInfo != null && dispInfo.mainColumn.isNotEmpty()) {
            ll_pickup_group.visibility = View.VISIBLE
            main_column1?.setAdapter(this)
            main_column1?.setDelegate(this)
            main_column1?.setOnPageChangeListener(this)
            main_column2?.setAdapter(this)
            main_column2?.setDelegate(this)
            main_column2?.setOnPageChangeListener(this)
            try { //BGABannerのライブラリ修正点

                // Reads the banner's private field mPointRealContainerLl by reflection and hides
                // that view; if the field can't be read, the error is only logged, bgaPoint1 and
                // bgaPoint2 stay unchanged, and the banners still get their data.
                val point1Field = BGABanner::class.java.getDeclaredField("mPointRealContainerLl")
                point1Field.isAccessible = true
                bgaPoint1 = point1Field.get(main_column1) as? View
                bgaPoint1?.visibility = View.GONE
                val point2Field = BGABanner::class.java.getDeclaredField("mPointRealContainerLl")
                point2Field.isAccessible = true
                bgaPoint2 = point2Field.get(main_column2) as? View
                bgaPoint2?.visibility = View.GONE
            } catch (e: Exception) {
                Logger.e(e, "")
            }

            // INVISIBLE keeps the layout space; requestBannerDataSuccess sets both groups back to
            // VISIBLE right away.
            cl_main_column1_group?.visibility = View.INVISIBLE
            cl_main_column2_group?.visibility = View.INVISIBLE
            requestBannerDataSuccess(dispInfo)
        }
    }

    private fun requestBannerDataSuccess(dialog: DisplayInfo) {

        // sortBy orders the display info's own list in place by displayOrder, so the stored list
        // keeps that order.
        if (dialog.mainColumn.size > 1) {
            dialog.mainColumn.sortBy {
                it.displayOrder
            }
        }
        // updateMainColumn reads from appContext().mainColumn, so this assignment must come before
        // it.
        jp.co.norvivel.manabi.appContext().mainColumn = dialog.mainColumn
        cl_main_column1_group?.visibility = View.VISIBLE
        cl_main_column2_group?.visibility = View.VISIBLE
        ll_no_notice?.visibility = View.GONE
        ll_banner_group?.visibility = View.VISIBLE
        updateMainColumn()
    }

    /**
     * メインコラムを更新
     */
    private fun updateMainColumn() {

        dataMainColumn1.clear()
        dataMainColumn2.clear()
        val isLogin = jp.co.norvivel.manabi.Common.isLogin()
        titles1 = mutableListOf<String>()

        // displayLoginStatus "0" is shown only when logged out, "1" only when logged in, and
        // anything else (default "2") to everyone. Logged-in users also skip items whose non-blank
        // target grade is not "0" and differs from the cookie grade, e.g. grade "2" with target
        // "3" is skipped, while target "0" is kept. Logged-out users get no grade check.
        jp.co.norvivel.manabi.appContext().mainColumn.forEach() {

            val item = checkMainColumnItem(it)

            if ((item.displayLoginStatus == "0" && isLogin) ||
                (item.displayLoginStatus == "1" && !isLogin) ) {
                return@forEach
            }
            if (isLogin && (!item.displayTargetGrade.isNullOrBlank() &&
                        (item.displayTargetGrade != "0"
                                && jp.co.norvivel.manabi.WebCookie.getDigiGrade() != item.displayTargetGrade ))) {
                return@forEach
            }
            dataMainColumn1.add(item)
            titles1.add(item.headline)
        }

        if (dataMainColumn1.isNotEmpty() && main_column1 != null) {
            // Banner 1 gets its data 100 ms later on the current thread's looper, after the
            // visibility changes below, while banner 2 gets its data at once.
            Handler().postDelayed({
                main_column1?.setData(dataMainColumn1, arrayListOf<String>())
            }, 100)
        }

        // With no items left after filtering, the banner area gives way to the no-notice view.
        if (dataMainColumn1.isEmpty()) {
            ll_banner_group.visibility = View.GONE
            ll_no_notice.visibility = View.VISIBLE
        } else if (dataMainColumn1.size == 1 && main_column1 != null) {
            ll_no_notice.visibility = View.GONE
            cl_main_column1_group?.visibility = View.VISIBLE
            cl_main_column2_group?.visibility = View.INVISIBLE
            main_column1?.setCurrentItem(0)
            main_column1?.setAutoPlayAble(false)
        } else {
            ll_no_notice.visibility = View.GONE
            cl_main_column1_group?.visibility = View.VISIBLE
            cl_main_column2_group?.visibility = View.VISIBLE
            // Rotating left by one makes banner 2 show the item after banner 1's at each position:
            // [A, B, C] gives [B, C, A], and titles2 is rotated the same way so headlines line up.
            dataMainColumn2.addAll(dataMainColumn1.subList(1, dataMainColumn1.size))
            dataMainColumn2.add(dataMainColumn1[0])
            titles2 = mutableListOf<String>()
            titles2.addAll(titles1.subList(1, titles1.size))
            titles2.add(titles1[0])

            if (dataMainColumn2.isNotEmpty()) {
                if (main_column2 != null) {
                        main_column2?.setData(dataMainColumn2, arrayListOf<String>())
                }
            }
        }
    }

    /**
     * 簡単なバリデーションチェック
     *
     * return: バリデーション済みメインコラム
     */
    private fun checkMainColumnItem(item: MainColumn) : MainColumn {

        // Builds a new item rather than changing the input: missing values default to in-app
        // browser, order 1, target grade "0" (any grade) and login status "2" (shown to all),
        // while id is copied as is.
        val checkItem = MainColumn()
        checkItem.id = item.id
        checkItem.imageURL = item.imageURL ?: ""
        checkItem.headline = item.headline ?: ""
        checkItem.link = item.link ?: ""
        checkItem.inAppBrowser = item.inAppBrowser ?: true
        checkItem.displayOrder = item.displayOrder ?: BigDecimal(1)
        checkItem.displayIsLogin = item.displayIsLogin ?: false
        checkItem.displayTargetGrade = item.displayTargetGrade ?: "0"
        checkItem.displayLoginStatus = item.displayLoginStatus ?: "2"
        return checkItem
    }

    // メインコラムに画像データを紐づける
    override fun fillBannerItem(banner: BGABanner?, itemView: ImageView?, model: MainColumn?, position: Int) {

        // Loads the item's image URL into the banner page; itemView is forced non-null, so a null
        // view throws.
        Glide.with(this)
            .load(model?.imageURL)
            .centerCrop()
            .dontAnimate()
            .into(itemView!!)
    }

    // メインコラムタップ時の制御
    override fun onBannerItemClick(banner: BGABanner?, itemView: ImageView?, model: MainColumn?, position: Int) {

        // inAppBrowser picks between opening the link in the app and outside it; the three GA
        // events are sent either way.
        model?.let { dparam ->
            Logger.d("click " + dparam.link)
            dparam.link.let { link ->
                if (dparam.inAppBrowser) {
                    jp.co.norvivel.manabi.Common.openURLIn(link, requireContext())
                } else {
                    jp.co.norvivel.manabi.Common.openURLOut(link, requireContext())
                }
            }

            // GA
            jp.co.norvivel.manabi.GA.event(
                "click_maincolumn",
                mapOf("maincolumn_id" to "${dparam.id}")
            )
            jp.co.norvivel.manabi.GA.event("button_maincolumn_click")

            jp.co.norvivel.manabi.GA.event(
                "member_norvivel_ad_click",
                mapOf("topic_app" to "norvivel"))
        }
    }

    //メインコラムのスクロールが完了した時の制御
    override fun onPageSelected(position: Int) {

        // Both banners are moved to the selected position so they scroll together. Example with
        // [A, B, C]: position 0 reports A and B, and position 1 then reports only C, since B is
        // already in manabiIdList.
        main_column1?.let {
            main_column1?.currentItem = position
            dataMainColumn1.getOrNull(position)?.id?.let { id ->
                if (!manabiIdList.contains(id)) {
                    manabiIdList.add(id)
                    jp.co.norvivel.manabi.GA.event(
                        "show_maincolumn",
                        mapOf("maincolumn_id" to "" + id)
                    )
                }
            }
        }
        main_column2?.let {
            main_column2?.currentItem = position
            dataMainColumn2.getOrNull(position)?.id?.let { id ->
                if (!manabiIdList.contains(id)) {
                    manabiIdList.add(id)
                    jp.co.norvivel.manabi.GA.event(
                        "show_maincolumn",
                        mapOf("maincolumn_id" to "" + id)
                    )
                }
            }
        }

        // The views taken by reflection are hidden again on each page change.
        bgaPoint1?.visibility = View.GONE
        bgaPoint2?.visibility = View.GONE
        // Both headlines are hidden first and shown only when the title at this position is
        // non-blank; the size check on the data list guards the index because each titles list is
        // filled alongside its data list.
        if (tv_main_column1_headline != null
            && tv_main_column2_headline != null) {
            tv_main_column1_headline.visibility = View.GONE
            tv_main_column2_headline.visibility = View.GONE
            if (dataMainColumn1.size > position && !titles1[position].isNullOrBlank()) {
                tv_main_column1_headline.visibility = View.VISIBLE
                tv_main_column1_headline.text = titles1[position]
            }
            if (dataMainColumn2.size > position && !titles2[position].isNullOrBlank()) {
                tv_main_column2_headline.visibility = View.VISIBLE
                tv_main_column2_headline.text = titles2[position]
            }
        }
    }
    // Required by ViewPager.OnPageChangeListener; scroll state and offsets are not used.
    override fun onPageScrollStateChanged(state: Int) {}
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
}
