/*
 * Builds the flash-card top screen, where the user picks cards by subject and genre or from a
 * favorites tree, and then opens AnkicardQuestionActivity. On a fresh start, onCreate uses the
 * cached card master or downloads it, and getFalshcardList then loads the progress logs.
 * getFlashcardListSuccess stores the logs and calls initView, which builds the subject lists, the
 * date-based grkai2 code, the menu, the recommendation strip and the genre list. Most methods
 * share mutable activity fields: curKamoku (the subject on show), selectedFilter (the progress
 * filter), grkai2, and ankiCardPageInfo, which is copied to appContext before each jump to the
 * question screen and read back in onNewIntent. All three routes to the question screen first
 * reset the same four answer-state fields in appContext, so that screen starts clean.
 */
package jp.co.norvivel.manabi.ankicard

import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.SpinnerAdapter
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat

import aws.model.ExecuteResult
import aws.model.FlashcardFavoriteItem
import aws.model.FlashcardLog
import aws.model.ResFlashcardFavoriteList
import aws.model.ResFlashcardLogList

import com.orhanobut.logger.Logger
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.unnamed.b.atv.model.TreeNode
import com.unnamed.b.atv.view.AndroidTreeView

import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.WebCookie
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.ankicard.model.AnkiCardList
import jp.co.norvivel.manabi.ankicard.model.AnkiCardMst
import jp.co.norvivel.manabi.ankicard.model.AnkiCardPageInfo
import jp.co.norvivel.manabi.ankicard.model.BunyaChildHolder
import jp.co.norvivel.manabi.ankicard.model.BunyaParentHolder
import jp.co.norvivel.manabi.ankicard.model.Card
import jp.co.norvivel.manabi.ankicard.model.CardTreeItem
import jp.co.norvivel.manabi.ankicard.model.Genre
import jp.co.norvivel.manabi.ankicard.model.GenreTreeItem
import jp.co.norvivel.manabi.ankicard.model.KamokuHolder
import jp.co.norvivel.manabi.ankicard.model.KamokuItem
import jp.co.norvivel.manabi.ankicard.model.KyoukaItem

import unnamed.ExpandableListViewAdapter

/**
 * Holds the loaded master, the progress logs and the favorites, and redraws the list and the tree
 * from them after each menu, spinner or filter change.
 */
class AnkicardTopActivity : ManabiBaseActivity() {

    /**
     * Index 0 is the section title in genre mode and index 1 in favorites mode, as updateView
     * chooses.
     */
    val selectTypeList = listOf("分野から選ぶ", "お気に入りから選ぶ")

    /**
     * null means the spinner's first onItemSelected call, which comes when the adapter is
     * attached, is only absorbed; -1 means no dropdown row is highlighted; any other value is the
     * highlighted row.
     */
    var selectedTirekiPos: Int? = null
    var selectedRikaPos: Int? = null

    /**
     * setMenuItemStyle uses these for selected and unselected menu tabs; the tireki spinner
     * handler also uses selectedColor directly as the tab background.
     */
    val selectedColor = Color.parseColor("#f2faff")
    val defaultColor = Color.parseColor("#454545")
    val selectedTextColor = Color.parseColor("#006aaf")
    val defaultTextColor = Color.parseColor("#ffffff")
    /**
     * Group to expand the next time initExpandableListView runs; that method clears it at its end,
     * so it applies only once.
     */
    var expandListGroupPos: Int? = null

    /**
     * Code set by getkai from grade and date; it hides menu groups in initMenu, picks the
     * recommended cards, and goes as a string to the list adapter and the favorite card holders.
     */
    var grkai2: Int = 0
    /**
     * true when the screen is reached again through onNewIntent; initView then restores state from
     * ankiCardPageInfo instead of building the menu, and updateView sets it back to false.
     */
    var returnFlg = false
    /**
     * Index into bunyaFilterArrays: 0 shows all cards, 1 hides cards with a log at progress 100, 2
     * shows only such cards.
     */
    var selectedFilter: Int = 0

    /**
     * Where the user is (subject, genre, card, expanded group, favorites mode); copied into
     * appContext before leaving and read back from there in onNewIntent.
     */
    var ankiCardPageInfo = AnkiCardPageInfo()
    /**
     * Progress logs; a log whose card progress is 100 counts as completed in every filter below.
     */
    var flashcardLogList: List<FlashcardLog> = mutableListOf()

    /**
     * Master of kyouka, kamoku, genres and cards; filled from the appContext cache or from the
     * download callback.
     */
    var ankiCardMst = AnkiCardMst()
    /**
     * Positions are used as fixed slots: 0 is the kokugo tab, 1 english, 2 math, 3 the tireki
     * spinner, 4 the rika spinner and 5 the info tab.
     */
    var kyoukaList: List<KyoukaItem> = listOf()
    /**
     * All kamoku of the master; the per-tab lists below are filtered from it by id in
     * initDataList.
     */
    var kamokuList: List<KamokuItem> = listOf()
    var kokugoInfo: List<KamokuItem> = listOf()
    var mathInfo: List<KamokuItem> = listOf()
    var englishInfo: List<KamokuItem> = listOf()
    var infoInfo: List<KamokuItem> = listOf()
    /**
     * Kamoku items in the order of kyoukaList[3].kamoku; getCurKamoku reads them by fixed
     * position.
     */
    var tirikouminInfo: MutableList<KamokuItem> = mutableListOf()
    /**
     * Kamoku items in the order of kyoukaList[4].kamoku; getCurKamoku reads them by fixed
     * position.
     */
    var rikaInfo: MutableList<KamokuItem> = mutableListOf()
    /**
     * Subject whose genres the list and the recommendations are built from; getCurKamoku replaces
     * it.
     */
    var curKamoku = KamokuItem()
    /**
     * Index into curOsusumeiList of the recommendation shown; it wraps to 0 past the end and
     * resets to 0 in updateView.
     */
    var curOsusumeIndex = 0
    /**
     * One entry per recommended card, each a Genre holding just that card, as setOsusumeList
     * builds it.
     */
    var curOsusumeiList: MutableList<Genre> = mutableListOf()

    /**
     * true while the favorites tab is active, so a filter change refetches favorites instead of
     * rebuilding the genre list.
     */
    var favorateFlg = false
    var bunyaFilterArrays = arrayOf("すべて", "未達成", "全問正解")
    /**
     * Favorites from the last successful fetch; a null result leaves the previous list in place.
     */
    var flashcardFavoriteList = mutableListOf<FlashcardFavoriteItem>()

    // ============================================================================
    //  Override functions.
    // ============================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        // The layout must be set before any findViewById below or in the load chain.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_top)

