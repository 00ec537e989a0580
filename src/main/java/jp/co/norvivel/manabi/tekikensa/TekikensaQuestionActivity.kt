/*
 * Runs a multiple-choice aptitude questionnaire: every resume starts a chain of three requests
 * (question table, result master, then the user's result data), and only the last callback builds
 * the screen and attaches listeners. Each answer is stored in selectedList at the index
 * currentQuestionNo, with the pressed button converted to a score. After a 600 ms pause the index
 * advances. Past the last question, the scores are summed per category and turned into a
 * two-letter analysis ID, which is matched against the result master to fill the save data shown
 * in a dialog. Any failed request or unparseable response opens the error screen.
 */
package jp.co.norvivel.manabi.tekikensa

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.tekikensa.model.TekikensaAnalysisItem
import jp.co.norvivel.manabi.tekikensa.model.TekikensaDetailItem
import jp.co.norvivel.manabi.tekikensa.model.TekikensaQuestion
import jp.co.norvivel.manabi.tekikensa.model.TekikensaQuestionItem
import jp.co.norvivel.manabi.tekikensa.model.TekikensaRequestResult
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResult
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultItem
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSaveData
import jp.co.norvivel.manabi.tekikensa.model.TekikensaSelectedItem

/**
 * The answer list and the current index are shared by the button listeners, initView and
 * updateSelectButton, so every path that changes the index must call initView afterwards to keep
 * the display in step.
 */
class TekikensaQuestionActivity : ManabiBaseActivity() {

    // 設問テーブルリスト
    private var questionInfoList: List<TekikensaQuestionItem> = ArrayList()

    // 選択肢テーブルリスト
    private val selectedList: MutableList<TekikensaSelectedItem> = ArrayList()

    // 結果マスタの結果IDリスト
    private var resultInfoList: List<TekikensaResultItem> = ArrayList()

    // 分析カテゴリリスト
    private var analysisItemList: MutableList<TekikensaAnalysisItem> = ArrayList()

    // 診断結果に表示する値
    private var tekikensaResultData: TekikensaRequestResult = TekikensaRequestResult()

    // 保存データ
    private var tekikensaSaveData: TekikensaSaveData = TekikensaSaveData()

    // データ保存の係数
    private val saveCategoryValueRate = 1.25

    // 選択ボタンID群
    private val selectId = arrayOf("1", "2", "3")

    // カテゴリーIDリスト
    private val categoryIdList = listOf("a","e","c","d","b")

    // ボタンレイアウトリスト
    private val satisfiedLayoutBackground: Array<Int> =
        arrayOf(R.id.rl_select_one_group, R.id.rl_select_two_group, R.id.rl_select_three_group)

    // 選択肢ID(変換前)
    private var selectedButton = -1

    // 現在の問題番号
    private var currentQuestionNo = 0

