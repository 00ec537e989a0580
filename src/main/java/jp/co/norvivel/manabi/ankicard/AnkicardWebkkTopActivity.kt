/*
 * Shows the flashcard genres named in the launching intent as an expandable list and opens the
 * quiz for a tapped card. Startup first makes sure the card master (kyouka and kamoku lists) is
 * present, either from the app-wide cache or by downloading and parsing it. It then fetches the
 * flashcard log list, and the success handler works out the genres, the two period codes and the
 * filtered cards before building the adapter. State is shared with the quiz screen through
 * appContext().ankiCardPageInfo. It is saved before the quiz starts and read back when onNewIntent
 * returns here, with returnFlg choosing saved state over intent extras.
 */
package jp.co.norvivel.manabi.ankicard

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.app.AlertDialog

import aws.model.FlashcardLog
import aws.model.ResFlashcardLogList

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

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
import jp.co.norvivel.manabi.ankicard.model.Card
import jp.co.norvivel.manabi.ankicard.model.Genre
import jp.co.norvivel.manabi.ankicard.model.KamokuItem
import jp.co.norvivel.manabi.ankicard.model.KyoukaItem

import unnamed.ExpandableListViewAdapter

class AnkicardWebkkTopActivity : ManabiBaseActivity() {

    // from期目標設定
    var grkai1 = ""
    // from/計キャ経由
    var grkai2 = 0

    var expandListGroupPos: Int? = null
    /**
     * True only from onNewIntent until the list is rebuilt, so initView and getkai read bunya and
     * kai from ankiCardPageInfo instead of the intent extras.
     */
    var returnFlg = false
    /**
     * Carries the selected bunya, kai, genre and card to the quiz screen through appContext, and
     * is restored from there on return.
     */
    var ankiCardPageInfo = AnkiCardPageInfo()
    var flashcardLogList: List<FlashcardLog> = ArrayList()
    var ankiCardMst = AnkiCardMst()
    var kyoukaList = listOf<KyoukaItem>()
    var kamokuList = listOf<KamokuItem>()
    var bunyaList = listOf<String>()
    /**
     * genres and childs are parallel: childs[i] holds the cards shown under genres[i], and the
     * list adapter and the click handler both index them that way.
     */
    var genres: MutableList<Genre> = mutableListOf()
    var childs = mutableListOf<MutableList<Card>>()
    /**
     * Set to the last kamoku that had a matching genre, and used for the analytics event and the
     * kamokuName of the quiz.
     */
    var kamokuItem = KamokuItem()