        // A fresh start never takes the restore path in initView.
        returnFlg = false
        // The cache is used only when both lists are non-empty and kyouka has more than five
        // entries, so slot 5 (info) exists; anything else triggers a download.
        if (appContext().ankiCardMst != null && appContext().ankiCardMst.kyouka.size != 0 && appContext().ankiCardMst.kamoku.size != 0
            && appContext().ankiCardMst.kyouka.size > 5) {
            ankiCardMst = appContext().ankiCardMst
            getFalshcardList()
        } else {
            downloadCardMst()
        }
    }

    /**
     * Runs when the screen is brought back with a new intent; it replaces the intent and flags
     * initView to restore the saved page state.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        returnFlg = true
        // The rika position goes back to null, and the expanded group is cleared here; initView
        // then reloads it from the saved page info.
        selectedRikaPos = null
        expandListGroupPos = null

        // Takes the page info the question screen may have updated; a null value keeps the local
        // copy.
        appContext().ankiCardPageInfo?.let {
            ankiCardPageInfo = it
        }
        // Logs are fetched again, so progress changes made on the question screen show in the list
        // and the filters.
        getFalshcardList()
    }

    // ============================================================================
    //  Private inner functions.
    // ============================================================================
    private fun initView() {
        // initDataList must run first, because every later step indexes the per-tab lists; getkai
        // must run before initMenu and updateView, which read grkai2.
        initDataList()
        getkai()
        // Attaching the filter spinner can fire its listener, which rebuilds the list with the
        // current selectedFilter.
        initBunyaFilter()
        // Restore path: curKamoku is found again from the saved kamoku name, and the saved group
        // is reopened in the genre list, or the favorites are refetched if the user left from
        // there.
        if(returnFlg) {
            val kamoku = ankiCardPageInfo.kamokuName
            expandListGroupPos = ankiCardPageInfo.expandListGroupPos
            getCurKamoku(kamoku)
            if(ankiCardPageInfo.favorateFlg) {
                getFalshcardFavoriteList()
            } else {
                initExpandableListView()
            }
        } else {
            // Fresh path: the menu and the listeners are set up once, and the subject comes from
            // the "kamoku" extra, with "kokugo" when it is absent.
            initMenu()
            val bundle = intent.extras
            val kamoku = if (bundle?.get("kamoku") != null) bundle?.get("kamoku").toString() else "kokugo"

            initListener()

            // The chosen subject is saved before updateView, so a later jump can record it.
            ankiCardPageInfo.kamokuName = kamoku
            updateView(kamoku)
        }
    }

    /**
     * The progress overlay stays visible until getFlashcardListSuccess hides it.
     */
    fun getFalshcardList() {
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.VISIBLE
        TaskGetFlashcardTop(this).execute()
    }

    /**
     * A null response or a null result keeps the previous logs, but initView still runs, so the
     * screen is built either way.
     */
    fun getFlashcardListSuccess(resFlashcardLogList: ResFlashcardLogList?) {
        resFlashcardLogList?.let {
            it.result?.let {
                flashcardLogList = it
            }
        }
        initView()
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.GONE
    }

    /**
     * Menu listeners first, then the recommendation strip, back and notice buttons.
     */
    private fun initListener() {
        initMenuListener()

        findViewById<LinearLayout>(R.id.ll_susume_next_group).setOnClickListener {
            // Moves to the next recommendation and wraps; with 3 entries, index 2 becomes 3, which
            // is greater than 2, so it goes back to 0; an empty list also yields 0 and leaves the
            // text unchanged.
            curOsusumeIndex += 1
            if (curOsusumeIndex > curOsusumeiList.size - 1) {
                curOsusumeIndex = 0
            }
            if(curOsusumeiList.isNotEmpty()) {
                findViewById<TextView>(R.id.tv_susume_text).text = curOsusumeiList[curOsusumeIndex].card[0].title
            }
        }

        // おすすめテキストタップの時の処理。
        findViewById<TextView>(R.id.tv_susume_text).setOnClickListener {
            // Starts the question screen on the recommended card; because each recommendation
            // holds one card, card[0] is that card.
            val kyoukaId = getKyoukaId(curKamoku.id)
            GA.event("flashcard_start", mapOf(Pair("kyouka", kyoukaId), Pair("kamoku", curKamoku.id)))
            // カードTOPページ情報を変更する。処理はここから。
            ankiCardPageInfo.favorateFlg = false
            ankiCardPageInfo.bunya = ""
            ankiCardPageInfo.kai = ""
            // No group is saved, so coming back from a recommendation opens the genre list
            // collapsed.
            ankiCardPageInfo.expandListGroupPos  = null
            ankiCardPageInfo.kamokuName = curKamoku.name
            // With no recommendations, cardId and genreCd keep whatever values they held before.
            if(curOsusumeiList.isNotEmpty()) {
                ankiCardPageInfo.cardId = curOsusumeiList[curOsusumeIndex].card[0].id
                ankiCardPageInfo.genreCd = curOsusumeiList[curOsusumeIndex].id
            }
            // アプリケーション情報を変更する。
            appContext().ankiCardPageInfo = ankiCardPageInfo
            // Clears the question screen's shared state in appContext before it starts, as the
            // other two jump methods also do.
            appContext().cardItemAnswerList = null
            appContext().cardItemList = mutableListOf()
            appContext().answerAllRandomList = mutableListOf()
            appContext().ankicardList = AnkiCardList()
            // 質問ページへ遷移する・・・
            startActivity(Intent(this, AnkicardQuestionActivity::class.java))
        }

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

         findViewById<LinearLayoutCompat>(R.id.ll_notice_new).setOnClickListener {
           NoticeNewDialog(this,R.style.InfoDialogBackground,this).show()
         }
    }

    /**
     * Spinners are set up first; they read kyoukaList[3] and [4] and the per-tab lists, so
     * initDataList must already have run.
     */
    private fun initMenuListener() {
        initTirekiSpinner()
        initRikaSpinner()

        // 国語タップの時の処理。
        findViewById<TextView>(R.id.tv_menu_kokugo).setOnClickListener {
            // Each main tab puts the tireki and rika labels back to their kyouka titles, clears
            // both spinner highlights with -1, leaves favorites mode, resets the filter and
            // redraws for its subject; the math, english and information tabs below repeat these
            // steps.
            if(kyoukaList.size > 3) {
                findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
            }
            if(kyoukaList.size > 4) {
                findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
            }
            selectedRikaPos = -1
            selectedTirekiPos = -1
            favorateFlg = false
            resetFilter()
            updateView("kokugo")
        }

        // 算数/数学タップの時の処理。
        findViewById<TextView>(R.id.tv_menu_math).setOnClickListener {
            if(kyoukaList.size > 3) {
                findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
            }
            if(kyoukaList.size > 4) {
                findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
            }
            selectedRikaPos = -1
            selectedTirekiPos = -1
            favorateFlg = false
            resetFilter()
            updateView("math")
        }

        // 英語タップの時の処理。
        findViewById<TextView>(R.id.tv_menu_englisth).setOnClickListener {
            if(kyoukaList.size > 3) {
                findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
            }
            if(kyoukaList.size > 4) {
                findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
            }
            selectedRikaPos = -1
            selectedTirekiPos = -1
            favorateFlg = false
            resetFilter()
            updateView("english")
        }

        // 情報教科タップの時の処理。
        findViewById<TextView>(R.id.tv_menu_info).setOnClickListener {
            if(kyoukaList.size > 3) {
                findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
            }
            if(kyoukaList.size > 4) {
                findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
            }
            selectedRikaPos = -1
            selectedTirekiPos = -1
            favorateFlg = false
            resetFilter()
            updateView("information")
        }

        // 地歴、公民タップの時の処理。
        findViewById<FrameLayout>(R.id.fl_menu_tireki_group).setOnClickListener {
            // The spinner has no visible trigger of its own; a tap on the frame opens its
            // dropdown, and the choice arrives in the spinner's onItemSelected.
            findViewById<Spinner>(R.id.sp_menu_tireki).performClick()
        }

        // 理科タップの時の処理。
        findViewById<FrameLayout>(R.id.fl_menu_rika_group).setOnClickListener {
            findViewById<Spinner>(R.id.sp_menu_rika).performClick()
        }

        // お気に入りタップの時の処理。
        findViewById<FrameLayout>(R.id.fl_menu_favorate_group).setOnClickListener {
            // Favorites mode is set before the fetch; updateView("favorate") runs only after the
            // favorites arrive in getFlashcardFavoriteListSuccess.
            selectedRikaPos = -1
            selectedTirekiPos = -1
            favorateFlg = true
            resetFilter()
            getFalshcardFavoriteList()
        }
    }

    /**
     * Shows either the genre list with recommendations or the favorites tree, then rebuilds
     * everything for menuId.
     */
    private fun updateView(menuId: String) {
        if(menuId == "favorate") {
            findViewById<RelativeLayout>(R.id.rl_osusume_group).visibility = View.GONE
            findViewById<TextView>(R.id.tv_select_type_title).text = selectTypeList[1]
            findViewById<FrameLayout>(R.id.fl_bunya_list_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_favorate_list_group).visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.rl_osusume_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_select_type_title).text = selectTypeList[0]
            findViewById<FrameLayout>(R.id.fl_bunya_list_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fl_favorate_list_group).visibility = View.GONE
        }
        // getCurKamoku must run before initExpandableListView and setOsusumeList, since both read
        // curKamoku; "favorate" falls to its else case, so curKamoku becomes kokugoInfo[0] while
        // the genre section is hidden.
        curOsusumeIndex = 0
        getCurKamoku(menuId)
        initExpandableListView()
        setMenuStyle(menuId)
        setOsusumeList(curKamoku.genre.toList())
        // If the first recommendation has no cards, the strip keeps its previous text.
        if (curOsusumeiList.isNotEmpty()) {
            if(!curOsusumeiList[0].card.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_susume_text).text = curOsusumeiList[0].card[0].title
            }
        }
        returnFlg = false
    }

    /**
     * Highlights one tab and dims the others; a menuId matching no case leaves every tab style as
     * it was, which is why the rika spinner calls this again with "rika".
     */
    private fun setMenuStyle(menuId: String) {
        when (menuId) {
            "tiri","tirisogo", "tireki","tiri","seizikeizai", "kokyo", "rinri","rekisisogo","nihonsi","sekaisi" -> {
                // thirdMenu
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiTextDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiTextDom, true)
                val rikaTextDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaTextDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "buturi","kagaku","tigaku","rika", "seibutu" -> {
                // secondMenu
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, true)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "kokugo" -> {
                // menu
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, true)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "math" -> {
                // menu
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, true)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "english" -> {
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, true)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "favorate" -> {
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                // The third argument switches the star image to its blue version.
                setMenuItemStyle(favTextDom, true, true)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, false)
            }
            "information" -> {
                val kokugoDom = findViewById<TextView>(R.id.tv_menu_kokugo)
                setMenuItemStyle(kokugoDom, false)
                val mathDom = findViewById<TextView>(R.id.tv_menu_math)
                setMenuItemStyle(mathDom, false)
                val englisthDom = findViewById<TextView>(R.id.tv_menu_englisth)
                setMenuItemStyle(englisthDom, false)
                val tirekiDom = findViewById<TextView>(R.id.tv_menu_tireki_text)
                setMenuItemStyle(tirekiDom, false)
                val rikaDom = findViewById<TextView>(R.id.tv_menu_rika_text)
                setMenuItemStyle(rikaDom, false)
                val favTextDom = findViewById<TextView>(R.id.tv_menu_favorate_text)
                setMenuItemStyle(favTextDom, false)
                val infoDom = findViewById<TextView>(R.id.tv_menu_info)
                setMenuItemStyle(infoDom, true)
            }
        }
    }

    /**
     * groupPos and childPos come from the displayed list, so they index genreList as filtered, not
     * curKamoku.genre.
     */
    private fun gotoQuestion(genreList: List<Genre>, groupPos: Int, childPos: Int) {
        val kyoukaId = getKyoukaId(curKamoku.id)
        GA.event("flashcard_start", mapOf(Pair("kyouka", kyoukaId), Pair("kamoku", curKamoku.id)))
        // カードTOPページ情報を変更する。処理はここから。
        ankiCardPageInfo.favorateFlg = false
        ankiCardPageInfo.bunya = ""
        ankiCardPageInfo.kai = ""
        // The tapped group is saved so it opens again when the user returns through onNewIntent.
        ankiCardPageInfo.expandListGroupPos  = groupPos
        ankiCardPageInfo.kamokuName = curKamoku.name
        // Indexing is guarded only by curKamoku having genres; the positions themselves come from
        // the list the tap came from.
        if(!curKamoku.genre.isNullOrEmpty()) {
            // groupPos and childPos index the genres and cards the list shows, after its filter.
            ankiCardPageInfo.cardId = genreList[groupPos].card[childPos].id
            ankiCardPageInfo.genreCd = genreList[groupPos].id
        }
        // アプリケーション情報を変更する。
        appContext().ankiCardPageInfo = ankiCardPageInfo
        appContext().cardItemAnswerList = null
        appContext().cardItemList = mutableListOf()
        appContext().answerAllRandomList = mutableListOf()
        appContext().ankicardList = AnkiCardList()
        // 質問ページへ遷移する・・・
        startActivity(Intent(this, AnkicardQuestionActivity::class.java))
    }

    // ============================================================================
    //  Spinner functions.
    // ============================================================================
    private fun initTirekiSpinner() {
        // The adapter reads tirikouminInfo on every call, so it follows the field after
        // initDataList replaces it; each row is inflated fresh and highlighted only when its
        // position equals selectedTirekiPos.
        val adapter  = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
                val title = tirikouminInfo.get(position)

                val view = layoutInflater.inflate(R.layout.ankicard_menu_item, parent, false)
                view.findViewById<TextView>(R.id.tv_menu_item_text).text = title.title
                view.findViewById<TextView>(R.id.tv_menu_item_text).isSelected = false
                view.findViewById<LinearLayout>(R.id.ll_menu_group).isSelected = false
                selectedTirekiPos?.let {
                    if (it == position) {
                        view.findViewById<TextView>(R.id.tv_menu_item_text).isSelected = true
                        view.findViewById<LinearLayout>(R.id.ll_menu_group).isSelected = true
                    }
                }

                return view
            }

            override fun getItem(i: Int): Any {
                return tirikouminInfo?.get(i) ?: Any()
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return tirikouminInfo?.size ?: 0
            }
        }
        findViewById<Spinner>(R.id.sp_menu_tireki)?.adapter = adapter
        // Attaching the adapter fires onItemSelected once; with selectedTirekiPos still null, that
        // call only sets it to -1, so no subject changes on startup.
        findViewById<Spinner>(R.id.sp_menu_tireki)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                if(selectedTirekiPos == null) {
                    selectedTirekiPos = -1
                } else {
                    // Selecting a kamoku makes it the current subject, resets the rika label to
                    // its kyouka title (this expects kyoukaList to have at least five entries),
                    // redraws the screen, and then records the row so the dropdown highlights it.
                    val item = (p0 as Spinner).selectedItem as KamokuItem
                    findViewById<TextView>(R.id.tv_menu_tireki_text).text = item.title
                    findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
                    findViewById<TextView>(R.id.tv_menu_tireki_text).setBackgroundColor(selectedColor)
                    curKamoku = item
                    updateView(item.name)
                    selectedTirekiPos = position
                    selectedRikaPos = -1
                    resetFilter()
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) { }
        }
        // On each touch, AdapterView's private last-selected position is reset through reflection,
        // so picking the row that is already selected still fires onItemSelected; errors are only
        // printed, and returning false lets the touch proceed normally.
        findViewById<Spinner>(R.id.sp_menu_tireki)?.setOnTouchListener { v, event ->
            try {
                val cls: Class<AdapterView<SpinnerAdapter>> = AdapterView::class.java as Class<AdapterView<SpinnerAdapter>>
                val f: Field = cls.getDeclaredField("mOldSelectedPosition")
                f.setAccessible(true)
                //最後に選択された位置を-1に設定します
                f.setInt(findViewById<Spinner>(R.id.sp_menu_tireki),AdapterView.INVALID_POSITION)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            false
        }
        // Until a kamoku is chosen, the tab shows the kyouka title; this reads kyoukaList[3]
        // without a size check.
        findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
    }

    private fun initRikaSpinner() {
        // Same adapter shape as the tireki one, backed by rikaInfo and highlighted by
        // selectedRikaPos.
        val adapter  = object : BaseAdapter() {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

                val title = rikaInfo.get(position)

                val view = layoutInflater.inflate(R.layout.ankicard_menu_item, parent, false)
                view.findViewById<TextView>(R.id.tv_menu_item_text).text = title.title
                view.findViewById<TextView>(R.id.tv_menu_item_text).isSelected = false
                view.findViewById<LinearLayout>(R.id.ll_menu_group).isSelected = false
                selectedRikaPos?.let {
                    if (it == position) {
                        view.findViewById<TextView>(R.id.tv_menu_item_text).isSelected = true
                        view.findViewById<LinearLayout>(R.id.ll_menu_group).isSelected = true
                    }
                }
                return view
            }

            override fun getItem(i: Int): Any {
                return rikaInfo?.get(i) ?: Any()
            }

            override fun getItemId(position: Int): Long {
                return position.toLong()
            }

            override fun getCount(): Int {
                return rikaInfo?.size ?: 0
            }
        }
        findViewById<Spinner>(R.id.sp_menu_rika)?.adapter = adapter
        // The first call after the adapter is attached is absorbed while selectedRikaPos is null,
        // as for the tireki spinner.
        findViewById<Spinner>(R.id.sp_menu_rika)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, position: Int, p3: Long) {
                if(selectedRikaPos == null) {
                    selectedRikaPos = -1
                } else {
                    val item = (p0 as Spinner).selectedItem as KamokuItem
                    findViewById<TextView>(R.id.tv_menu_rika_text).text = item.title
                    findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
                    curKamoku = item
                    // rika kamoku names are not all in setMenuStyle's rika case, so the tab is
                    // highlighted again explicitly after updateView.
                    updateView(item.name)
                    setMenuStyle("rika")
                    selectedRikaPos = position
                    selectedTirekiPos = -1
                    resetFilter()
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) { }
        }
        // Same reflective reset as the tireki spinner, so reselecting the current rika row still
        // triggers the handler.
        findViewById<Spinner>(R.id.sp_menu_rika)?.setOnTouchListener { v, event ->
            try {
                val cls: Class<AdapterView<SpinnerAdapter>> = AdapterView::class.java as Class<AdapterView<SpinnerAdapter>>
                val f: Field = cls.getDeclaredField("mOldSelectedPosition")
                f.setAccessible(true)
                //最後に選択された位置を-1に設定します
                f.setInt(findViewById<Spinner>(R.id.sp_menu_rika),AdapterView.INVALID_POSITION)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            false
        }
        // Reads kyoukaList[4] without a size check, so the master needs at least five kyouka here.
        findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
    }

    /**
     * Builds the genre/card lists for curKamoku, applies selectedFilter, and attaches a new
     * adapter; it also passes the adapter only the logs that fit the filter.
     */
    private fun initExpandableListView() {
        findViewById<TextView>(R.id.tv_norecords).visibility = View.GONE
        findViewById<ExpandableListView>(R.id.ev_bunya_list).visibility = View.VISIBLE

        // childList[i] holds the cards of genreList[i]; the filters keep these two lists aligned
        // by index.
        val genreList = curKamoku.genre.toList()
        val childList = mutableListOf<List<Card>>()
        genreList.forEach {
            childList.add(it.card.toList())
        }

        val newGenreList = mutableListOf<Genre>()
        val newChildList = mutableListOf<List<Card>>()
        val newFlashcardLogList = mutableListOf<FlashcardLog>()

        when (selectedFilter) {
            0 -> {
                newGenreList.addAll(genreList)
                newChildList.addAll(childList)
                newFlashcardLogList.addAll(flashcardLogList)
            }
            1 -> {
                // Filter 1 drops each card that has a log at progress 100 with the same genreCd
                // and cardId, and drops genres left with no cards; for example, genre G with cards
                // A and B and a completed log for A shows G with just B.
                val flashcardLogAllList = flashcardLogList.filter { it.card.progress != 100 }.toMutableList()
                newFlashcardLogList.addAll(flashcardLogAllList)
                val flashcardLogNotList = flashcardLogList.filter { it.card.progress == 100 }.toMutableList()
                if(flashcardLogList.isNotEmpty()) {
                    for (i in 0 until childList.count()) {
                        val itemList = mutableListOf<Card>()
                        for (j in 0 until childList[i].count()) {
                            val items = flashcardLogNotList.filter { it.card.genreCd == genreList[i].id && it.card.cardId == childList[i][j].id  }
                            if (items.isEmpty()) {
                                itemList.add(childList[i][j])
                            }
                        }
                        if(itemList.isNotEmpty()) {
                            newChildList.add(itemList)
                            newGenreList.add(Genre().apply {
                                id = genreList[i].id
                                title = genreList[i].title
                                card = itemList.toTypedArray()
                            })
                        }
                    }
                } else {
                    newGenreList.addAll(genreList)
                    newChildList.addAll(childList)
                    newFlashcardLogList.addAll(flashcardLogList)
                }
            }
            2 -> {
                // Filter 2 keeps only cards that have a completed log; with no completed logs the
                // lists stay empty and the no-records text is shown.
                val flashcardLogNotList = flashcardLogList.filter { it.card.progress == 100 }.toMutableList()
                newFlashcardLogList.addAll(flashcardLogNotList)
                if(newFlashcardLogList.isNotEmpty()) {
                    for (i in 0 until genreList.count()) {
                        val itemList = mutableListOf<Card>()
                        for (j in 0 until newFlashcardLogList.count()) {
                            if (newFlashcardLogList[j].card.genreCd == genreList[i].id) {
                                for (k in 0 until childList[i].count()) {
                                    if (newFlashcardLogList[j].card.cardId == childList[i][k].id) {
                                        if ((newFlashcardLogList[j].card.progress ?: 0) == 100) {
                                            itemList.add(childList[i][k])
                                        }
                                    }
                                }
                            }
                        }
                        if (itemList.size > 0) {
                            newChildList.add(itemList)
                            newGenreList.add(Genre().apply {
                                title = genreList[i].title
                                id = genreList[i].id
                                card = itemList.toTypedArray()
                            })
                        }
                    }
                }
            }
        }

        // An empty result hides the list and shows the no-records text instead.
        if(newGenreList.size > 0) {
            findViewById<TextView>(R.id.tv_norecords).visibility = View.GONE
            findViewById<ExpandableListView>(R.id.ev_bunya_list).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_norecords).visibility = View.VISIBLE
            findViewById<ExpandableListView>(R.id.ev_bunya_list).visibility = View.GONE
        }

        val kyoukaId = getKyoukaId(curKamoku.id)

        // The adapter receives the filtered lists, the grkai2 code as text, the filtered logs, the
        // subject and its kyouka id.
        val adapter = ExpandableListViewAdapter(this, newGenreList, newChildList,  grkai2.toString(), newFlashcardLogList, curKamoku, kyoukaId)
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setAdapter(adapter)
        // Group 0 is collapsed and the saved group, if any, is expanded, so a return from the
        // question screen reopens where the user was.
        findViewById<ExpandableListView>(R.id.ev_bunya_list).collapseGroup(0)
        expandListGroupPos?.let {
            findViewById<ExpandableListView>(R.id.ev_bunya_list).expandGroup(expandListGroupPos!!)
        }

        // Returning false leaves group expand and collapse to the list's default handling.
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupClickListener { parent, v, groupPosition, id ->
            false
        }

        // チャイルドタップの処理。
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            gotoQuestion(newGenreList, groupPosition, childPosition)
            true
        }

        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupCollapseListener {
        }
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupExpandListener {
        }
        // Clearing here makes the saved group apply only to this build.
        expandListGroupPos = null
    }

    /**
     * The overlay stays up until the callback either moves on to the log fetch or shows the error
     * dialog.
     */
    private fun downloadCardMst() {
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.VISIBLE
        AnkiCardDownloadJson("${ANKICARDMST_URL}", respAnkicardMst, this).execute()
    }

    /**
     * Posted to the UI thread because it is reached from request callbacks and task results; the
     * dialog cannot be dismissed, and OK closes the screen.
     */
    fun netError() {
        runOnUiThread {
            findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.GONE
            val alertDialog = AlertDialog.Builder(this)
            val dialog = alertDialog
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { dialog, which ->
                    finish()
                }
            // A screen that is already finishing is closed without the dialog.
            if(!isFinishing) {
                dialog.create().show()
            } else {
                finish()
            }
        }
    }

    /**
     * Parses the downloaded master; an empty kyouka or kamoku list, a null parse result (the !!
     * throws) or any parse error ends in netError.
     */
    private var respAnkicardMst = object: RequestCallback {
        override fun response(response: BaseRequest) {
            if(response.success) {
                val jsonResp = response as AnkiCardDownloadJson
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter: JsonAdapter<AnkiCardMst> = moshi.adapter(AnkiCardMst::class.java)
                try {
                    // ankiCardMst is reset before parsing, so a failed parse leaves an empty
                    // master rather than the old one.
                    ankiCardMst = AnkiCardMst()
                    ankiCardMst = adapter.fromJson(jsonResp.resp)!!
                    if(ankiCardMst.kyouka.size == 0 || ankiCardMst.kamoku.size == 0) {
                        netError()
                        return
                    }
                    // This path caches the master after checking only that both lists are
                    // non-empty, then continues with the log fetch as onCreate does.
                    appContext().ankiCardMst = ankiCardMst
                    getFalshcardList()
                } catch (e: Exception) {
                    netError()
                    return
                }
            } else {
                netError()
            }
        }
    }

    // ============================================================================
    //  GetInitValuable functions.
    // ============================================================================
    private fun initDataList() {
        // The first three kyouka slots give one kamoku each, found by their first kamoku id; this
        // expects at least three kyouka, each with a kamoku.
        kyoukaList = ankiCardMst.kyouka.toList()
        kamokuList = ankiCardMst.kamoku.toList()
        kokugoInfo = kamokuList.filter { it.id == kyoukaList[0].kamoku[0] }
        mathInfo = kamokuList.filter { it.id == kyoukaList[2].kamoku[0] }
        englishInfo = kamokuList.filter { it.id == kyoukaList[1].kamoku[0] }
        tirikouminInfo = mutableListOf()
        // Slots 3 and 4 keep every kamoku in kyouka order and skip ids the master lacks; for
        // kyoukaList[4].kamoku = [x, y] with only y in the master, rikaInfo becomes [y].
        if(kyoukaList.size > 3) {
            if(!kyoukaList[3].kamoku.isNullOrEmpty()) { 
                kyoukaList[3].kamoku.forEach {
                    val itemList = kamokuList.filter { kamokuItem -> kamokuItem.id == it }.toMutableList()
                    if(itemList.isNotEmpty()) {
                        tirikouminInfo.add(itemList[0])
                    }
                }
            }
        }

        rikaInfo = mutableListOf()
        if(kyoukaList.size > 4) {
            if(!kyoukaList[4].kamoku.isNullOrEmpty()) {
                kyoukaList[4].kamoku.forEach {
                    val itemList = kamokuList.filter { kamokuItem -> kamokuItem.id == it }.toMutableList()
                    if(itemList.isNotEmpty()) {
                        rikaInfo.add(itemList[0])
                    }
                }
            }
        }
        // The info slot stays empty unless kyouka has a sixth entry with kamoku.
        infoInfo = mutableListOf()
        if(kyoukaList.size > 5) {
            if(!kyoukaList[5].kamoku.isNullOrEmpty()) {
                infoInfo = kamokuList.filter { kamokuItem -> kamokuItem.id == kyoukaList[5].kamoku[0] }
            }
        }
    }

    private fun initMenu() {
        // Tab labels come from kyouka titles; the math tab uses slot 2 and the english tab slot 1,
        // matching initDataList.
        findViewById<TextView>(R.id.tv_menu_kokugo).text = kyoukaList[0].title
        findViewById<TextView>(R.id.tv_menu_kokugo).let {
            setMenuItemStyle(it, false)
        }
        findViewById<TextView>(R.id.tv_menu_math).text = kyoukaList[2].title
        findViewById<TextView>(R.id.tv_menu_math).let {
            setMenuItemStyle(it, false)
        }
        findViewById<TextView>(R.id.tv_menu_englisth).text = kyoukaList[1].title
        findViewById<TextView>(R.id.tv_menu_englisth).let {
            setMenuItemStyle(it, false)
        }
        if(kyoukaList.size > 3) {
            findViewById<TextView>(R.id.tv_menu_tireki_text).text = kyoukaList[3].title
            findViewById<TextView>(R.id.tv_menu_tireki_text).let {
                setMenuItemStyle(it, false)
            }
        }
        if(kyoukaList.size > 4) {
            findViewById<TextView>(R.id.tv_menu_rika_text).text = kyoukaList[4].title
            findViewById<TextView>(R.id.tv_menu_rika_text).let {
                setMenuItemStyle(it, false)
            }
        }
        if(kyoukaList.size > 5) {
            findViewById<TextView>(R.id.tv_menu_info).text = kyoukaList[5].title
            findViewById<TextView>(R.id.tv_menu_info).let {
                setMenuItemStyle(it, false)
            }
        }

        // Hides the tireki, rika and info groups for these codes; getkai produces all grade 1 and
        // grade 2 codes except 207 from this list, so grade 2 between January 19 and March 31
        // still shows them.
        if(grkai2 == 100 || grkai2 == 103 || grkai2 == 105 || grkai2 == 106 || grkai2 == 200 || grkai2 == 203 || grkai2 == 205 || grkai2 == 206) {
            findViewById<FrameLayout>(R.id.fl_menu_rika_group).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_menu_tireki_group).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_menu_info_group).visibility = View.GONE
        }
    }

    /**
     * menu item style
     */
    private fun setMenuItemStyle(menuItem: TextView, selectedFlg: Boolean, favorateFlg: Boolean = false) {
        if(selectedFlg) {
            menuItem.setBackgroundColor(selectedColor)
            menuItem.setTextColor(selectedTextColor)
        } else {
            menuItem.setBackgroundColor(defaultColor)
            menuItem.setTextColor(defaultTextColor)
        }
        if(favorateFlg) {
            findViewById<ImageView>(R.id.iv_favorate_image).setBackgroundResource(R.drawable.ic_star_blue_24dp)
        } else {
            findViewById<ImageView>(R.id.iv_favorate_image).setBackgroundResource(R.drawable.ic_star_24dp)
        }
    }

    // 学年と現在の月日から grkai2 を決める。
    private fun getkai() {
        // A blank grade cookie counts as grade 1.
        var gradeNo = if (WebCookie.getDigiGrade().isNullOrBlank()) 1 else Integer.parseInt(WebCookie.getDigiGrade())
        /**
         * ①現在の月日を取得（formatter = yyyy-MM-dd）
         */
        val date = Date()
        // Uses the device's default time zone; the fixed yyyy-MM-dd format puts month at positions
        // 5-6 and day at 8-9.
        val formatter = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = formatter.format(date)

        /**
         * ②現在の月日を月と日で分割
         * YYYY(0-3)/MM(5-7)/DD(8-10)
         */
        val modeYYYY = currentDate.substring(0, 4)
        val modeMM = currentDate.substring(5, 7)
        val modeDD = currentDate.substring(8, 10)

        val intModeMMDD = modeMM +  modeDD
        // The leading "1" gives a five-digit month-day number matching the ranges below; May 10
        // gives "0510", then "10510", then 10510.
        val intModeYYYYMMDD = "1$intModeMMDD".toInt()
        // Grade 1: April 1 to September 8 gives 103, September 9 to December 10 gives 105, and any
        // other day gives 106; January 15 (10115) fits neither range and yields 106.
        if(gradeNo == 1) {
            if (intModeYYYYMMDD in 10401..10908) {
                grkai2 = 103
            } else if (intModeYYYYMMDD in 10909..11210) {
                grkai2 = 105
            } else if (intModeYYYYMMDD < 11211 && intModeYYYYMMDD > 10331){
                grkai2 = 103
            } else {
                grkai2 = 106
            }
        }

        // Grade 2 adds 207 for January 19 to March 31; January 1 to 18 and December 11 to 31 give
        // 206; January 20 (10120) gives 207.
        if(gradeNo == 2) {
            if(intModeYYYYMMDD in 10401..10908) {
                grkai2 = 203
            } else if(intModeYYYYMMDD in 10909..11210) {
                grkai2 = 205
            }
            else if(intModeYYYYMMDD in 10119..10331) {
                grkai2 = 207
            }
            else if (intModeYYYYMMDD < 11211 && intModeYYYYMMDD > 10118){
                grkai2 = 203
            } else {
                grkai2 = 206
            }
        }

        // Grade 3 splits the school year into 302 to 306 from April 1 to October 12; October 13 to
        // March 31 gives 307; October 1 (11001) gives 306.
        if(gradeNo == 3) {
            if(intModeYYYYMMDD in 10401..10420) {
                grkai2 = 302
            } else if(intModeYYYYMMDD in 10421..10601) {
                grkai2 = 303
            } else if(intModeYYYYMMDD in 10602..10809) {
                grkai2 = 304
            } else if(intModeYYYYMMDD in 10810..10914) {
                grkai2 = 305
            } else if(intModeYYYYMMDD in 10915..11012) {
                grkai2 = 306
            } else if (intModeYYYYMMDD < 11013 && intModeYYYYMMDD > 10331){
                grkai2 = 302
            } else {
                grkai2 = 307
            }
        }

        // Grade 4 always gets 307; any grade number other than 1 to 4 leaves grkai2 unchanged.
        if(gradeNo == 4) {
            grkai2 = 307
        }
    }

    /**
     * Maps a kamoku name to a fixed position in the per-tab lists, so the master must list kamoku
     * ids in that order; "nihonsi" takes tirikouminInfo[1], and unknown names such as "favorate"
     * fall back to kokugoInfo[0].
     */
    private fun getCurKamoku(kamoku: String) {
        curKamoku = KamokuItem()
        when(kamoku) {
            "tirisogo" -> {
                curKamoku = tirikouminInfo[7]
            }
            "english" -> {
                curKamoku = englishInfo[0]
            }
            "buturi" -> {
                curKamoku = rikaInfo[0]
            }
            "kagaku" -> {
                curKamoku = rikaInfo[1]
            }
            "kokugo" -> {
                curKamoku = kokugoInfo[0]
            }
            "tigaku" -> {
                curKamoku = rikaInfo[3]
            }
            "math" -> {
                curKamoku = mathInfo[0]
            }
            "tiri" -> {
                curKamoku = tirikouminInfo[2]
            }
            "seizikeizai" -> {
                curKamoku = tirikouminInfo[4]
            }
            "kokyo" -> {
                curKamoku = tirikouminInfo[5]
            }
            "rinri" -> {
                curKamoku = tirikouminInfo[3]
            }
            "rekisisogo" -> {
                curKamoku = tirikouminInfo[6]
            }
            "nihonsi" -> {
                curKamoku = tirikouminInfo[1]
            }
            "information" -> {
                curKamoku = infoInfo[0]
            }
            "seibutu" -> {
                curKamoku = rikaInfo[2]
            }
            "sekaisi" -> {
                curKamoku = tirikouminInfo[0]
            }
            else -> {
                curKamoku = kokugoInfo[0]
            }
        }
    }

    /**
     * Each card whose recommend contains grkai2 as text becomes its own single-card Genre carrying
     * the parent genre's id and title; a genre with two recommended cards gives two entries.
     */
    private fun setOsusumeList(genreList: List<Genre>) {
        val osusumeiList = mutableListOf<Genre>()
        genreList.forEach { genre ->
            genre.card.filter { it.recommend.contains(grkai2.toString()) }.forEach {
                osusumeiList.add(Genre().apply {
                    id = genre.id
                    title = genre.title
                    card = arrayOf(it)
                })
            }
        }

        // The list is replaced, not merged, so recommendations never carry over between subjects.
        curOsusumeiList = mutableListOf()
        curOsusumeiList = osusumeiList
    }

    /**
     * If the spinner was on another position, setSelection(0) makes its listener fire and rebuild
     * the list.
     */
    private fun resetFilter() {
        selectedFilter = 0
        findViewById<Spinner>(R.id.spinner_filter)?.setSelection(0)
    }

    private fun initBunyaFilter() {
        // The three labels are in selectedFilter order, so the spinner position is the filter
        // value.
        val adapter = ArrayAdapter(this, R.layout.ankicard_top_filter_item, bunyaFilterArrays)
        findViewById<Spinner>(R.id.spinner_filter)?.adapter = adapter
        findViewById<Spinner>(R.id.spinner_filter)?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, pos: Int, id: Long) {
                //filter spinner
                selectedFilter = pos
                (view as TextView).apply {
                    setTextColor(Color.WHITE)
                    typeface = Typeface.DEFAULT_BOLD
                    textSize = 12f
                }
                runOnUiThread {
                    // In favorites mode a filter change refetches favorites and rebuilds the tree;
                    // otherwise it rebuilds the genre list from data already loaded.
                    if(favorateFlg) {
                        getFalshcardFavoriteList()
                    } else {
                        initExpandableListView()
                    }
                }
            }
            override fun onNothingSelected(adapterView: AdapterView<*>?) {
            }
        }
        // Restores the current filter position after the adapter is attached.
        findViewById<Spinner>(R.id.spinner_filter)?.setSelection(selectedFilter, true)
    }

    private fun getFalshcardFavoriteList() {
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.VISIBLE
        TaskFlashcardFavoriteGet(this).execute()
    }

    /**
     * A null result keeps the previous favorites; the tree is built before updateView switches the
     * sections into favorites mode.
     */
    fun getFlashcardFavoriteListSuccess(resFlashcardFavoriteList: ResFlashcardFavoriteList?) {
        resFlashcardFavoriteList?.result?.let {
            flashcardFavoriteList = mutableListOf()
            flashcardFavoriteList.addAll(it)
        }
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.GONE
        initFavoriateList()
        updateView("favorate")
    }

    /**
     * A failed fetch shows the error dialog, which closes the screen on OK.
     */
    fun getFlashcardFavoriteListFailed() {
        netError()
    }

    /**
     * Returns the id of the first kyouka whose kamoku ids contain kamokuId, or "" when none does.
     */
    private fun getKyoukaId(kamokuId: String): String {
        for (itk in ankiCardMst.kyouka) {
            val itemList = itk.kamoku.filter { it == kamokuId }.toMutableList()
            if (itemList.isNotEmpty()){
                return itk.id
            }
        }
        return ""
    }

    private fun initFavoriateList() {
        if(flashcardFavoriteList.isNotEmpty()) {
            findViewById<FrameLayout>(R.id.fl_favorate_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_nofavorates).visibility = View.GONE
            // The old tree is removed first, so repeat calls do not stack trees.
            findViewById<FrameLayout>(R.id.fl_favorate_group).removeAllViews()
            val root = TreeNode.root()

            // Groups are added in tab order, and only for kyouka slots that exist; count is the
            // number of card nodes that passed the filter.
            var count = 0
            //select kokugo data
            count += initFavoriteDataList(kyoukaList[0],kokugoInfo, root)
            //select english data
            count += initFavoriteDataList(kyoukaList[1],englishInfo, root)
            //select math data
            count += initFavoriteDataList(kyoukaList[2],mathInfo, root)
            //select tirekikoumin data
            if(kyoukaList.size > 3) {
                count += initFavoriteDataList(kyoukaList[3],tirikouminInfo, root)
            }
            //select rika data
            if(kyoukaList.size > 4) {
                count += initFavoriteDataList(kyoukaList[4],rikaInfo, root)
            }
            //select info data
            if(kyoukaList.size > 5) {
                count += initFavoriteDataList(kyoukaList[5],infoInfo, root)
            }
            // Favorites that all fail the filter show the no-favorites text, not an empty tree.
            if(count > 0) {
                findViewById<FrameLayout>(R.id.fl_favorate_group).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_nofavorates).visibility = View.GONE
                val treeView = AndroidTreeView(this, root)
                treeView.setDefaultAnimation(true)
                treeView.setDefaultContainerStyle(R.style.AnkicardTreeNodeStyle)
                treeView.setDefaultViewHolder(KamokuHolder::class.java)
                findViewById<FrameLayout>(R.id.fl_favorate_group).addView(treeView.view)
            } else {
                findViewById<FrameLayout>(R.id.fl_favorate_group).visibility = View.GONE
                findViewById<TextView>(R.id.tv_nofavorates).visibility = View.VISIBLE
            }
        } else {
            findViewById<FrameLayout>(R.id.fl_favorate_group).visibility = View.GONE
            findViewById<TextView>(R.id.tv_nofavorates).visibility = View.VISIBLE
        }
    }

    /**
     * Adds a kamoku, genre and card subtree to root for one kyouka group and returns how many card
     * nodes were added.
     */
    private fun initFavoriteDataList(kyouka: KyoukaItem, listInfo: List<KamokuItem>, root: TreeNode): Int {
        var count = 0
        //get all genre items
        val genres = mutableListOf<Genre>()
        // Genres are pooled from every kamoku of the group; each kamoku-genre pair is then matched
        // through the favorite's kyouka, kamoku and genreCd fields.
        listInfo.forEach {
            genres.addAll(it.genre)
        }
        //init genretreeview items
        val genreTreeViewItemList = mutableListOf<GenreTreeItem>()
        listInfo.forEach { k ->
            genres.forEach { item ->
                val flashcardFavoriteItemList = flashcardFavoriteList.filter {
                    it.kyouka == kyouka.id && it.kamoku == k.id && it.genreCd == item.id
                }.toMutableList()
                if (flashcardFavoriteItemList.isNotEmpty()) {
                    val cardList = mutableListOf<Card>()
                    // Only cards of the genre that have a favorite with the same cardId are copied
                    // into the tree item.
                    item.card.forEach {
                        val flashcardFavoriteItemCardList = flashcardFavoriteItemList.filter { cardItem ->
                            cardItem.cardId == it.id
                        }.toMutableList()
                        if (flashcardFavoriteItemCardList.isNotEmpty()) {
                            cardList.add(Card().apply {
                                id = it.id
                                title = it.title
                                recommend = it.recommend
                            })
                        }
                    }
                    if(cardList.isNotEmpty()) {
                        genreTreeViewItemList.add(GenreTreeItem().apply {
                            kyoukaId = kyouka.id
                            kamokuName = k.name
                            kamokuId = k.id
                            genre.id = item.id
                            genre.title = item.title
                            genre.card = cardList.toTypedArray()
                        })
                    }
                }
            }
        }
        //init kamokutree
        if (genreTreeViewItemList.isNotEmpty()) {
            // Kamoku nodes follow the order of kyouka.kamoku, and each gets only the genre items
            // recorded for its id.
            kyouka.kamoku.forEach {
                val itemList = listInfo.filter { item -> item.id == it }.toMutableList()
                if (itemList.isNotEmpty()) {
                    val kamokuNode = TreeNode(itemList[0]).setViewHolder(KamokuHolder(this))
                    val genreNodeList = genreTreeViewItemList.filter { item -> item.kamokuId == it }.toMutableList()
                    genreNodeList.forEach { genreNode ->
                        val buNyaNode = TreeNode(genreNode).setViewHolder(BunyaParentHolder(this))
                        genreNode.genre.card.forEach { card ->
                            var flashcardFavoriteLogItemList = mutableListOf<FlashcardLog>()
                            when(selectedFilter) {
                                0 -> {
                                    // すべての場合の処理。
                                    flashcardFavoriteLogItemList.addAll(flashcardLogList)
                                    buNyaNode.addChild(setNodeCard(flashcardFavoriteLogItemList, genreNode, card))
                                    count += 1
                                }
                                1 -> {
                                    // 未達成の場合の処理。
                                    // ①未達成（progress が 100 でない）のログを取得する。
                                    val flashcardFavoriteLogs100List = flashcardLogList.filter { it.card.progress != 100  }.toMutableList()
                                    flashcardFavoriteLogItemList.addAll(flashcardFavoriteLogs100List)
                                    // ②当該カードに全問正解のログがなければ、当該カードを表示させる。
                                    val flashcardFavoriteLogItemClearList = flashcardLogList.filter { it.card.progress == 100 && it.card.genreCd == genreNode.genre.id && it.card.cardId == card.id }.toMutableList()
                                    if(flashcardFavoriteLogItemClearList.isEmpty()) {
                                        buNyaNode.addChild(setNodeCard(flashcardFavoriteLogItemList, genreNode, card))
                                        count += 1
                                    }
                                }
                                2 -> {
                                    // 全問正解の場合の処理。
                                    // ①全問正解をもらう。
                                    val flashcardFavoriteLogCompList = flashcardLogList.filter { it.card.progress == 100 }.toMutableList()
                                    // ②filterを適用して、その結果の中に自分自身が含まれた場合は、自分自身を表示させる。
                                    flashcardFavoriteLogItemList.addAll(flashcardFavoriteLogCompList)
                                    val flashcardFavoriteLogItemCompList = flashcardLogList.filter { it.card.genreCd == genreNode.genre.id && it.card.cardId == card.id && it.card.progress == 100 }.toMutableList()
                                    if(flashcardFavoriteLogItemCompList.isNotEmpty()) {
                                        buNyaNode.addChild(setNodeCard(flashcardFavoriteLogItemList, genreNode, card))
                                        count += 1
                                    }
                                }
                            }
                        }
                        // Genre and kamoku nodes with no surviving children are not attached, so
                        // empty branches never show.
                        if (buNyaNode.children.isNotEmpty()) {
                            kamokuNode.addChild(buNyaNode)}
                    }
                    if(kamokuNode.children.isNotEmpty()) {
                        root.addChild(kamokuNode)
                    }
                }
            }
        }
        return count
    }

    /**
     * Wraps one favorite card in a tree node whose holder gets grkai2 and the filter's logs, then
     * wires the delete icon and the open action.
     */
    private fun setNodeCard(logList: MutableList<FlashcardLog>, itg: GenreTreeItem, itc: Card): TreeNode {
        // set card
        val item = CardTreeItem()
        item.kyoukaId = itg.kyoukaId
        item.kamokuId = itg.kamokuId
        item.kamokuName = itg.kamokuName
        item.genreId = itg.genre.id
        item.card.id = itc.id
        item.card.title = itc.title
        item.card.recommend = itc.recommend
        item.delFlg = false
        val node = TreeNode(item).setViewHolder(BunyaChildHolder(this, grkai2.toString(), logList))
        // The holder's view is accessed here to find the delete icon and its frame inside it.
        val delImageView = node.viewHolder.view.findViewById<ImageView>(R.id.iv_delImage)
        node.viewHolder.view.findViewById<FrameLayout>(R.id.fl_delImage_group).setOnClickListener {
            // The toggle runs only when isFastClick() returns true; delFlg is flipped before the
            // dialog, which reads it to choose delete or save.
            if(isFastClick()) {
                item.delFlg = !item.delFlg
                val genreTitle = itg.genre.title
                deleteFavorite(genreTitle, item, delImageView)
            }
        }
        // A tap on the card node opens the question screen for this card.
        node.setClickListener { node1: TreeNode?, Iteg: Any? ->
            gotoQuestion2(item)
        }
        return node
    }

    /**
     * Like gotoQuestion, but it records favorites mode, so a return goes back to the favorites
     * tree; expandListGroupPos is left as it is.
     */
    private fun gotoQuestion2(item: CardTreeItem) {
        GA.event("flashcard_start", mapOf(Pair("kyouka", item.kyoukaId), Pair("kamoku", item.kamokuId)))
        // カードTOPページ情報を変更する。処理はここから。
        ankiCardPageInfo.favorateFlg = true
        ankiCardPageInfo.bunya = ""
        ankiCardPageInfo.kai = ""
        ankiCardPageInfo.kamokuName = item.kamokuName
        ankiCardPageInfo.cardId = item.card.id
        ankiCardPageInfo.genreCd = item.genreId
        // アプリケーション情報を変更する。
        appContext().ankiCardPageInfo = ankiCardPageInfo
        appContext().cardItemAnswerList = null
        appContext().cardItemList = mutableListOf()
        appContext().answerAllRandomList = mutableListOf()
        appContext().ankicardList = AnkiCardList()
        // 質問ページへ遷移する・・・
        startActivity(Intent(this, AnkicardQuestionActivity::class.java))
    }

    /**
     * Expects cardItem.delFlg to be already flipped by the caller: true asks to delete with
     * favoriteTitleList[1], false asks to save again with favoriteTitleList[0].
     */
    private fun deleteFavorite(genreTitle: String, cardItem: CardTreeItem, delImageView: ImageView) {
        GA.event("flashcard_fav_delete", mapOf(Pair("kyouka", cardItem.kyoukaId), Pair("kamoku", cardItem.kamokuId)))
        val itemList = ankiCardMst.kamoku.filter { it.id == cardItem.kamokuId }.toMutableList()
        // The message joins the kamoku title, genre title and card title with full-width spaces;
        // it is empty if the kamoku id is not in the master.
        val msg = if (itemList.isNotEmpty()) itemList[0].title + "　" + genreTitle + "　" + cardItem.card.title else ""

        val title = if(cardItem.delFlg) favoriteTitleList[1] else favoriteTitleList[0]
        val alertDialog = AlertDialog.Builder(this)
        alertDialog
            .setTitle(title)
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, which ->
                val favoriteItem = FlashcardFavoriteItem()
                favoriteItem.kyouka = cardItem.kyoukaId
                favoriteItem.kamoku = cardItem.kamokuId
                favoriteItem.genreCd = cardItem.genreId
                favoriteItem.cardId = cardItem.card.id

                if(cardItem.delFlg) {
                    deleteFlashCardFavorite(favoriteItem, delImageView)
                } else {
                    saveFlashCardFavorite(favoriteItem, delImageView)
                }
            }
            .setNegativeButton("キャンセル") { dialog, which ->
                cardItem.delFlg = !cardItem.delFlg
            }
            .create().show()
    }

    /**
     * Shows the overlay and starts the delete task with the icon, keeping the task in the task
     * field.
     */
    private fun deleteFlashCardFavorite(favoriteItem: FlashcardFavoriteItem, delImageView: ImageView) {
        Logger.d("delete falshcard favorite start")
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.VISIBLE
        task = DeleteFlashCardFavoriteTask(favoriteItem, this, delImageView)
        task?.execute()
    }

    /**
     * Same as the delete path, but with the save task, for a card whose delete was toggled back.
     */
    private fun saveFlashCardFavorite(favoriteItem: FlashcardFavoriteItem, delImageView: ImageView) {
        Logger.d("save falshcard favorite start")
        findViewById<RelativeLayout>(R.id.fl_top_progress_bar).visibility = View.VISIBLE
        task = SaveFlashCardFavoriteTask(favoriteItem, this, delImageView)
        task?.execute()
    }

    /**
     * Holds the most recent favorite save or delete task; each new request replaces it.
     */
    var task: AsyncTask<Void, Void, ExecuteResult?>? = null
}
