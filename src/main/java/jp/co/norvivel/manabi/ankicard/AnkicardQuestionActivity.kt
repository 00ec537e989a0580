/*
 * Runs a multiple-choice quiz over a downloaded list of cards and saves a log of the answers.
 * onCreate fetches the saved flashcard logs. Then either the locally stored log is merged and
 * saved, or the card list JSON is downloaded and its cards are fetched one at a time by index.
 * Each card's non-blank choices are shuffled into ten fixed button slots. A tap records "1" or "2"
 * for that card, shows the result for 1000 ms and then fetches the next card. After the last card,
 * or on close, the answers are sent with SaveAnkicardLogTask. The card index, answer list and
 * shuffle list are shared fields, so each card must be parsed before the views and listeners are
 * built for it.
 */
package jp.co.norvivel.manabi.ankicard

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import aws.model.ExecuteResult
import aws.model.FlashcardItem
import aws.model.FlashcardLog
import aws.model.FlashcardQuestionItem
import aws.model.ResFlashcardLogList

import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import io.github.kexanie.library.MathView

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.ankicard.model.AnkiCardItem
import jp.co.norvivel.manabi.ankicard.model.AnkiCardList
import jp.co.norvivel.manabi.ankicard.model.AnkiCardPageInfo
import jp.co.norvivel.manabi.ankicard.model.AnkiCardRandomAnswerSelector

/**
 * Keeps all quiz state in mutable fields that network callbacks and click handlers update in turn,
 * and shows only one card at a time.
 */
class AnkicardQuestionActivity : ManabiBaseActivity() {

    /**
     * Page info taken from appContext in onCreate; its kamokuName and cardId form the list URL and
     * its cardId picks the previous log.
     */
    var ankiCardPageInfo = AnkiCardPageInfo()

