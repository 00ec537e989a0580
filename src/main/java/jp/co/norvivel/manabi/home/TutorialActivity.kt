/*
 * Shows a six-page swipeable tutorial with a page indicator and two text buttons. When started
 * with the isFromLauncher extra, it then asks the user to accept the terms of use before closing.
 * The ViewPager reports page changes to onPageSelected, which relabels the buttons, and to
 * onPageScrolled, which detects a further scroll on the last page; button taps go to onClick.
 * Skipping, tapping the right button on the last page, or scrolling again on the last page all
 * call openDialog. Agreeing there calls toMainPage, and isOpenDialog keeps a second dialog from
 * opening while one is showing.
 */
package jp.co.norvivel.manabi.home

import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.util.Linkify
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage

/**
 * アプリ起動時のチュートリアル表示画面
 *
 */
class TutorialActivity : ManabiBaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Page count shared with the adapter and the indicator, so the last page index is PAGE_NUM - 1
     * = 5.
     */
    private val PAGE_NUM = 6
    /**
     * Scroll offsets below this count as resting exactly on a page in onPageScrolled.
     */
    private val EPSILON = 0.001f

    private lateinit var viewPager: ViewPager
    /**
     * Copies the page index at click time, so a right tap on the last page (5 + 1 = 6 = PAGE_NUM)
     * signals that the tutorial is finished.
     */
    private var counterPageScroll: Int = 0
    /**
     * Armed by the first settled scroll callback on the last page; a later callback there opens
     * the dialog.
     */
    private var isLastPageSwiped: Boolean = false
    /**
     * True while the terms dialog is showing, so the skip, right-tap and scroll paths don't stack
     * a second dialog.
     */
    private var isOpenDialog: Boolean = false

    private var textLeft: TextView? = null
    private var textRight: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        counterPageScroll = 0;
        viewPager = findViewById(R.id.pager)
        val pagerAdapter = TutorialPagerAdapter(PAGE_NUM, supportFragmentManager)
        viewPager.adapter = pagerAdapter
        // This activity receives the page callbacks used for button labels and last-page
        // detection.
        viewPager.addOnPageChangeListener(this)


        val pageIndicatorView = findViewById<PageIndicatorView>(R.id.pageIndicatorView)
        pageIndicatorView.count = PAGE_NUM // specify total count of indicators
        pageIndicatorView.selection = 0 // specify position that is selected
        pageIndicatorView.setViewPager(viewPager)
        textLeft = findViewById<TextView>(R.id.text_left)
        textLeft?.setOnClickListener(this)
        textRight = findViewById<TextView>(R.id.text_right)
        textRight?.setOnClickListener(this)
    }

    override fun onBackPressed() {
        val extras = intent.extras
        if (extras != null) {
            // When launched with isFromLauncher true, the back key does nothing, so this screen is
            // not closed by it.
            val isFromLauncher = extras.getBoolean("isFromLauncher")
            if(isFromLauncher) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // The first settled callback on the last page only arms the flag (an offset below 0.001 is
        // below 0.5, so it becomes true) and returns, so reaching page 5 never opens the dialog by
        // itself.
        if (position == PAGE_NUM - 1 && positionOffset < EPSILON && !isLastPageSwiped) {
            isLastPageSwiped = positionOffset < 0.5
            return
        } else if (position < PAGE_NUM - 1) {
            // Returning to an earlier page disarms it, so coming back to page 5 needs a fresh
            // arming callback.
            isLastPageSwiped = false
        }

        if (isLastPageSwiped && position == PAGE_NUM - 1) {
            val extras = intent.extras
            // The flag is cleared before opening, so the same scroll doesn't trigger twice; only
            // the launcher flow opens the dialog here.
            if (extras?.getBoolean("isFromLauncher") == true && !isOpenDialog) {
                isLastPageSwiped = false
                openDialog()
            }
        }

    }

    override fun onPageSelected(position: Int) {
        // Pages 0 to 4 show skip on the left and next on the right; page 5 blanks the left label
        // and turns the right one into start.
        if(position < PAGE_NUM - 1){
            textLeft?.let {
                it.text = "スキップ"
            }
        }else{
            textLeft?.let {
                it.text = ""
            }
        }
        if(position == PAGE_NUM - 1){
            textRight?.let {
                it.text = "はじめる"
            }
        }else{
            textRight?.let {
                it.text = "次へ"
            }
        }
    }

    override fun onClick(v: View?) {
        // Resyncs with the actual page before handling the tap.
        counterPageScroll = viewPager.currentItem
        when (v?.id) {
            R.id.text_left -> {
                // currentItem runs from 0 to PAGE_NUM - 1, so this check passes on every page and
                // skip opens the dialog from anywhere unless one is already shown.
                if (viewPager.currentItem != PAGE_NUM && !isOpenDialog) {
                    openDialog()
                }
            }


            R.id.text_right -> {
                if (viewPager.currentItem != PAGE_NUM) {
                    counterPageScroll =
                        if (counterPageScroll >= PAGE_NUM) (PAGE_NUM) else (counterPageScroll + 1)
                    viewPager.setCurrentItem(viewPager.currentItem + 1, true)
                }
            }
        }

        // Reached only by a right tap on the last page; the counter is pulled back to 5 so a
        // repeated tap follows the same path.
        if (counterPageScroll == PAGE_NUM && !isOpenDialog) {
            counterPageScroll = PAGE_NUM - 1
            openDialog()
        }
    }

    fun openDialog() {
        val extras = intent.extras
        // Outside the launcher flow no agreement is asked for, and the tutorial simply closes.
        if (extras == null || !extras.getBoolean("isFromLauncher")) {
            finish()
            return
        }
        val message = "本規約はマナビジョンアプリをご利用いただくうえでの同意事項となります。ご利用の際には、必ずご一読ください。<br>利用規約は こちら"
        val spanned = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        val spannable = SpannableString(spanned)
        // Turns web addresses, emails, phone numbers and map addresses in the text into links.
        Linkify.addLinks(spannable, Linkify.ALL);
        // The span covers the last three characters of the text, the trailing link word, and opens
        // the rules page.
        spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                toAgreetmentPage()
            }
        }, spanned.length - 3, spanned.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

        // Raised before the dialog is shown, so callbacks arriving meanwhile already see it as
        // open.
        setIsOpenDialog(true)
        // Not cancelable, so only the two buttons dismiss it; declining leaves the user on the
        // tutorial.
        val dialog = AlertDialog.Builder(this)
            .setTitle("マナビジョンアプリ 利用規約")
            .setMessage(spannable)
            .setCancelable(false)
            .setNegativeButton("同意しない") { dialog, _ ->
                setIsOpenDialog(false)
                dialog.cancel()
            }
            .setPositiveButton("同意する") { dialog, _ ->
                GA.event("license_agree")
                setIsOpenDialog(false)
                dialog.cancel()
                toMainPage()
            }
            .create()

        dialog.show()

        (dialog.findViewById<View>(android.R.id.message) as TextView).apply {
            // The message TextView is looked up after show(), when the dialog's views are in
            // place; without this movement method the clickable span ignores taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun setIsOpenDialog(isOpen: Boolean) {
        isOpenDialog = isOpen
    }

    fun toMainPage() {
        val extras = intent.extras

        // Finishes first and then records in app storage that the tutorial was shown; without the
        // launcher flag nothing happens.
        if (extras?.getBoolean("isFromLauncher") == true) {
            GA.event("tutorial_complete")
            finish()
            val storage = appStorage()
            storage.setShownTutorial()
        }
    }

    /**
     * 利用規約ページへ遷移
     */
    fun toAgreetmentPage() {
        // Builds the rules page address from the configured host.
        Common.openURL(appContext().manabiHost + "doc/rules/rules.html", this)
    }


}

/**
 * File names under assets/mypageTutorial, one for each of the PAGE_NUM pages, indexed by page position.
 */
val tutorialImgs = arrayOf("01.jpg", "02.jpg", "03.jpg", "04.jpg", "05.jpg", "06.jpg")