    // 次の問題へ進むまでの待ち時間用ハンドラ
    private val delayHandler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tekikensa_question)
        // The index is reset only here, not on resume, so answers and position survive the reload
        // that onResume triggers.
        currentQuestionNo = 0
    }

    override fun onResume() {
        // The download chain runs again on every resume, and its final callback calls initView and
        // initListener again; setOnClickListener replaces the earlier listeners instead of
        // stacking them.
        super.onResume()
        // 設問テーブルの更新
        downloadQuestionJson()
    }

    override fun onDestroy() {
        // Drops any pending 600 ms advance so it cannot touch views or show the dialog after the
        // activity is gone.
        delayHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 画面更新処理
     */
    fun initView() {
        // Until the question table has loaded there is nothing to draw, and this guard also
        // prevents dividing by zero in the progress calculation.
        if (questionInfoList.isEmpty()) {
            return
        }

        // プログレスバー計算
        val count = (selectedList.size.toFloat() / questionInfoList.size.toFloat()) * 100F
        // Progress is the answered share as a percent, for example 3 answers out of 12 questions
        // gives 25.
        val progressbar: ProgressBar = findViewById(R.id.tekikensa_progressbar)
        progressbar.progress = count.toInt()

        // ボタングループの表示切替
        if (currentQuestionNo == 0) {
            // On the first question the header is shown and the back group is hidden, so the back
            // listener cannot be clicked at index 0 and never moves the index below zero.
            findViewById<LinearLayout>(R.id.ll_header_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.rl_button_group).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.ll_header_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.rl_button_group).visibility = View.VISIBLE
        }

        // 設問データの表示
        if(questionInfoList.size > currentQuestionNo){
            // The bounds check above lets the index briefly equal the list size after the last
            // answer without failing here.
            val questionItem = questionInfoList[currentQuestionNo]
            findViewById<TextView>(R.id.tv_question_no).text = questionItem.questionNo.toString()
            findViewById<TextView>(R.id.tv_question_text).text = questionItem.questionData
            val questionImage = questionItem.pictUrl.toString()
            // Skips the image load while the activity is finishing, because Glide cannot start a
            // request for a finishing activity.
            if (!isFinishing) {
                val glideUrl = GlideUrl(
                    questionImage, LazyHeaders.Builder()
                        .build()
                )
                Glide.with(this)
                    .load(glideUrl).into(findViewById<ImageView>(R.id.iv_question_image))
            }
        }

        // 選択ボタンの表示更新
        updateSelectButton()
    }

    /**
     * リスナー設定処理
     */
    fun initListener() {
        findViewById<LinearLayout>(R.id.rl_button_group).setOnClickListener(View.OnClickListener {
            // Going back only moves the index; the earlier answer stays in selectedList and is
            // shown dimmed by updateSelectButton.
            currentQuestionNo -= 1 //前の問題番号へ
            initView() //画面更新
        })

        findViewById<LinearLayout>(R.id.rl_back_button_group).setOnClickListener(View.OnClickListener {
            // Returns to the home screen and clears the activities above it in the task.
            val intent = Intent(this@TekikensaQuestionActivity, HomeBottomBaseActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        })

        // 選択ボタン群のリスナー設定処理
        initSelectButtonListener()
    }

    /**
     * 設問テーブル更新処理
     */
    private fun downloadQuestionJson() {
        // First link of the chain; respTekikensaQuestion continues with downloadResultJson.
        TekikensaDownloadQuestionJson(respTekikensaQuestion, this).execute()
    }

    /**
     * 結果マスタ情報更新処理
     */
    private fun downloadResultJson() {
        // Second link; respTekikensaResultJson continues with getTekikensaResultData.
        TekikensaDownloadResultJson(respTekikensaResultJson, this).execute()
    }

    /**
     * 結果テーブル情報取得処理
     */
    private fun getTekikensaResultData() {
        // Last link; respTekikensaResultData draws the screen.
        GetTekikensaInfo(respTekikensaResultData, this).execute()
    }

    /**
     * 選択肢の点数を集計し、分析カテゴリを表すカテゴリIDを取得する。
     * 1.各カテゴリの点数の合計を求め、点数の大きい順で並び替える。
     * 2.合計が同じ場合、カテゴリIDのアルファベット順で並び替える。
     * 3.1,2で並び替えた後の一位、二位を選び、それらのカテゴリIDをそのままつなげた文字列を返す。
     */
    private fun getAnalysisId() : String {
        // すべてのカテゴリIDから選択肢の点数を集計する
        analysisItemList = mutableListOf()
        // Categories are summed in the fixed order a, e, c, d, b, and each answer's score is its
        // converted selectedId of 0, 1 or 2.
        for (i in categoryIdList) {
            var value = 0
            for (j in selectedList.filter { it.categoryId == i }) {
                value += j.selectedId.toInt()
            }

            // 集計結果をset
            val item = TekikensaAnalysisItem()
            item.categoryId = i
            item.categoryValue = value
            analysisItemList.add(item)
        }

        // 値を降順に並び替え
        val top = analysisItemList.sortedByDescending { it.categoryValue }[0].categoryValue
        // Collects every category that shares the highest sum, for example a=4, b=4, c=4, which
        // sorts to a, b, c and returns "ab".
        val top2PreSort = top.let { value -> analysisItemList.filter { it.categoryValue == value } }
        val top2 = top2PreSort.sortedBy { it.categoryId }

        // 一位が同率なら、同率のカテゴリIDをアルファベット順に並べた先頭二つを文字列連結して返す
        if (top2.size > 1) {
            // When the top sum is tied, the second value is never consulted.
            return top2[0].categoryId + top2[1].categoryId
        }
        // 一位が単独なら、一位のカテゴリIDに二位のうちアルファベット順で先頭のカテゴリIDを連結する
        val up = analysisItemList.sortedByDescending { it.categoryValue }[1].categoryValue
        // Takes the second-highest position in the sorted list, which is strictly lower than the
        // top because the tie case has already returned.
        val up2PreSort = up.let { value -> analysisItemList.filter { it.categoryValue == value } }
        val top1 = analysisItemList.sortedByDescending { it.categoryValue }[0].categoryId
        // Example: a=5, e=3, c=3, d=1, b=0 gives top1 "a", then the tied second group e and c
        // sorts to c, so the result is "ac".
        return (top1 + up2PreSort.sortedBy { it.categoryId }[0].categoryId)
    }

    /**
     * ボタン選択時、次の問題へ遷移する処理
     */
    fun initSelectButtonListener() {

        // すべてのボタンに処理を設定
        for (i in selectId.indices) {
            // Button i, with ID "1", "2" or "3", is tied to the layout at the same index in
            // satisfiedLayoutBackground.
            val imageView = findViewById<RelativeLayout>(satisfiedLayoutBackground[i])
            imageView.setOnClickListener(View.OnClickListener {

                // イベント
                GA.event(
                    "member_diagnosis_question_answered_click",
                    mapOf("topic_app" to currentQuestionNo.toString())
                )

                // ボタンを押せなくする
                setButtonEnable(false)

                // ボタンIDを取得
                selectedButton = selectId[i].toInt()

                // 選択したボタンを暗化
                imageView.alpha = 0.5f

                // A fresh item is created for each click but only added when this question has no
                // answer yet.
                val selectedItem = TekikensaSelectedItem()

                // すでに選択していなければ、新しく選択肢テーブルに保存する
                if (currentQuestionNo > selectedList.size - 1) {
                    // 設問が存在するの場合というif文(アプリクラッシュ対策)
                    if (currentQuestionNo <= questionInfoList.size - 1) {
                        selectedItem.questionNo = questionInfoList[currentQuestionNo].questionNo
                        selectedItem.categoryId = questionInfoList[currentQuestionNo].categoryId
                        // 選択肢ID(変換後)保存
                        when (selectedButton) {
                            // Raw button numbers map to scores: button 1 gives 2, button 2 gives
                            // 0, button 3 gives 1.
                            1 -> selectedItem.selectedId = "2"
                            2 -> selectedItem.selectedId = "0"
                            3 -> selectedItem.selectedId = "1"
                        }
                        // Appending puts the answer at the matching index because, when answering
                        // in order, currentQuestionNo equals selectedList.size here.
                        selectedList.add(selectedItem)
                    }
                } else {
                    // 設問が存在する場合というif文(アプリクラッシュ対策)
                    if (currentQuestionNo <= questionInfoList.size - 1) {
                        // すでに選択していれば対応する位置のレコードで値を上書きする
                        selectedList[currentQuestionNo].questionNo = questionInfoList[currentQuestionNo].questionNo
                        // A revisited question overwrites its record in place, keeping one entry
                        // per question.
                        selectedList[currentQuestionNo].categoryId = questionInfoList[currentQuestionNo].categoryId
                        // 選択肢ID(変換後)保存
                        selectedList[currentQuestionNo].selectedId = selectedButton.toString()
                        // The raw button number written just above is replaced by the converted
                        // score, so only 0, 1 or 2 is kept.
                        when (selectedButton) {
                            1 -> selectedList[currentQuestionNo].selectedId = "2"
                            2 -> selectedList[currentQuestionNo].selectedId = "0"
                            3 -> selectedList[currentQuestionNo].selectedId = "1"
                        }
                    }
                }
                // Redraws at once so the progress bar counts the new answer and the chosen button
                // stays dimmed during the pause.
                initView()

                // 600msecの待ち時間を作る
                val handler = delayHandler
                // The buttons stay unclickable until this runs, which stops a second answer from
                // being recorded for the same question.
                handler.postDelayed({

                    // 問題番号を次の問題に進める
                    currentQuestionNo++

                    // 設問完了判定
                    if (currentQuestionNo >= questionInfoList.size) {
                        // After the last question the index equals the list size, and the dialog
                        // is shown instead of redrawing.
                        showSaveDialog()
                    } else {
                        // 画面の更新処理を行う
                        initView()
                    }

                    // ボタンの復活処理
                    setButtonEnable(true)
                }, 600)
            })
        }
    }

    // ボタンのイベント処理切替
    private fun setButtonEnable(flg: Boolean) {
        // Only clickability changes; the alpha set by the click or by updateSelectButton is left
        // as it is.
        for (i in selectId.indices) {
            val imageView = findViewById<RelativeLayout>(satisfiedLayoutBackground[i])
            imageView.isClickable = flg
        }
    }

    /**
     * 問診完了ダイアログ表示
     */
    private fun showSaveDialog() {
        // データをセット
        setSaveData()
        // 保存ダイアログ表示
        TekikensaSaveDialog.Builder(this,tekikensaSaveData,tekikensaResultData.context.finalize).create().show()
    }

    /**
     * 保存データのセット処理
     */
    private fun setSaveData() {
        // 確定フラグにTrueを設定
        tekikensaSaveData = TekikensaSaveData()
        // A new save object is built each time, so repeating the questionnaire does not carry over
        // earlier details.
        tekikensaSaveData.context.finalize = true

        // 結果ID
        val analysisId = getAnalysisId()
        // 結果テーブルより一致するIDのものを抽出
        val resultItemList = resultInfoList.filter { it.analysisId == analysisId }
        // With no matching result row, only the finalize flag is set, and the result ID and
        // details keep the defaults of the new object.
        if (resultItemList.isNotEmpty()) {
            // When several rows share the analysis ID, the first one wins.
            val resultItem = resultItemList[0]
            // 結果IDの保存
            tekikensaSaveData.data.resultId = resultItem.resultId

            // 詳細データのセット用
            val details = mutableListOf<TekikensaDetailItem>()

            // 詳細データをセット
            for (analysisItem in analysisItemList) {
                val detailItem = TekikensaDetailItem()
                // One detail is added per category in the a, e, c, d, b order used by
                // getAnalysisId.
                detailItem.categoryId = analysisItem.categoryId
                // 計算してセット
                detailItem.value = (analysisItem.categoryValue * saveCategoryValueRate).toFloat()
                details.add(detailItem)
            }
            // Stored as an array because the save data field takes an array, not the mutable list.
            tekikensaSaveData.data.details = details.toTypedArray()
        }
    }

    /**
     * 選択肢ボタン表示更新処理
     */
    fun updateSelectButton() {
        // A question without an answer leaves no button dimmed, because -1 matches none of the
        // IDs.
        if (currentQuestionNo >= selectedList.size) {
            selectedButton = -1
        } else {
            // 選択肢ID(変換後)より選択肢ID(変換前)を取得
            when (selectedList[currentQuestionNo].selectedId) {
                "0" -> selectedButton = 2
                "1" -> selectedButton = 3
                "2" -> selectedButton = 1
            }
        }
        // Exactly the button matching the reverse-converted answer is dimmed, and the others are
        // reset to full opacity.
        for (i in selectId.indices) {
            val selectedBtn = findViewById<RelativeLayout>(satisfiedLayoutBackground[i])
            if (selectId[i].toInt() == selectedButton) {
                selectedBtn.alpha = 0.5f
            } else {
                selectedBtn.alpha = 1.0f
            }
        }
    }

    //問題テーブル更新処理からの戻り
    private val respTekikensaQuestion: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                // The cast relies on this callback being passed only to
                // TekikensaDownloadQuestionJson.
                val data = base as TekikensaDownloadQuestionJson
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val adaptSubCategory = moshi.adapter(
                    TekikensaQuestion::class.java
                )
                try {
                    val item = TekikensaQuestion()
                    // A null parse result throws here and is caught below, leading to netError.
                    adaptSubCategory.fromJson(data.resp)!!
                        .let {
                            // An empty or missing question list is treated as a network error, and
                            // the chain stops.
                            if (it.tekikensa.info == null || it.tekikensa.info.isEmpty()) {
                                netError()
                                return
                            } else {
                                questionInfoList = ArrayList()
                                // Sorts by the numeric question number, so "10" follows "9" rather
                                // than "1".
                                questionInfoList =
                                    it.tekikensa.info.sortedBy { info -> info.questionNo.toInt() }
                            }
                        }
                    // The next request starts only after the questions are stored.
                    downloadResultJson()
                } catch (e: Exception) {
                    netError()
                    return
                }
            } else {
                netError()
            }
        }
    }

    private val respTekikensaResultJson: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                // The cast relies on this callback being passed only to
                // TekikensaDownloadResultJson.
                val data = base as TekikensaDownloadResultJson
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val adaptSubCategory = moshi.adapter(
                    TekikensaResult::class.java
                )
                try {
                    // 結果マスタ更新処理完了
                    val item = TekikensaResult()
                    // As with the questions, a null parse result or any exception ends the chain
                    // through netError.
                    adaptSubCategory.fromJson(data.resp)!!
                        .let {
                            if (it.tekikensa.info == null || it.tekikensa.info.isEmpty()) {
                                netError()
                                return
                            } else {
                                resultInfoList = ArrayList()
                                // Stored unsorted; setSaveData searches it by analysis ID.
                                resultInfoList = it.tekikensa.info.toList()
                            }
                        }
                    // The user's result data is requested only after the result master has loaded.
                    getTekikensaResultData()
                } catch (e: Exception) {
                    netError()
                    return
                }
            } else {
                netError()
                return
            }
        }
    }

    private val respTekikensaResultData: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                // setResult
                val data = base as GetTekikensaInfo
                try {
                    tekikensaResultData = TekikensaRequestResult()
                    // A null result throws and is caught below, so the screen is never built
                    // without this data.
                    tekikensaResultData = data.tekikensaResult!!

                    //初期化処理
                    initView()
                    // Listeners are attached after the first draw, and only once all three
                    // requests have succeeded.
                    initListener()
                } catch (e: Exception) {
                    netError()
                    return
                }
            } else {
                netError()
                return
            }
        }
    }

    private fun netError() {
        // Every failure in the chain ends here, opening the error screen while this activity stays
        // on the stack below it.
        val intent = Intent(this@TekikensaQuestionActivity, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
    }
}