    //一覧リスト
    var cardList = AnkiCardList()
    //Item
    var cardItem = AnkiCardItem()
    /**
     * Every answered card is appended here in answer order, carrying the slot that was tapped and
     * the slot of the correct choice.
     */
    var cardItemList = mutableListOf<AnkiCardItem>()
    /**
     * Zero-based index of the card on screen; it indexes cardItemUrlList and cardItemAnswerList
     * and only ever grows.
     */
    var cardItemNo = 0
    /**
     * Number of cards in the downloaded list; it also sets the grid's column count and the total
     * in the page label.
     */
    var cardItemCount = 0
    /**
     * Subject segment used in both download URLs; the value "math" also lengthens the delay before
     * the progress overlay is hidden.
     */
    var kyouka = ""
    /**
     * One item URL per card, in list order, filled by downloadCardListDone.
     */
    var cardItemUrlList = mutableListOf<String>()
    /**
     * One entry per card: "" while unanswered, "1" when correct, "2" otherwise; the grid adapter
     * reads this same list object.
     */
    var cardItemAnswerList = mutableListOf<String>()
    /**
     * The current card's non-blank choices, each with its original number (1..10) and its shuffled
     * slot (0..9).
     */
    var answerRandomList = mutableListOf<AnkiCardRandomAnswerSelector>()
    /**
     * One-based slot that holds the correct choice after shuffling, or 0 when no choice matches
     * correctNo.
     */
    var randomCorrerctNo = 0
    /**
     * Correct choice number as text; it is compared as a string in setAnswerList and parsed with
     * toInt in updateAnswerrbutton, so it must be numeric.
     */
    var correctNo = "0"
    var gridViewAdapter: AnkiCardGridViewAdapter? = null
    var flashcardLogList = listOf<FlashcardLog>()
    /**
     * True when the local store already held logs at start; getFlashcardListSuccess uses it to
     * pick between merging and downloading, and it is cleared once the list is loaded or a save is
     * built.
     */
    var localSaveCardFlg = true


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_question)

        // Falls back to an empty page info when appContext has none, so later reads of cardId and
        // kamokuName do not hit null.
        ankiCardPageInfo = appContext().ankiCardPageInfo ?: AnkiCardPageInfo()

        val progressbar = findViewById<RelativeLayout>(R.id.fl_progress_bar)
        // The overlay stays up through the log fetch and the list and card downloads;
        // downloadCardItemDone or netError hides it.
        progressbar.visibility = View.VISIBLE

        // Records whether a local log is waiting to be synchronised, before the server logs
        // arrive.
        localSaveCardFlg = appStorage().getAnkicardFlashcardLogList().isNotEmpty()

        getFalshcardList()
    }

    private fun getFalshcardList() {
        // Runs the log fetch in the background with this activity passed in.
        TaskGetFlashcard(this).execute()
    }

    fun getFlashcardListSuccess(result: ResFlashcardLogList?) {
        // A null result or null list keeps the current, initially empty, log list.
        result?.result?.let {
            flashcardLogList = it
        }

        // With a pending local log, only the merge and save runs here; the card list is not
        // downloaded on this path.
        if (localSaveCardFlg) {
            // ローカル保存データ同期
            saveLocalFlashCard()
        } else {
            // The first server log whose card id equals this page's cardId becomes the previous
            // log; with no match prevFlashcardLog stays empty, which later makes the play count
            // start at 1.
            flashcardLogList.filter {
                it.card.cardId == ankiCardPageInfo.cardId
            }.let {
                if (it.isNotEmpty()) {
                    prevFlashcardLog = it[0]
                }
            }
            // ダウンロード一覧データ
            downloadCardList()
        }
    }

    fun getFlashcardListFailed() {
        netError()
    }


    /**
     * Parses the list download; failed requests, JSON that does not parse, a null parse result or
     * a blank list_id all end in netError and stop the flow.
     */
    private val respAnkiCardList = object : RequestCallback {
        override fun response(res: BaseRequest) {
            if (res.success) {
                val list = res as AnkiCardDownloadJson
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val adapter = moshi.adapter(AnkiCardList::class.java)
                try {
                    // Resets cardList before parsing, so a failed parse never leaves the previous
                    // list in place.
                    cardList = AnkiCardList()
                    cardList = adapter.fromJson(list.resp)!!
                    if (cardList.list_id.isBlank()) {
                        netError()
                        return
                    }
                    // Publishes the parsed list in appContext before any card is fetched.
                    appContext().ankicardList = cardList
                } catch (e: Exception) {
                    netError()
                    return
                }
                downloadCardListDone()
            } else {
                netError()
            }
        }
    }

    /**
     * Parses one card; the id check, the parse and the shuffle in setAnswerButtonText share one
     * try, so an exception from any of them ends in netError instead of showing the card.
     */
    private val respAnkiCardItem = object : RequestCallback {
        override fun response(res: BaseRequest) {
            if (res.success) {
                val list = res as AnkiCardDownloadJson
                val moshi =
                    Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val adapter =
                    moshi.adapter(AnkiCardItem::class.java)
                try {
                    cardItem = AnkiCardItem()
                    cardItem = adapter.fromJson(list.resp)!!
                    if (cardItem.attribute.id.isBlank()) {
                        netError()
                        return
                    }
                    // The choices are shuffled here, before initView, because initView and
                    // initAnswerButton read answerRandomList and randomCorrerctNo.
                    setAnswerButtonText()
                } catch (e: Exception) {
                    netError()
                    return
                }
                downloadCardItemDone()
            } else {
                netError()
            }
        }
    }

    /**
     * Log from an earlier session for this page's card, or an empty log; it drives the grid's
     * previous marks and the next play count.
     */
    var prevFlashcardLog = FlashcardLog()

    //カードリスト一覧ダウンロード
    fun downloadCardList() {
        // The list URL is ANKICARDLIST_BASEURL + kyouka + "/" + cardId + ".json"; for example,
        // kyouka "math" with cardId "L1" gives base + "math/L1.json".
        kyouka = ankiCardPageInfo.kamokuName
        val listId = ankiCardPageInfo.cardId
        val downUrl = ANKICARDLIST_BASEURL + kyouka + "/" + listId + ".json"

        AnkiCardDownloadJson(
            downUrl,
            respAnkiCardList,
            this
        ).execute()
    }

    //カードリスト一覧ダウンロード完成
    fun downloadCardListDone() {

        // Each list entry is a card id; the grid, the URLs and the saved questions all follow this
        // order.
        val itemList = cardList.list
        cardItemCount = itemList.size

        // From here on, a save builds a fresh log from the answers instead of taking the merge
        // path.
        localSaveCardFlg = false

        // Sizes the answer list to the card count before any answer is written, so setAnswerList
        // and the close check can index it.
        initAnswerList()

        itemList.forEach {
            // Each item URL repeats the id as both folder and file name; id "q7" under "math"
            // gives ANKICARDITEM_BASEURL + "math/q7/q7.json".
            cardItemUrlList.add(ANKICARDITEM_BASEURL + kyouka + "/" + it + "/" + it + ".json")
        }

        // Starts with card 0; the later cards are fetched from setButtonAction after each answer.
        downloadCardItem()
    }

    private fun downloadCardItem() {
        // Requires cardItemNo to be below the URL count, so at least one card must be in the list;
        // an empty list makes this index throw.
        val listUrl = cardItemUrlList[cardItemNo]

        AnkiCardDownloadJson(
            listUrl,
            respAnkiCardItem,
            this
        ).execute()
    }

    //カードItemダウンロード完成
    fun downloadCardItemDone() {
        // Runs for every card, so the views and all click listeners are rebuilt for each new card.
        initView()
        initListener()
        // The overlay is hidden 1000 ms later when kyouka is "math" and 100 ms later otherwise.
        Handler().postDelayed({
            val progressbar = findViewById<RelativeLayout>(R.id.fl_progress_bar)
            progressbar.visibility = View.GONE
        }, if (kyouka == "math") 1000L else 100L)
    }

    //ネットワークエラー
    fun netError() {
        // Posted to the UI thread because it is reached from download callbacks; OK finishes the
        // activity, and the dialog cannot be dismissed any other way.
        runOnUiThread {
            val progressbar = findViewById<RelativeLayout>(R.id.fl_progress_bar)
            progressbar.visibility = View.GONE
            val builder = AlertDialog.Builder(this)
            builder.setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    finish()
                }
                .create()
                .show()
        }
    }

    //画面表示
    private fun initView() {
        // Gives the grid one cell per card, with marks from the previous session or null when that
        // session has no marked answers.
        var prevFlashcardResult = getPrevFlashcardResult()
        gridViewAdapter = AnkiCardGridViewAdapter(this, cardItemAnswerList, prevFlashcardResult)
        findViewById<GridView>(R.id.gv_anki_result).adapter = gridViewAdapter
        // One column per card, so all cards sit in a single row.
        findViewById<GridView>(R.id.gv_anki_result).numColumns = cardItemCount
        // Reloads the correct number for the card now shown.
        correctNo = cardItem.question.format.correct
        findViewById<TextView>(R.id.tv_question_field).text = cardItem.attribute.field
        findViewById<TextView>(R.id.tv_question_id).text = cardItem.attribute.id
        // One-based progress label; with cardItemNo 2 and 5 cards it reads "3 / 5".
        findViewById<TextView>(R.id.tv_answer_page).text = "${cardItemNo + 1} / $cardItemCount"
        val webview = findViewById<WebView>(R.id.wv_statement)
        setWebViewText(webview, cardItem.question.statement, kyouka)

        //開始画面
        initAnswerButton()
    }

    //選択肢をシャッフルし、各ボタンに表示
    private fun setAnswerButtonText() {
        // Builds a new shuffle for each card; slot n (0..9) is written to view wv_selector(n+1).
        resetAnswerSelector()
        answerRandomList.forEach {
            when (it.randomSelectorId) {
                0 -> setWebViewText(findViewById<MathView>(R.id.wv_selector01), it.selectorText, kyouka)
                1 -> setWebViewText(findViewById<MathView>(R.id.wv_selector02), it.selectorText, kyouka)
                2 -> setWebViewText(findViewById<MathView>(R.id.wv_selector03), it.selectorText, kyouka)
                3 -> setWebViewText(findViewById<MathView>(R.id.wv_selector04), it.selectorText, kyouka)
                4 -> setWebViewText(findViewById<MathView>(R.id.wv_selector05), it.selectorText, kyouka)
                5 -> setWebViewText(findViewById<MathView>(R.id.wv_selector06), it.selectorText, kyouka)
                6 -> setWebViewText(findViewById<MathView>(R.id.wv_selector07), it.selectorText, kyouka)
                7 -> setWebViewText(findViewById<MathView>(R.id.wv_selector08), it.selectorText, kyouka)
                8 -> setWebViewText(findViewById<MathView>(R.id.wv_selector09), it.selectorText, kyouka)
                9 -> setWebViewText(findViewById<MathView>(R.id.wv_selector10), it.selectorText, kyouka)
            }
        }
    }

    //init
    private fun initAnswerButton() {
        // Puts all ten slots back into the unanswered style with hidden icons, which clears the
        // marks left by the previous card.
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector01_group),
            findViewById<ImageView>(R.id.iv_selector01),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector02_group),
            findViewById<ImageView>(R.id.iv_selector02),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector03_group),
            findViewById<ImageView>(R.id.iv_selector03),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector04_group),
            findViewById<ImageView>(R.id.iv_selector04),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector05_group),
            findViewById<ImageView>(R.id.iv_selector05),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector06_group),
            findViewById<ImageView>(R.id.iv_selector06),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector07_group),
            findViewById<ImageView>(R.id.iv_selector07),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector08_group),
            findViewById<ImageView>(R.id.iv_selector08),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector09_group),
            findViewById<ImageView>(R.id.iv_selector09),
            buttonBackgroundList[0]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector10_group),
            findViewById<ImageView>(R.id.iv_selector10),
            buttonBackgroundList[0]
        )

        // Slots 1 to 4 become INVISIBLE and keep their space; slots 5 to 10 become GONE. The loop
        // below then shows one slot per choice, and since shuffled slots are always 0..n-1, the
        // first n slots are visible.
        findViewById<LinearLayout>(R.id.ll_selector01_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector02_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector03_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector04_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector05_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector06_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector07_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector08_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector09_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector10_group).visibility = View.GONE

        //ボタン表示の隠す処理
        answerRandomList.forEach {
            when (it.randomSelectorId) {
                0 -> findViewById<LinearLayout>(R.id.ll_selector01_group).visibility = View.VISIBLE
                1 -> findViewById<LinearLayout>(R.id.ll_selector02_group).visibility = View.VISIBLE
                2 -> findViewById<LinearLayout>(R.id.ll_selector03_group).visibility = View.VISIBLE
                3 -> findViewById<LinearLayout>(R.id.ll_selector04_group).visibility = View.VISIBLE
                4 -> findViewById<LinearLayout>(R.id.ll_selector05_group).visibility = View.VISIBLE
                5 -> findViewById<LinearLayout>(R.id.ll_selector06_group).visibility = View.VISIBLE
                6 -> findViewById<LinearLayout>(R.id.ll_selector07_group).visibility = View.VISIBLE
                7 -> findViewById<LinearLayout>(R.id.ll_selector08_group).visibility = View.VISIBLE
                8 -> findViewById<LinearLayout>(R.id.ll_selector09_group).visibility = View.VISIBLE
                9 -> findViewById<LinearLayout>(R.id.ll_selector10_group).visibility = View.VISIBLE
            }

        }
    }

    //答え選択ボタンをタップ処理後の画面変化
    private fun updateAnswerrbutton(btnId: Int) {
        // 全ボタンを回答後のスタイルに変更
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector01_group),
            findViewById<ImageView>(R.id.iv_selector01),
            buttonBackgroundList[2]
        )
        // Every slot is first set to the answered style buttonBackgroundList[2]; the loops below
        // pick out the tapped slot and the correct slot.
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector02_group),
            findViewById<ImageView>(R.id.iv_selector02),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector03_group),
            findViewById<ImageView>(R.id.iv_selector03),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector04_group),
            findViewById<ImageView>(R.id.iv_selector04),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector05_group),
            findViewById<ImageView>(R.id.iv_selector05),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector06_group),
            findViewById<ImageView>(R.id.iv_selector06),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector07_group),
            findViewById<ImageView>(R.id.iv_selector07),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector08_group),
            findViewById<ImageView>(R.id.iv_selector08),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector09_group),
            findViewById<ImageView>(R.id.iv_selector09),
            buttonBackgroundList[2]
        )
        setButtonStyle(
            findViewById<LinearLayout>(R.id.ll_selector10_group),
            findViewById<ImageView>(R.id.iv_selector10),
            buttonBackgroundList[2]
        )

        // Applies the same visibility rules as initAnswerButton, so the slot layout does not
        // change after a tap.
        findViewById<LinearLayout>(R.id.ll_selector01_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector02_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector03_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector04_group).visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector05_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector06_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector07_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector08_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector09_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector10_group).visibility = View.GONE
        //ボタン表示の隠す処理
        answerRandomList.forEach {
            when (it.randomSelectorId) {
                0 -> findViewById<LinearLayout>(R.id.ll_selector01_group).visibility = View.VISIBLE
                1 -> findViewById<LinearLayout>(R.id.ll_selector02_group).visibility = View.VISIBLE
                2 -> findViewById<LinearLayout>(R.id.ll_selector03_group).visibility = View.VISIBLE
                3 -> findViewById<LinearLayout>(R.id.ll_selector04_group).visibility = View.VISIBLE
                4 -> findViewById<LinearLayout>(R.id.ll_selector05_group).visibility = View.VISIBLE
                5 -> findViewById<LinearLayout>(R.id.ll_selector06_group).visibility = View.VISIBLE
                6 -> findViewById<LinearLayout>(R.id.ll_selector07_group).visibility = View.VISIBLE
                7 -> findViewById<LinearLayout>(R.id.ll_selector08_group).visibility = View.VISIBLE
                8 -> findViewById<LinearLayout>(R.id.ll_selector09_group).visibility = View.VISIBLE
                9 -> findViewById<LinearLayout>(R.id.ll_selector10_group).visibility = View.VISIBLE
            }
        }

        // For each choice, the tapped slot (btnId - 1) first gets style 0 and a visible icon. If
        // that choice is also the correct one, the block below runs afterwards and overwrites it
        // with style 3 and the icon from buttonImageList[1]. With btnId 99 no slot matches, so
        // only the correct choice is highlighted.
        answerRandomList.forEach {
            if (it.randomSelectorId == btnId - 1) {
                when (btnId) {
                    1 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector01_group),
                            findViewById<ImageView>(R.id.iv_selector01),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector01).visibility = View.VISIBLE
                    }
                    2 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector02_group),
                            findViewById<ImageView>(R.id.iv_selector02),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector02).visibility = View.VISIBLE
                    }
                    3 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector03_group),
                            findViewById<ImageView>(R.id.iv_selector03),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector03).visibility = View.VISIBLE
                    }
                    4 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector04_group),
                            findViewById<ImageView>(R.id.iv_selector04),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector04).visibility = View.VISIBLE
                    }
                    5 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector05_group),
                            findViewById<ImageView>(R.id.iv_selector05),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector05).visibility = View.VISIBLE
                    }
                    6 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector06_group),
                            findViewById<ImageView>(R.id.iv_selector06),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector06).visibility = View.VISIBLE
                    }
                    7 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector07_group),
                            findViewById<ImageView>(R.id.iv_selector07),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector07).visibility = View.VISIBLE
                    }
                    8 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector08_group),
                            findViewById<ImageView>(R.id.iv_selector08),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector08).visibility = View.VISIBLE
                    }
                    9 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector09_group),
                            findViewById<ImageView>(R.id.iv_selector09),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector09).visibility = View.VISIBLE
                    }
                    10 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector10_group),
                            findViewById<ImageView>(R.id.iv_selector10),
                            buttonBackgroundList[0]
                        )
                        findViewById<ImageView>(R.id.iv_selector10).visibility = View.VISIBLE
                    }
                }
            }
            //正解ボタン色変更(デフォルト)
            if (it.selectorId == correctNo.toInt()) {
                // Correct is decided by original choice number, and the highlight goes to the
                // shuffled slot where that choice landed.
                when (it.randomSelectorId) {
                    0 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector01_group),
                            findViewById<ImageView>(R.id.iv_selector01),
                            buttonBackgroundList[3]
                        )
                        // The icon background is set after setButtonStyle, which always resets it
                        // to buttonImageList[2].
                        findViewById<ImageView>(R.id.iv_selector01).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector01).visibility = View.VISIBLE
                    }
                    1 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector02_group),
                            findViewById<ImageView>(R.id.iv_selector02),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector02).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector02).visibility = View.VISIBLE
                    }
                    2 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector03_group),
                            findViewById<ImageView>(R.id.iv_selector03),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector03).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector03).visibility = View.VISIBLE
                    }
                    3 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector04_group),
                            findViewById<ImageView>(R.id.iv_selector04),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector04).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector04).visibility = View.VISIBLE
                    }
                    4 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector05_group),
                            findViewById<ImageView>(R.id.iv_selector05),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector05).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector05).visibility = View.VISIBLE
                    }
                    5 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector06_group),
                            findViewById<ImageView>(R.id.iv_selector06),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector06).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector06).visibility = View.VISIBLE
                    }
                    6 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector07_group),
                            findViewById<ImageView>(R.id.iv_selector07),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector07).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector07).visibility = View.VISIBLE
                    }
                    7 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector08_group),
                            findViewById<ImageView>(R.id.iv_selector08),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector08).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector08).visibility = View.VISIBLE
                    }
                    8 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector09_group),
                            findViewById<ImageView>(R.id.iv_selector09),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector09).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector09).visibility = View.VISIBLE
                    }
                    9 -> {
                        setButtonStyle(
                            findViewById<LinearLayout>(R.id.ll_selector10_group),
                            findViewById<ImageView>(R.id.iv_selector10),
                            buttonBackgroundList[3]
                        )
                        findViewById<ImageView>(R.id.iv_selector10).background =
                            getDrawable(buttonImageList[1])
                        findViewById<ImageView>(R.id.iv_selector10).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    //空でない選択肢を集め、表示位置をランダムに割り当てる
    private fun resetAnswerSelector() {
        // Clears the previous card's shuffle and correct slot before the choices are rebuilt.
        answerRandomList = mutableListOf()
        randomCorrerctNo = 0
        // Refreshed here because this runs before initView, and the slot of the correct choice is
        // computed below.
        correctNo = cardItem.question.format.correct

        // Only non-blank choices are kept, each with its original number 1..10, so a card with
        // select01, select02 and select04 filled gives three entries with ids 1, 2 and 4.
        val select01 = cardItem.question.format.select01
        if (!select01.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select01
            selector.selectorId = 1
            answerRandomList.add(selector)
        }
        val select02 = cardItem.question.format.select02
        if (!select02.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select02
            selector.selectorId = 2
            answerRandomList.add(selector)
        }
        val select03 = cardItem.question.format.select03
        if (!select03.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select03
            selector.selectorId = 3
            answerRandomList.add(selector)
        }
        val select04 = cardItem.question.format.select04
        if (!select04.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select04
            selector.selectorId = 4
            answerRandomList.add(selector)
        }
        val select05 = cardItem.question.format.select05
        if (!select05.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select05
            selector.selectorId = 5
            answerRandomList.add(selector)
        }
        val select06 = cardItem.question.format.select06
        if (!select06.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select06
            selector.selectorId = 6
            answerRandomList.add(selector)
        }
        val select07 = cardItem.question.format.select07
        if (!select07.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select07
            selector.selectorId = 7
            answerRandomList.add(selector)
        }
        val select08 = cardItem.question.format.select08
        if (!select08.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select08
            selector.selectorId = 8
            answerRandomList.add(selector)
        }
        val select09 = cardItem.question.format.select09
        if (!select09.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select09
            selector.selectorId = 9
            answerRandomList.add(selector)
        }
        val select10 = cardItem.question.format.select10
        if (!select10.isNullOrBlank()) {
            val selector = AnkiCardRandomAnswerSelector()
            selector.selectorText = select10
            selector.selectorId = 10
            answerRandomList.add(selector)
        }

        // Gives each kept choice a distinct slot. In the example above, the permutation [2,0,1]
        // puts choice 1 in slot 2, choice 2 in slot 0 and choice 4 in slot 1; with correct "4",
        // randomCorrerctNo becomes 1 + 1 = 2.
        val randomList = getRandomAnswerSelector(answerRandomList.size)
        for (i in 0 until randomList.size) {
            answerRandomList[i].randomSelectorId = randomList[i]
            if (answerRandomList[i].selectorId == correctNo.toInt()) {
                randomCorrerctNo = answerRandomList[i].randomSelectorId + 1
            }
        }
    }

    //0..num-1 をシャッフルしたリスト
    private fun getRandomAnswerSelector(num: Int): MutableList<Int> {
        // Returns a random permutation of 0..num-1; take(num) keeps all of it, and num 0 gives an
        // empty list.
        val result = mutableListOf<Int>()
        val numbers = mutableListOf<Int>()
        for (i in 0 until num) {
            numbers.add(i)
        }
        numbers.shuffled().take(num).forEach {
            result.add(it)
        }
        return result
    }

    /**
     * Always hides the icon and resets it to buttonImageList[2], so callers that want the icon
     * shown must set its visibility, and any other image, after this call.
     */
    private fun setButtonStyle(
        btnView: View,
        iconView: ImageView,
        btnStyle: Int
    ) {
        iconView.visibility = View.INVISIBLE
        iconView.background = getDrawable(buttonImageList[2])
        btnView.background = getDrawable(btnStyle)
    }

    //結果画面
    private fun setResultImage(flg :Int) {
        /*
         *1.0:正解
         *2.1:不正解
         *3.その他:画像なし
         */

        when (flg){
            // Flag 0 loads the correct image and flag 1 the incorrect image, both from assets
            // under "ankicard/"; flag 3 (the don't-know button) and any other value clear the
            // image.
            0 , 1 -> {
                val img = if (flg == 0) "ankicard_maru.jpg" else "ankicard_batsu.jpg"
                try {
                    assets.open("ankicard/$img").use { instream ->
                        val thumbnailBitmap: Bitmap?
                        val options = BitmapFactory.Options()
                        // RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
                        options.inPreferredConfig = Bitmap.Config.RGB_565
                        thumbnailBitmap = BitmapFactory.decodeStream(instream, null, options)

                        findViewById<ImageView>(R.id.iv_result_image).setImageBitmap(thumbnailBitmap)
                    }
                } catch (e: Throwable) {
                    Logger.e(e, "")
                    Common.tipOutOfMemory(this)
                }
            }
            else -> {
                findViewById<ImageView>(R.id.iv_result_image).setImageBitmap(null)
            }
        }
    }


    /**
     * Adds one blank entry per card; it is called only from downloadCardListDone, after
     * cardItemCount is set.
     */
    private fun initAnswerList() {
        (0 until cardItemCount).forEach { _ ->
            cardItemAnswerList.add("")
        }
    }

    /**
     * The slot buttons pass their 1-based number, and the don't-know text passes 99; each of these
     * acts only when isFastClick() returns true.
     */
    private fun initListener() {
        findViewById<LinearLayout>(R.id.ll_selector01_group).setOnClickListener {
            if (isFastClick()) setButtonAction(1)
        }
        findViewById<LinearLayout>(R.id.ll_selector02_group).setOnClickListener {
            if (isFastClick()) setButtonAction(2)
        }
        findViewById<LinearLayout>(R.id.ll_selector03_group).setOnClickListener {
            if (isFastClick()) setButtonAction(3)
        }
        findViewById<LinearLayout>(R.id.ll_selector04_group).setOnClickListener {
            if (isFastClick()) setButtonAction(4)
        }
        findViewById<LinearLayout>(R.id.ll_selector05_group).setOnClickListener {
            if (isFastClick()) setButtonAction(5)
        }
        findViewById<LinearLayout>(R.id.ll_selector06_group).setOnClickListener {
            if (isFastClick()) setButtonAction(6)
        }
        findViewById<LinearLayout>(R.id.ll_selector07_group).setOnClickListener {
            if (isFastClick()) setButtonAction(7)
        }
        findViewById<LinearLayout>(R.id.ll_selector08_group).setOnClickListener {
            if (isFastClick()) setButtonAction(8)
        }
        findViewById<LinearLayout>(R.id.ll_selector09_group).setOnClickListener {
            if (isFastClick()) setButtonAction(9)
        }
        findViewById<LinearLayout>(R.id.ll_selector10_group).setOnClickListener {
            if (isFastClick()) setButtonAction(10)
        }
        findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener {
            // Only the first card's entry is checked; if it is blank the activity closes without
            // saving, otherwise the answers given so far are saved.
            if (cardItemAnswerList[0].isBlank()) {
                finish()
            } else {
                // Drops a pending move to the next card, so it cannot download or save after the
                // close has started a save.
                resultHandler.removeCallbacksAndMessages(null)
                appContext().cardItemAnswerList = cardItemAnswerList
                appContext().cardItemList = cardItemList
                setSaveFlashcardData()
            }
        }
        findViewById<RelativeLayout>(R.id.fl_result_group).setOnClickListener {
            findViewById<RelativeLayout>(R.id.fl_result_group).visibility = View.GONE
        }
        findViewById<TextView>(R.id.tv_unknow_selector).setOnClickListener {
            if (isFastClick()) setButtonAction(99)
        }
    }

    /**
     * Builds a new log for this page's genre and card from the current answers, without using any
     * fields of the earlier log except its play count.
     */
    private fun setSaveFlashcardData() {
        val flashcard = FlashcardLog()

        val card = FlashcardItem()
        card.genreCd = appContext().ankiCardPageInfo?.genreCd
        card.cardId = appContext().ankiCardPageInfo?.cardId
        card.execDate = getLocalDate()

        flashcard.card = card

        // The play count continues from the previous log: 1 when it has no cardId, otherwise its
        // numOfTimes + 1, so a previous 3 becomes 4.
        flashcard.card.numOfTimes = if (prevFlashcardLog.card?.cardId.isNullOrBlank()) {
            1
        } else {
            prevFlashcardLog.card.numOfTimes!! + 1
        }

        localSaveCardFlg = false

        val arrayList = mutableListOf<FlashcardQuestionItem>()

        cardList.list.forEachIndexed { index, _ ->
            val question = FlashcardQuestionItem()
            question.qestionNo = cardList.list[index]
            // Unanswered cards are saved with status 0; the others keep the "1" or "2" that
            // setAnswerList wrote.
            var status = if (cardItemAnswerList[index].isBlank() ) {
                0
            } else {
                cardItemAnswerList[index].toInt()
            }
            question.status = status
            question.execDate = getLocalDate()
            arrayList.add(question)
        }

        // An empty card list saves nothing, and the progress overlay stays as it is.
        if (arrayList.isNotEmpty()) {
            flashcard.questions = arrayList
            saveAnkicardLog(flashcard)
        }
    }

    /**
     * Runs the delayed move to the next card; the close button clears its queue.
     */
    private val resultHandler = Handler()

    /**
     * Shows the result of one tap and, 1000 ms later, moves to the next card or saves after the
     * last one.
     */
    private fun setButtonAction(btnId: Int) {
        var result = 0
        // Appends the current card's whole shuffle as one entry, giving one entry per answer in
        // appContext.
        appContext().answerAllRandomList += listOf(answerRandomList)

        //回答チェック
        if (!setAnswerList(btnId)) {
            // setAnswerList also records the answer, so it must run once per tap before the next
            // card replaces cardItem.
            result = 1
        }

        //わからないボタン
        if (btnId == 99) {
            // The don't-know button shows result 3 (no image), but setAnswerList still stores "2"
            // for it, because no slot matches 99.
            result = 3
        }

        // Refreshes the grid, because its adapter holds the answer list just changed.
        runOnUiThread {
            gridViewAdapter?.notifyDataSetChanged()

            //正解処理しカード表示
            updateAnswerrbutton(btnId)
            findViewById<RelativeLayout>(R.id.fl_result_group).visibility = View.VISIBLE
            //イメージ表示
            setResultImage(result)
        }
        resultHandler.postDelayed({
            findViewById<RelativeLayout>(R.id.fl_result_group).visibility = View.GONE
            // The index moves forward only after the delay, so the result stays on screen for the
            // card that was answered.
            cardItemNo++
            if (cardItemNo < cardItemCount) {
                val progressbar = findViewById<RelativeLayout>(R.id.fl_progress_bar)
                progressbar.visibility = View.VISIBLE
                downloadCardItem()
            } else {
                // After the last card, the answers and answered items go into appContext before
                // the save task runs.
                appContext().cardItemAnswerList = cardItemAnswerList
                appContext().cardItemList = cardItemList
                setSaveFlashcardData()
            }
        }, 1000)
    }


    //最終回答チェック
    private fun setAnswerList(btnId: Int, isUnknow: Boolean = false): Boolean {
        // Finds the original choice number in the tapped slot; with btnId 99 or an empty slot,
        // selectId stays "" and the answer counts as wrong.
        var correctCheckFlg = false
        var selectId=""
        for (selector in answerRandomList) {
            if (btnId - 1 == selector.randomSelectorId) {
                selectId = selector.selectorId.toString()
                break
            }
        }

        // String comparison: selectorId 3 gives "3", which equals correctNo "3".
        if (correctNo == selectId ) {
            correctCheckFlg = true
            // The size check keeps a missing answer entry from throwing.
            if (cardItemNo < cardItemAnswerList.size) cardItemAnswerList[cardItemNo] = "1"
        } else {
            if (cardItemNo < cardItemAnswerList.size) cardItemAnswerList[cardItemNo] = "2"
        }
        //1.index 1.正解番号、2.不正解番号 用データセット
        cardItem.selectedRandomBtnId = btnId
        // Stores the 1-based tapped slot (99 for don't know) and the 1-based correct slot on the
        // card before it is appended.
        cardItem.correctRandomBtnId = randomCorrerctNo
        cardItemList.add(cardItem)
        return correctCheckFlg
    }

    /**
     * Merges the first locally stored log with the server log for the same card id, saves the
     * result and sets the previous log for this page.
     */
    private fun saveLocalFlashCard() {
        // A missing or empty local store gives an empty log, so the filter below compares against
        // that empty log's card id.
        var flashcardLogLocal = appStorage().getAnkicardFlashcardLogList()?.let {
            if (it.isNotEmpty()) {
                it[0]
            }else{
                FlashcardLog()
            }
        } ?: FlashcardLog()

        val filterList = flashcardLogList.filter {
            it.card.cardId ==  flashcardLogLocal.card.cardId
        }

        var saveFlashCard = when {
            // リソースに最終データがある
            filterList.isNotEmpty() -> {
                // ローカル日付 、 ネット日付比較
                when {
                    // When the server entry is newer, the server entry is saved with its count +
                    // 1; otherwise the local entry is saved with the server count + 1. For
                    // example, a server count of 4 gives 5 either way.
                    filterList[0].card.execDate > flashcardLogLocal.card.execDate -> {
                        filterList[0].card.numOfTimes = filterList[0].card?.numOfTimes!! + 1
                        filterList[0]
                    }
                    else -> {
                        flashcardLogLocal.card.numOfTimes = filterList[0].card?.numOfTimes!! + 1
                        flashcardLogLocal
                    }
                }
            }
            else -> {
                // With no server match, the local log is saved unchanged, including its own count.
                flashcardLogLocal
            }
        }

        // Looks up the previous log for the page being opened, which may be a different card from
        // the local log just merged.
        val filterList2 = flashcardLogList.filter {
            it.card.cardId == ankiCardPageInfo.cardId
        }
        if(filterList2.isNotEmpty()){
            prevFlashcardLog = filterList2[0]
            // When the page's card is the one just merged, the merged log is used, so its updated
            // count carries into the next save.
            if(prevFlashcardLog.card.cardId == saveFlashCard.card.cardId){
                prevFlashcardLog = saveFlashCard
            }
        }

        saveAnkicardLog(saveFlashCard)
    }

    /**
     * Holds the save task started by saveAnkicardLog, with a new task for each save.
     */
    var task: AsyncTask<Void, Void, ExecuteResult?>? = null

    private fun saveAnkicardLog(saveFlashCard:FlashcardLog) {
        Logger.d("save ankicard log start")
        // Shows the overlay while the save runs.
        findViewById<RelativeLayout>(R.id.fl_progress_bar).visibility = View.VISIBLE
        task = SaveAnkicardLogTask(saveFlashCard, this)
        task?.execute()
    }

    fun getPrevFlashcardResult(): MutableList<String>? {
        val ankicardList = cardList.list

        // Lists one status per card in list order, taken from the previous log's question with the
        // same number; a card with no match gets "". For example, list [a,b,c] with earlier
        // statuses a:1 and c:2 gives ["1","","2"].
        val result = mutableListOf<String>()
        ankicardList.forEach {  no ->
            if(prevFlashcardLog.questions.isNullOrEmpty()) {
                result.add("")
            }else{
                val q = prevFlashcardLog.questions.filter { question ->
                    question.qestionNo == no
                }
                if(q.isNotEmpty()){
                    result.add(q[0].status.toString())
                }else{
                    result.add("")
                }
            }
        }
        // Returns null when no card has a recorded answer (every entry is blank or "0"), so the
        // grid gets null instead of a list with no marks.
        if(result.all { it.isBlank() || it == "0" })
            return null
        return result
    }
}