    /**
     * Set when the intent extra "from" is "kcc". In that case every card of each genre is listed
     * and grkai2 is passed to the adapter.
     */
    var kccFlg = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_webkk_top)

        findViewById<ImageView>(R.id.iv_nav_back).setOnClickListener {
            finish()
        }

        returnFlg = false

        // A cached master with an empty kyouka or kamoku list is treated like a missing one and
        // downloaded again.
        appContext().ankiCardMst?.let {
            if (it.kyouka.isNotEmpty() && it.kamoku.isNotEmpty()) {
                ankiCardMst = it
                getFalshcardList()
            } else {
                downloadCardMst()
            }
        } ?: run {
            downloadCardMst()
        }

    }

    /**
     * Shows the progress overlay; getFlashcardListSuccess hides it again.
     */
    fun getFalshcardList() {
        findViewById<RelativeLayout>(R.id.fl_webkk_top_progress_bar).visibility = View.VISIBLE
        TaskGetFlashcardWebKKTop(this).execute()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // Marks the return path and clears the stored group position before the log list is
        // fetched and the screen is rebuilt from the saved page info.
        returnFlg = true
        expandListGroupPos = null
        appContext().ankiCardPageInfo?.let {
            this.ankiCardPageInfo = it
        }
        getFalshcardList()
    }


    /**
     * A null result, or one with a null list, keeps the previous flashcardLogList. initView must
     * run first because it fills bunyaList, grkai1 and grkai2, which the list build reads.
     * returnFlg is cleared only after both, since both depend on it.
     */
    fun getFlashcardListSuccess(result: ResFlashcardLogList?) {
        result?.let {
            it.result?.let {
                this.flashcardLogList = it
            }
        }

        findViewById<RelativeLayout>(R.id.fl_webkk_top_progress_bar).visibility = View.GONE

        initView()
        initExpandableListView()

        returnFlg = false
    }

    private fun initView() {

        val bunya: String
        if (returnFlg){
            expandListGroupPos = ankiCardPageInfo.expandListGroupPos
            bunya = ankiCardPageInfo.bunya
        } else {
            if (intent.extras?.get("bunya") != null){
                // 科名ごと一覧のbunyaIdを保持する
                bunya = intent.extras?.get("bunya").toString()
                ankiCardPageInfo.bunya = bunya

                // Only the "kcc" value of the "from" extra turns on kccFlg, and it is never reset
                // to false here.
                if (intent.extras?.get("from").toString() == "kcc"){
                    kccFlg = true
                }

            } else {
                bunya = ""
            }
        }
        if (bunya.isBlank()) finish()

        // Several genre ids are joined with "&", e.g. "g1&g2" becomes ["g1", "g2"].
        bunyaList = bunya.split("&")
        kyoukaList = ankiCardMst.kyouka.toList()
        kamokuList = ankiCardMst.kamoku.toList()

        // 期設定を取得
        getkai()
    }

    private fun gotoQuestion(genrePos: Int, generCardId: Int) {
      // 各用語のクイズに行く
        val kyoukaId = getKyoukaId(kamokuItem.id)
        GA.event("flashcard_start", mapOf("kyouka" to kyoukaId, "kamoku" to kamokuItem.id))
        ankiCardPageInfo.run {
            favorateFlg = false
            kamokuName = kamokuItem.name
            // The indexes come from the list click, so they match the genres and childs lists
            // built in initExpandableListView.
            cardId = childs[genrePos][generCardId].id
            genreCd = genres[genrePos].id
        }
        appContext().ankiCardPageInfo = ankiCardPageInfo
        // Clears the answer state left over from any previous quiz, so the question screen starts
        // fresh.
        appContext().cardItemAnswerList = null
        appContext().cardItemList = ArrayList()
        appContext().answerAllRandomList = ArrayList()
        appContext().ankicardList = AnkiCardList()
        startActivity(Intent(this@AnkicardWebkkTopActivity, AnkicardQuestionActivity::class.java))
    }

    private fun initExpandableListView(){
        genres = mutableListOf()
        childs = mutableListOf()
        // Every kamoku is scanned, and each genre whose id is in bunyaList is copied, in master
        // order.
        kamokuList.forEach{ kamokuItem ->
            kamokuItem.genre.forEach{ genreItem ->
                if (bunyaList.contains(genreItem.id)){
                    var fillterGenre = Genre()
                    fillterGenre.id = genreItem.id
                    fillterGenre.title = genreItem.title
                    fillterGenre.card = genreItem.card
                    genres.add(fillterGenre)
                    this.kamokuItem = kamokuItem
                }
            }
        }

        genres.forEach {
            val card = it.card
            var filterCard: MutableList<Card> = mutableListOf()
            if (kccFlg){
                filterCard.addAll(card)
            } else {
                // Without kccFlg, a card is kept only when its recommend contains grkai1, the
                // grade-plus-kai code from getkai.
                card.forEach outside@{ cardItem ->
                    if (cardItem.recommend.contains(grkai1)){
                        filterCard.add(cardItem)
                    }
                }
            }
            childs.add(filterCard)
        }

        val grkai2 = if(kccFlg) this.grkai2.toString() else ""

        val adapter = ExpandableListViewAdapter(this, genres, childs, grkai2, flashcardLogList, KamokuItem(), "")
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setAdapter(adapter)

        // Every group starts expanded.
        for (i in 0 until genres.size) {
            findViewById<ExpandableListView>(R.id.ev_bunya_list).expandGroup(i)
        }

        //expandablelistviewの子、親のクリックイベント
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupClickListener { expandableListView, view, groupPos, l ->
            return@setOnGroupClickListener false
        }
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnChildClickListener { expandableListView, view, groupPos, childPos, l ->
            // 選択した子階層のデータを取得したい
            ankiCardPageInfo.expandListGroupPos = groupPos
            gotoQuestion(groupPos, childPos)
            return@setOnChildClickListener true
        }

        //グループアイテムが閉じられたとき
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupCollapseListener {
        }
        //グループアイテムが開けられたとき
        findViewById<ExpandableListView>(R.id.ev_bunya_list).setOnGroupExpandListener {
        }
        expandListGroupPos = null
    }

    //ダウンロード完了
    private var respAnkicardMst = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if(base.success){
                // The callback is registered only with an AnkiCardDownloadJson task in
                // downloadCardMst, so this cast matches the request that calls it.
                val json = base as AnkiCardDownloadJson
                val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                var adapter: JsonAdapter<AnkiCardMst>? = moshi.adapter(AnkiCardMst::class.java)
                try{
                    ankiCardMst = AnkiCardMst()
                    ankiCardMst = adapter!!.fromJson(json.resp)!!
                    // A master that parses but lacks kyouka or kamoku entries is handled as a
                    // network error and is not cached.
                    if (ankiCardMst.kyouka.isEmpty() || ankiCardMst.kamoku.isEmpty()) {
                        netError()
                        return
                    }
                    appContext().ankiCardMst = ankiCardMst
                    getFalshcardList()
                } catch (e: Exception){
                    // Also covers a null adapter result, which fails on the !! above.
                    netError()
                }
            }else{
                netError()
            }
        }
    }

    //ダウンロード開始
    private fun downloadCardMst() {
        findViewById<RelativeLayout>(R.id.fl_webkk_top_progress_bar).visibility = View.VISIBLE
        val CARDMST_URL: String = ANKICARDMST_URL.toString()
        val task = AnkiCardDownloadJson(CARDMST_URL, respAnkicardMst,this)
        task.execute()
    }

    public fun netError() {
        // Runs on the UI thread so that the download callback can call it. The dialog cannot be
        // dismissed except by OK, which closes the screen. If the activity is already finishing,
        // it is closed without a dialog.
        runOnUiThread {
            // do stuff on the UI thread
            findViewById<RelativeLayout>(R.id.fl_webkk_top_progress_bar).visibility = View.GONE

            val builder = AlertDialog.Builder(this).setTitle("通信エラー")
                    .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                    .setCancelable(false)
                    .setPositiveButton("OK") { dialog, id ->
                        finish()
                    }
            if(!isFinishing){
                builder.create().show()
            }else{
                finish()
            }
        }
    }

    private fun getkai() {

        val parseDigiGrade = WebCookie.getDigiGrade()
        // A missing or blank grade cookie counts as grade 1.
        val digiGrade = if (parseDigiGrade.isNullOrBlank()) 1 else parseDigiGrade.toInt()

        val targetExam: String = if (returnFlg){
            ankiCardPageInfo.kai
        } else {
            if (intent.extras?.get("kai") != null){
                intent.extras?.get("kai").toString().also {
                    ankiCardPageInfo.kai = it }
            } else {
                ""
            }
        }
        // 一つ目の期の設定
        grkai1 = (digiGrade.toString()) + targetExam

        //現在の日付
        val dt = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val fullDate: String = sdf.format(dt).toString()
        val nowYY: Int = fullDate.substring(0, 4).toInt()
        val nowMM: String = fullDate.substring(5, 7)
        val nowDD: String = fullDate.substring(8, 10)
        // The leading "1" keeps the month's leading zero, so month and day compare as one
        // five-digit number, e.g. 9 September becomes 10909.
        val nowDate: String = "1" + nowMM + nowDD
        // 二つ目の期の設定
        if (digiGrade == 1) {
            if (nowDate.toInt() >= 10401 && nowDate.toInt() <= 10908 ) {
                grkai2 = 103
            } else if(nowDate.toInt() >= 10909 && nowDate.toInt() <= 11210) {
                grkai2 = 105
            } else if(nowDate.toInt() >= 11211 || nowDate.toInt() <= 10331) {
                grkai2 = 106
            } else {
                grkai2 = 103
            }
        }

        if (digiGrade == 2) {
            if (nowDate.toInt() >= 10401 && nowDate.toInt() <= 10908) {
                grkai2 = 203
            } else if(nowDate.toInt() >= 10909 && nowDate.toInt() <= 11210) {
                grkai2 = 205
            } else if(nowDate.toInt() >= 10119 && nowDate.toInt() <= 10331) {
                grkai2 = 207
            } else if(nowDate.toInt() >= 11211 || nowDate.toInt() <= 10118) {
                grkai2 = 206
            } else {
                grkai2 = 203
            }
        }

        if (digiGrade == 3) {
            if (nowDate.toInt() >= 10401 && nowDate.toInt() <= 10420 ) {
                grkai2 = 302
            } else if(nowDate.toInt() >= 10421 && nowDate.toInt() <= 10601) {
                grkai2 = 303
            } else if(nowDate.toInt() >= 10602 && nowDate.toInt() <= 10809) {
                grkai2 = 304
            } else if(nowDate.toInt() >= 10810 && nowDate.toInt() <= 10914) {
                grkai2 = 305
            } else if(nowDate.toInt() >= 10915 && nowDate.toInt() <= 11012) {
                grkai2 = 306
            } else if(nowDate.toInt() >= 11013 || nowDate.toInt() <= 10331) {
                grkai2 = 307
            } else {
                grkai2 = 302
            }
        }

        // Grade 4 is always 307. Any other grade leaves grkai2 at its previous value.
        if (digiGrade == 4) {
            grkai2 = 307
        }
    }

    /**
     * Returns the id of the first kyouka whose kamoku list contains kamokuId, or "" if none does.
     */
    private fun getKyoukaId(kamokuId: String): String {
        ankiCardMst.kyouka.forEach {  kyoukaItem ->
            val find = kyoukaItem.kamoku.filter{ it == kamokuId }
            if (find.isNotEmpty())  return kyoukaItem.id
        }
        return ""
    }
}
