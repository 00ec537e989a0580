/*
 * Shows a read-only review of answered multiple-choice cards, one card per page, with its
 * statement, explanation and up to ten choices. initValue copies the card list and the per-card
 * choice lists from appContext(), keeping only wrongly answered cards when the intent sets
 * ankiErrChkFlg. initContent then draws the card at cardItemNo, and initAnswerrbutton lays out and
 * colours its choices. The "next" listener advances cardItemNo and redraws until the list runs
 * out. A progress overlay covers each redraw and is hidden after a delay, so the web views can
 * render first.
 */
package jp.co.norvivel.manabi.ankicard

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import io.github.kexanie.library.MathView

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.ankicard.model.AnkiCardItem
import jp.co.norvivel.manabi.ankicard.model.AnkiCardRandomAnswerSelector

class AnkicardExplainActivity : ManabiBaseActivity() {

    //問題番号
    var cardItemNo: Int = 0

    //問題リスト
    var cardItemList: List<AnkiCardItem> = emptyList()

    //問題のランダムリスト
    var answerAllRandomList: MutableList<List<AnkiCardRandomAnswerSelector>> = ArrayList()

    //選択肢表示フラグ
    var showFlg: Boolean = true

    /**
     * Subject name from appContext(), or empty when none is set; "math" gets the longer overlay
     * delay, and the value is passed to every setWebViewText call.
     */
    var kamoku: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_explain)

        // initView must run before initListener, because the listeners read cardItemNo and
        // cardItemList, which initValue fills in.
        initView()
        initListener()
    }

    private fun initView() {
        // The overlay is shown before any content loads and is removed only by the delayed task
        // below.
        findViewById<RelativeLayout>(R.id.fl_progress_bar)?.visibility = View.VISIBLE
        initValue()
        initContent()
        // Handler() binds to the current thread's looper, which is the main thread in onCreate, so
        // the task can touch views. Math pages wait 1000 ms and all other subjects 100 ms before
        // the overlay is hidden.
        Handler().postDelayed(
                { findViewById<RelativeLayout>(R.id.fl_progress_bar)?.visibility = View.GONE }
                , if (kamoku == "math") 1000L else 100L)
    }

    private fun initValue() {
        // kamoku is read first so initContent can pass it on when it renders the web views.
        kamoku = appContext().ankiCardPageInfo?.kamokuName ?: ""

        val intent = getIntent()
        // Defaults to false, so when the extra is missing every card is shown.
        val ankiErrChkFlg = intent.getBooleanExtra("ankiErrChkFlg", false)
        // A card counts as wrong when its correct slot differs from the slot the user selected.
        // For example, a card with correct 2 and selected 4 is kept, and one with 3 and 3 is
        // dropped.
        cardItemList = if (ankiErrChkFlg)
            appContext().cardItemList.filter {
                it.correctRandomBtnId != it.selectedRandomBtnId
            }
        else
            appContext().cardItemList

        // Blank entries are removed before indexing, so i below counts positions in this shortened
        // list. That same i is then used to index appContext().answerAllRandomList.
        var cardItemAnswerList = appContext().cardItemAnswerList?.filter { it.isNotBlank() }
        answerAllRandomList = ArrayList()
        // In review-of-errors mode, only the choice lists whose answer entry equals "2" are kept.
        // They are appended in order, so cardItemNo can index them alongside the filtered
        // cardItemList.
        if (ankiErrChkFlg) {
            if (cardItemAnswerList != null && cardItemAnswerList.isNotEmpty()) {
                // A null or empty answer list adds nothing here, and every card then shows with no
                // choices.
                for (i in cardItemAnswerList.indices) {
                    if (cardItemAnswerList[i] == "2")
                        answerAllRandomList.add(appContext().answerAllRandomList[i])
                }
            }
        } else {
            // This holds a copy of the list in appContext.
            answerAllRandomList = appContext().answerAllRandomList.toMutableList()
        }
    }

    //コンテンツ
    private fun initContent() {
        if (cardItemList.isNotEmpty()) {
            //解説のページ
            findViewById<TextView>(R.id.tv_answer_page)?.setText((cardItemNo + 1).toString() + " / " + cardItemList.size)
            // Guards the list access. The page counter above still shows cardItemNo + 1, so card 0
            // of 5 reads "1 / 5".
            if (cardItemNo <= cardItemList.size - 1) {
                //問題のフィールド
                findViewById<TextView>(R.id.tv_question_field)?.setText(cardItemList[cardItemNo].attribute.field)
                //問題のID
                findViewById<TextView>(R.id.tv_question_id)?.setText(cardItemList[cardItemNo].attribute.id)
                //問題
                setWebViewText(findViewById<WebView>(R.id.wv_statement),cardItemList[cardItemNo].question.statement,kamoku)
                //解説
                setWebViewText(findViewById<WebView>(R.id.wv_explain),cardItemList[cardItemNo].question.explanation,kamoku)
            }
        }
        // Runs even when cardItemList is empty; initAnswerrbutton does its own range checks, so it
        // only resets the buttons in that case.
        initAnswerrbutton()
    }

    //選択肢の表示
    private fun initAnswerrbutton() {
        //ボタンを初期化
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector01_group), findViewById<ImageView>(R.id.iv_selector01))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector02_group), findViewById<ImageView>(R.id.iv_selector02))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector03_group), findViewById<ImageView>(R.id.iv_selector03))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector04_group), findViewById<ImageView>(R.id.iv_selector04))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector05_group), findViewById<ImageView>(R.id.iv_selector05))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector06_group), findViewById<ImageView>(R.id.iv_selector06))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector07_group), findViewById<ImageView>(R.id.iv_selector07))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector08_group), findViewById<ImageView>(R.id.iv_selector08))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector09_group), findViewById<ImageView>(R.id.iv_selector09))
        setButtonNormalStyle(findViewById<View>(R.id.ll_selector10_group), findViewById<ImageView>(R.id.iv_selector10))
        // Every slot is reset first, because views keep their state from the previous card after
        // "next". Slots 1–4 become INVISIBLE and so still take up layout space.
        findViewById<LinearLayout>(R.id.ll_selector01_group)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector02_group)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector03_group)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.ll_selector04_group)?.visibility = View.INVISIBLE
        // Slots 5–10 become GONE and take no space until a selector fills them.
        findViewById<LinearLayout>(R.id.ll_selector05_group)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector06_group)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector07_group)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector08_group)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector09_group)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_selector10_group)?.visibility = View.GONE

        //リストをクリア
        val answerRandomList = mutableListOf<AnkiCardRandomAnswerSelector>()
        // randomSelectorId is zero-based: selector 0 fills slot 01 and 9 fills slot 10. Any other
        // id is skipped by the else branch, and that slot stays hidden.
        if (answerAllRandomList.size > cardItemNo) {
            answerRandomList.addAll(answerAllRandomList[cardItemNo])
            for (selector in answerRandomList) {
                // Each selector writes its own slot, so a slot with no matching selector keeps the
                // hidden state set above.
                when(selector.randomSelectorId)
                {
                    0 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector01), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector01_group)?.visibility = View.VISIBLE
                    }
                    1 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector02), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector02_group)?.visibility = View.VISIBLE
                    }
                    2 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector03), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector03_group)?.visibility = View.VISIBLE
                    }
                    3 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector04), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector04_group)?.visibility = View.VISIBLE
                    }
                    4 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector05), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector05_group)?.visibility = View.VISIBLE
                    }
                    5 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector06), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector06_group)?.visibility = View.VISIBLE
                    }
                    6 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector07), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector07_group)?.visibility = View.VISIBLE
                    }
                    7 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector08), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector08_group)?.visibility = View.VISIBLE
                    }

                    8 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector09), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector09_group)?.visibility = View.VISIBLE
                    }
                    9 -> {
                        setWebViewText(findViewById<MathView>(R.id.wv_selector10), selector.selectorText,kamoku)
                        findViewById<LinearLayout>(R.id.ll_selector10_group)?.visibility = View.VISIBLE
                    }
                    else -> {}
                }

            }
        }

        //選択肢のボタンスタイル
        var questionList = AnkiCardItem()
        // The AnkiCardItem() made above is replaced here. When cardItemNo is out of range, no
        // selected or correct styling is applied.
        if (cardItemList.size > cardItemNo) {
            questionList = cardItemList[cardItemNo]

            // selectedRandomBtnId and correctRandomBtnId are one-based (1 → slot 01), unlike
            // randomSelectorId above. A value outside 1..10 matches no branch and leaves the slots
            // in normal style.
            when (questionList.selectedRandomBtnId) {
                1 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector01_group), findViewById<ImageView>(R.id.iv_selector01))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector01_group), findViewById<ImageView>(R.id.iv_selector01))
                    }
                }
                2 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector02_group), findViewById<ImageView>(R.id.iv_selector02))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector02_group), findViewById<ImageView>(R.id.iv_selector02))
                    }
                }
                3 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector03_group), findViewById<ImageView>(R.id.iv_selector03))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector03_group), findViewById<ImageView>(R.id.iv_selector03))
                    }
                }
                4 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector04_group), findViewById<ImageView>(R.id.iv_selector04))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector04_group), findViewById<ImageView>(R.id.iv_selector04))
                    }
                }
                5 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector05_group), findViewById<ImageView>(R.id.iv_selector05))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector05_group), findViewById<ImageView>(R.id.iv_selector05))
                    }
                }
                6 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector06_group), findViewById<ImageView>(R.id.iv_selector06))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector06_group), findViewById<ImageView>(R.id.iv_selector06))
                    }
                }
                7 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector07_group), findViewById<ImageView>(R.id.iv_selector07))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector07_group), findViewById<ImageView>(R.id.iv_selector07))
                    }
                }
                8 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector08_group), findViewById<ImageView>(R.id.iv_selector08))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector08_group), findViewById<ImageView>(R.id.iv_selector08))
                    }
                }
                9 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector09_group), findViewById<ImageView>(R.id.iv_selector09))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector09_group), findViewById<ImageView>(R.id.iv_selector09))
                    }
                }
                10 -> {
                    if (questionList.correctRandomBtnId == questionList.selectedRandomBtnId) {
                        setButtonSelectedCorrectStyle(findViewById<View>(R.id.ll_selector10_group), findViewById<ImageView>(R.id.iv_selector10))
                    } else {
                        setButtonSelectedStyle(findViewById<View>(R.id.ll_selector10_group), findViewById<ImageView>(R.id.iv_selector10))
                    }
                }
            }
            // Only on a miss is the correct slot marked separately. For example, selected 3 and
            // correct 5 give slot 03 the selected style and slot 05 the correct style. When both
            // are 4, slot 04 already has the selected-correct style from above.
            if (questionList.correctRandomBtnId != questionList.selectedRandomBtnId) {
                when (questionList.correctRandomBtnId) {
                    1 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector01_group), findViewById<ImageView>(R.id.iv_selector01))
                    }
                    2 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector02_group), findViewById<ImageView>(R.id.iv_selector02))
                    }
                    3 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector03_group), findViewById<ImageView>(R.id.iv_selector03))
                    }
                    4 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector04_group), findViewById<ImageView>(R.id.iv_selector04))
                    }
                    5 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector05_group), findViewById<ImageView>(R.id.iv_selector05))
                    }
                    6 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector06_group), findViewById<ImageView>(R.id.iv_selector06))
                    }
                    7 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector07_group), findViewById<ImageView>(R.id.iv_selector07))
                    }
                    8 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector08_group), findViewById<ImageView>(R.id.iv_selector08))
                    }
                    9 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector09_group), findViewById<ImageView>(R.id.iv_selector09))
                    }
                    10 -> {
                        setButtonCorrectStyle(findViewById<View>(R.id.ll_selector10_group), findViewById<ImageView>(R.id.iv_selector10))
                    }
                }
            }
        }
    }

    //選択肢のボタン通常スタイル
    private fun setButtonNormalStyle(btnView: View, ivView: ImageView) {
        // Hides the mark icon and sets background entry 2 from the shared list. This is the base
        // state that every slot returns to before each card.
        ivView.visibility = View.INVISIBLE
        btnView.background = getDrawable(buttonBackgroundList[2])
    }

    //選択肢のボタン正解スタイル（未選択の正解）
    private fun setButtonCorrectStyle(btnView: View, ivView: ImageView) {
        // Used for the correct slot the user did not pick: the icon shows buttonImageList[1] over
        // background entry 3.
        ivView.visibility = View.VISIBLE
        ivView.background = getDrawable(buttonImageList[1])
        btnView.background = getDrawable(buttonBackgroundList[3])
    }

    //選択肢のボタン選択肢スタイル（選択）
    private fun setButtonSelectedStyle(btnView: View, ivView: ImageView) {
        // Used for a wrongly picked slot: the icon shows buttonImageList[2], and the background
        // uses entry 0.
        ivView.visibility = View.VISIBLE
        ivView.background = getDrawable(buttonImageList[2])
        btnView.background = getDrawable(buttonBackgroundList[0])
    }

    //選択肢のボタン選択肢+正解スタイル（正解）
    private fun setButtonSelectedCorrectStyle(btnView: View, ivView: ImageView) {
        // Uses the same background entry 3 as setButtonCorrectStyle and differs only by icon entry
        // 3, which marks a correct pick.
        ivView.visibility = View.VISIBLE
        ivView.background = getDrawable(buttonImageList[3])
        btnView.background = getDrawable(buttonBackgroundList[3])
    }

    //イベント
    private fun initListener() {
        //閉じる
        findViewById<RelativeLayout>(R.id.rl_close)?.setOnClickListener {
            // Closing ends the activity straight away, wherever the user is in the list.
            finish()
        }
        //選択肢を隠す・表示
        findViewById<LinearLayout>(R.id.fl_selector_show_group)?.setOnClickListener {
            // Hides or shows the whole choice group at once and swaps the arrow and label to
            // match, without redrawing the card.
            showFlg = !showFlg
            if (showFlg) {
                findViewById<LinearLayout>(R.id.ll_selector_group)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_selector_show_icon)?.setText("△")
                findViewById<TextView>(R.id.tv_selector_show)?.setText("選択肢を隠す")
            } else {
                findViewById<LinearLayout>(R.id.ll_selector_group)?.visibility = View.GONE
                findViewById<TextView>(R.id.tv_selector_show_icon)?.setText("▽")
                findViewById<TextView>(R.id.tv_selector_show)?.setText("選択肢を表示")
            }
        }
        //次へ
        findViewById<TextView>(R.id.tv_next)?.setOnClickListener {
            // The index advances before the range check, so leaving the last card makes cardItemNo
            // equal to size.
            cardItemNo = cardItemNo + 1
            showFlg = true
            findViewById<RelativeLayout>(R.id.fl_progress_bar)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_selector_group)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_selector_show_icon)?.setText("△")
            findViewById<TextView>(R.id.tv_selector_show)?.setText("選択肢を隠す")
            // Past the last card, the activity finishes while the overlay is still visible, since
            // no hide task is posted on that path.
            if (cardItemNo > cardItemList.size - 1) {
                finish()
            } else {
                // Redraws the text and choices for the new index; the overlay shown above is
                // hidden after the same subject-based delay as in initView.
                initContent()
                Handler().postDelayed(
                        { findViewById<RelativeLayout>(R.id.fl_progress_bar)?.visibility = View.GONE }
                        , if (kamoku == "math") 1000L else 100L)
            }
        }
    }
}
