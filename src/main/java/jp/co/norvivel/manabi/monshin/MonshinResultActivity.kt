/*
 * Shows the answers of a multi-step study and career preference selection as a list of titled
 * rows. It also offers a one-shot school search built from those answers, or a return to the home
 * screen. onCreate takes the daigakuMst master data and attaches the two click handlers once;
 * onResume reads the current selection from the application context and rebuilds the screen
 * through initView. initView reloads the qualification master, turns the selection into rows and
 * group visibility in initResultData, binds the rows to the list, and runs initOneShotButton last,
 * so that method decides the final state of the arrow and the ok/ng search groups. The search
 * handler reads the same selection field to build its query string.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.model.MonshinResultItem
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel

class MonshinResultActivity : ManabiBaseActivity() {

    /**
     * Holds the empty default until onCreate replaces it with the application's master data; area,
     * academic field and GTZ codes are turned into display labels by searching it.
     */
    private var daigakuMst: DaigakuMstResult = DaigakuMstResult()

    /**
     * Reloaded from storage on every initView, so shikaku codes are resolved against the currently
     * stored qualification list.
     */
    private var jobCodeList: MutableList<DaigakuMstItem> = ArrayList()

    /**
     * Replaced from the application context on every onResume; both click handlers read it at
     * click time, so they act on the selection loaded at the last resume.
     */
    private var monshinSelected: MonshinSelectModel = MonshinSelectModel()

    /**
     * Rebuilt from a new list on each initView by initResultData, so rows from an earlier resume
     * do not carry over.
     */
    private var monshinResultList: MutableList<MonshinResultItem> = ArrayList()

    /**
     * Only item type 0 is registered, mapped to the single row layout.
     */
    private val resultListAdapter =
        object : BaseMultiItemQuickAdapter<MonshinResultItem, BaseViewHolder>(null) {
            init {
                addItemType(0, R.layout.monshin_result_item)
            }

            // The value text is drawn at alpha 0x90 black when decidedFlg is true and at the
            // fainter 0x30 when false, so undecided or no-preference answers appear greyed out.
            override fun convert(helper: BaseViewHolder, item: MonshinResultItem?) {
                helper.setText(R.id.tv_result_title, item?.title)
                helper.setText(R.id.tv_result_value, item?.value)
                if (item!!.decidedFlg) {
                    helper.getView<TextView>(R.id.tv_result_value)
                        .setTextColor(Color.parseColor("#90000000"))
                } else {
                    helper.getView<TextView>(R.id.tv_result_value)
                        .setTextColor(Color.parseColor("#30000000"))
                }
            }
        }

    /**
     * Only sets up the layout, up arrow, master data and click handlers; the screen contents are
     * filled later in onResume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_result)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        daigakuMst = appContext().daigakuMstData
        initListener()
    }

    /**
     * Rebuilds the whole screen each time the activity returns to the front, so answers changed on
     * other screens are shown.
     */
    override fun onResume() {
        super.onResume()
        getMonshinSelected()
    }

    /**
     * Finishes this screen through onBackPressed, then opens home with CLEAR_TOP and NEW_TASK so
     * activities above an existing home instance are cleared; returning true marks the event as
     * handled.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        val intent = Intent(this, HomeBottomBaseActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return true
    }

    /**
     * Order matters: the qualification master must load before initResultData resolves shikaku
     * codes, rows must exist before initResultListView binds them, and initOneShotButton must
     * follow initResultData because it overwrites the arrow and ok/ng visibility set there.
     */
    fun initView() {
        //一時貯蔵用リスト
        monshinResultList = ArrayList()

        //資格リストマスター取得
        jobCodeList = ArrayList()
        jobCodeList.addAll(appStorage().getJobCodeList())

        initResultData()

        initResultListView()

        // １発検索ボタン初期化
        initOneShotButton()
    }

    fun initListener() {
        //検索
        findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).setOnClickListener { view ->
            if (monshinSelected.monshinStepOne.univ.isNullOrBlank() &&
                monshinSelected.monshinStepOne.senmon.isNullOrBlank()
            )
                // A search needs a university or vocational-school course; with neither chosen,
                // the click does nothing.
                return@setOnClickListener

            //選択された進路
            val emphasisSearchArr = ArrayList<String>()

            // The query always starts with search=0, and each later block appends a parameter only
            // when its answer is set, e.g. "?search=0&Secchi=110001100&HensachiF=50".
            var hopeListUrl = "?search=0"

            // Course codes: 1 for the university course, 2 for vocational school, 3 for the job
            // course.
            if (!monshinSelected.monshinStepOne.univ.isNullOrBlank()) emphasisSearchArr.add("1")
            if (!monshinSelected.monshinStepOne.senmon.isNullOrBlank()) emphasisSearchArr.add("2")
            if (!monshinSelected.monshinStepOne.job.isNullOrBlank()) emphasisSearchArr.add("3")

            //Secchi（大学・短大）
            val secchiArr = ArrayList<String>()
            // With a university course, the public, private and junior-college answers add
            // school-type codes 1, 2 and 3, and a vocational course also adds 5; a vocational-only
            // course gives just 5.
            if (emphasisSearchArr.contains("1")) {
                if (!monshinSelected.monshinStepTwo.kouristsu.isNullOrBlank()) secchiArr.add("1")
                if (!monshinSelected.monshinStepTwo.siritsu.isNullOrBlank()) secchiArr.add("2")
                if (!monshinSelected.monshinStepTwo.tandai.isNullOrBlank()) secchiArr.add("3")
                if (emphasisSearchArr.contains("2")) secchiArr.add("5")
            } else if (emphasisSearchArr.contains("2")) {
                secchiArr.add("5")
            }
            // Nine-position flag string in which each school-type code sets its fixed positions.
            // Example: university and vocational courses with only public chosen give codes 1 and
            // 5, which set indices 0, 1, 5 and 6, producing 110001100.
            val tmpSecchi = arrayOf(
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0",
                "0"
            )
            if (secchiArr.contains("1")) {
                tmpSecchi[0] = "1"
                tmpSecchi[1] = "1"
            }
            if (secchiArr.contains("2")) {
                tmpSecchi[2] = "1"
                tmpSecchi[7] = "1"
            }
            if (secchiArr.contains("3")) {
                tmpSecchi[3] = "1"
                tmpSecchi[4] = "1"
                tmpSecchi[8] = "1"
            }
            if (secchiArr.contains("5")) {
                tmpSecchi[5] = "1"
                tmpSecchi[6] = "1"
            }
            val secchiParam = tmpSecchi.joinToString("")
            // All-zero flags mean no school type was chosen, so the Secchi parameter is left out
            // entirely.
            if (secchiParam != "000000000") {
                hopeListUrl += "&Secchi=${secchiParam}"
            }

            //エリア
            if (!monshinSelected.monshinStepThree.area.isNullOrEmpty()) {
                // Prefecture codes are comma-joined as stored, e.g. "&.prefCodeList=13,14"; unlike
                // the display rows, leading zeros are kept.
                hopeListUrl += "&.prefCodeList=${monshinSelected.monshinStepThree.area.joinToString(",")}"
            }
            //偏差値
            if (monshinSelected.monshinStepFour.hensachiF != 0 ||
                monshinSelected.monshinStepFour.hensachiT != 0
            ) {
                // Zero means unset, so each end of the deviation-score range is sent only when
                // non-zero, allowing an open range such as HensachiF=50 alone.
                if (monshinSelected.monshinStepFour.hensachiF != 0) {
                    hopeListUrl += "&HensachiF=${monshinSelected.monshinStepFour.hensachiF}"
                }
                if (monshinSelected.monshinStepFour.hensachiT != 0) {
                    hopeListUrl += "&HensachiT=${monshinSelected.monshinStepFour.hensachiT}"
                }
            }
            //GTZ
            if (monshinSelected.monshinStepFour.gtzF != 0 ||
                monshinSelected.monshinStepFour.gtzT != 0
            ) {
                if (monshinSelected.monshinStepFour.gtzF != 0) {
                    // GTZ bounds are sent as the master label from getGtzLabel, not as the numeric
                    // code; a code with no master entry yields an empty value.
                    hopeListUrl += "&gtzFrom=${getGtzLabel(monshinSelected.monshinStepFour.gtzF.toString())}"
                }
                if (monshinSelected.monshinStepFour.gtzT != 0) {
                    hopeListUrl += "&gtzTo=${getGtzLabel(monshinSelected.monshinStepFour.gtzT.toString())}"
                }
            }
            //学問
            if (!monshinSelected.monshinStepFive.gakumon.isNullOrEmpty()) {
                // Academic field codes, and qualification codes below, are comma-joined the same
                // way as prefectures.
                hopeListUrl += "&.bunyaCodeList=${monshinSelected.monshinStepFive.gakumon.joinToString(",")}"
            }
            //資格
            if (!monshinSelected.monshinStepSix.shikaku.isNullOrEmpty()) {
                hopeListUrl += "&.jobCodeList=${monshinSelected.monshinStepSix.shikaku.joinToString(",")}"
            }

            // The assembled query is appended to this path and opened through Common.openManabiIn.
            Common.openManabiIn("daigaku/shiboukoukensaku/${hopeListUrl}", this)
        }

        //マイページへ
        findViewById<RelativeLayout>(R.id.rl_goto_mypage_group).setOnClickListener { view ->
            appContext().monshinSelectedData = monshinSelected
            // Writes the selection back to the application context, then leaves this screen and
            // opens home with the same flags as up navigation.
            onBackPressed()
            val intent = Intent(this, HomeBottomBaseActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    /**
     * Must run before initView, which reads monshinSelected throughout.
     */
    private fun getMonshinSelected() {
        monshinSelected = appContext().monshinSelectedData
        initView()
    }

    /**
     * Runs after initResultData and replaces its arrow and ok/ng choices; the usage groups set
     * there are left as they are.
     */
    private fun initOneShotButton() {
        findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.GONE
        findViewById<ImageView>(R.id.fl_arrow).visibility = View.GONE
        // With maxCount of 2 or less, all three stay hidden. Above that, the arrow shows, and the
        // ng group appears when step two is undecided or when every step from three to seven is
        // undecided; otherwise the ok group shows. Example: step three undecided but step four not
        // gives ok.
        if (monshinSelected.maxCount > 2) {
            findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
            if (!monshinSelected.monshinStepTwo.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.VISIBLE
                return
            } else if (!monshinSelected.monshinStepTwo.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            } else if (monshinSelected.monshinStepThree.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            } else if (monshinSelected.monshinStepFour.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            } else if (monshinSelected.monshinStepFive.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            } else if (monshinSelected.monshinStepSix.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            } else if (monshinSelected.monshinStepSeven.undecided.isNullOrBlank()) {
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                return
            }
            findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.VISIBLE
        }
    }

    private fun initResultListView() {
        findViewById<RecyclerView>(R.id.rv_hope_result_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_hope_result_list).adapter = resultListAdapter
        findViewById<RecyclerView>(R.id.rv_hope_result_list).isNestedScrollingEnabled = false
        // An empty list is passed as null, leaving the adapter with no rows.
        if (monshinResultList.isNotEmpty()) resultListAdapter.setNewData(monshinResultList)
        else resultListAdapter.setNewData(null)
    }

    /**
     * Builds one row per answered step and sets the usage and search groups. isFinished records
     * whether area, score, field or qualification narrows the search, and it decides between the
     * ok and ng groups.
     */
    private fun initResultData() {
        //進路
        val shinroArr = ArrayList<String>()
        if (!monshinSelected.monshinStepOne.univ.isNullOrBlank()) shinroArr.add("大学・短大進学")
        if (!monshinSelected.monshinStepOne.senmon.isNullOrBlank()) shinroArr.add("専門学校進学")
        if (!monshinSelected.monshinStepOne.job.isNullOrBlank()) shinroArr.add("就職")

        //区分
        val secchiArr = ArrayList<String>()
        if (!monshinSelected.monshinStepTwo.undecided.isNullOrBlank()) {
            secchiArr.add("未定")
        } else {
            if (!monshinSelected.monshinStepTwo.kouristsu.isNullOrBlank()) secchiArr.add("国公立大")
            if (!monshinSelected.monshinStepTwo.siritsu.isNullOrBlank()) secchiArr.add("私立大")
            if (!monshinSelected.monshinStepTwo.tandai.isNullOrBlank()) secchiArr.add("短大")
        }

        //エリア
        // 以降の各ステップで条件が指定されていれば 1 になる
        var isFinished = 0
        val areaArr = ArrayList<String>()
        // An undecided area keeps isFinished at 0. Choosing specific prefectures sets it to 1 even
        // when the list is empty, and a set allArea gives the nationwide label without changing
        // it.
        if (!monshinSelected.monshinStepThree.undecided.isNullOrBlank()) {
            isFinished = 0
            areaArr.add("未定")
        } else if (monshinSelected.monshinStepThree.allArea.isNullOrBlank()) {
            isFinished = 1
            for (i in monshinSelected.monshinStepThree.area) {
                // Codes longer than one character lose a single leading zero before lookup, e.g.
                // "01" becomes "1" while "13" and "0" stay unchanged; codes with no master label
                // are dropped.
                val areaJoin = if (i.length > 1) {
                    if (i.substring(0, 1) == "0") {
                        i.substring(1)
                    } else i
                } else i
                val areaTitle = getMstSelectedLabel(areaJoin, daigakuMst.area)
                if (!areaTitle.isNullOrBlank()) areaArr.add(areaTitle)
            }
        } else {
            areaArr.add("こだわらない（全国）")
        }

        //偏差値
        val hensachiArr = ArrayList<String>()
        val gtzArr = ArrayList<String>()

        if (!monshinSelected.monshinStepFour.undecided.isNullOrBlank()) {
            hensachiArr.add("未定")
        } else {
            // Zero means unset. Equal bounds show one number; otherwise an unset end becomes
            // blank, so 50 and 0 later join as "50〜" and 0 and 60 as "〜60". Either bound being set
            // marks the search as narrowed.
            if (monshinSelected.monshinStepFour.hensachiF > 0 || monshinSelected.monshinStepFour.hensachiT > 0) {
                if (monshinSelected.monshinStepFour.hensachiF == monshinSelected.monshinStepFour.hensachiT) {
                    hensachiArr.add(monshinSelected.monshinStepFour.hensachiF.toString())
                } else {
                    hensachiArr.add(if (monshinSelected.monshinStepFour.hensachiF != 0) monshinSelected.monshinStepFour.hensachiF.toString() else "")
                    hensachiArr.add(if (monshinSelected.monshinStepFour.hensachiT != 0) monshinSelected.monshinStepFour.hensachiT.toString() else "")
                }
                isFinished = 1
            }
            // GTZ bounds are shown by their master label, with equal bounds giving a single label.
            if (monshinSelected.monshinStepFour.gtzF > 0 || monshinSelected.monshinStepFour.gtzT > 0) {
                if (monshinSelected.monshinStepFour.gtzF == monshinSelected.monshinStepFour.gtzT) {
                    gtzArr.add(getGtzLabel(monshinSelected.monshinStepFour.gtzF.toString()))
                } else {
                    gtzArr.add(getGtzLabel(monshinSelected.monshinStepFour.gtzF.toString()))
                    gtzArr.add(getGtzLabel(monshinSelected.monshinStepFour.gtzT.toString()))
                }
                isFinished = 1
            }
        }

        //学問
        val gakumonArr = ArrayList<String>()
        if (!monshinSelected.monshinStepFive.undecided.isNullOrBlank()) {
            gakumonArr.add("未定")
        } else {
            // Any non-undecided field answer sets isFinished, even when no field codes were chosen
            // or none matched the master.
            for (i in monshinSelected.monshinStepFive.gakumon) {
                val gakumonTitle = getMstSelectedLabel(i, daigakuMst.gakumon)
                if (!gakumonTitle.isNullOrBlank()) gakumonArr.add(gakumonTitle)
            }
            isFinished = 1
        }

        //資格
        val shikakuArr = ArrayList<String>()
        if (!monshinSelected.monshinStepSix.undecided.isNullOrBlank()) {
            shikakuArr.add("未定")
        } else {
            // The no-qualification answer shows its own label and leaves isFinished unchanged;
            // only the specific-qualification branch sets it.
            if (!monshinSelected.monshinStepSix.noshikaku.isNullOrBlank()) {
                shikakuArr.add("資格は不要")
            } else {
                for (i in monshinSelected.monshinStepSix.shikaku) {
                    val shikakuTitle = getMstSelectedLabel(i, jobCodeList.toTypedArray())
                    if (!shikakuTitle.isNullOrBlank()) shikakuArr.add(shikakuTitle)
                }
                isFinished = 1
            }
        }

        //入試方式
        val nyushiArr = ArrayList<String>()
        // Exam method and the feeling step below only add rows and never change isFinished.
        if (!monshinSelected.monshinStepSeven.undecided.isNullOrBlank()) {
            nyushiArr.add("未定")
        } else {
            if (!monshinSelected.monshinStepSeven.ittpan.isNullOrBlank()) nyushiArr.add("一般入試")
            if (!monshinSelected.monshinStepSeven.sougou.isNullOrBlank()) nyushiArr.add("学校推薦型・総合型選抜")
        }

        //気持ち
        val kimochiTitle = when (monshinSelected.monshinStepEight.status) {
            "1" -> "第１希望が決まっている"
            "2" -> "候補校はいくつかある"
            "3" -> "学部など希望条件はあるが候補校が決まっていない"
            "4" -> "学部など希望条件で迷っている"
            "5" -> "まったく決まってない"
            else -> ""
        }

        //出力するデータを全てモデルに格納
        monshinResultList = ArrayList()
        // The course row is always added, with an empty value when no course was chosen.
        val shinroItem = MonshinResultItem()
        shinroItem.title = "進路"
        shinroItem.value = shinroArr.joinToString("╱")
        monshinResultList.add(shinroItem)

        // The school-type row appears only for a university course; a 未定 first entry greys it out
        // by clearing decidedFlg.
        if (!monshinSelected.monshinStepOne.univ.isNullOrBlank()) {
            if (secchiArr.isNotEmpty()) {
                val secchiItem = MonshinResultItem()
                secchiItem.title = "区分"
                secchiItem.value = secchiArr.joinToString("╱")
                if (secchiArr[0] == "未定") secchiItem.decidedFlg = false
                monshinResultList.add(secchiItem)
            }
        }

        //大学・専門学校のどちらも選ばれていない場合
        if (monshinSelected.monshinStepOne.univ.isNullOrBlank() &&
            monshinSelected.monshinStepOne.senmon.isNullOrBlank()
        ) {
            // With neither a university nor a vocational course, only the course row is kept,
            // every search and usage group is hidden except the job usage group, and the remaining
            // rows are skipped by returning early.
            findViewById<ImageView>(R.id.fl_arrow).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_usage_ok_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_usage_ng_group).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_usage_job_group).visibility = View.VISIBLE
            return
        }

        // areaArr is empty only when specific prefectures were chosen and none matched the master;
        // in that case the area row is omitted.
        if (areaArr.isNotEmpty()) {
            val areaItem = MonshinResultItem()
            areaItem.title = "エリア"
            areaItem.value = areaArr.joinToString("╱")
            if (areaArr[0] == "未定" || areaArr[0] == "こだわらない（全国）") areaItem.decidedFlg = false
            monshinResultList.add(areaItem)
        }

        // This row depends on the step's own isFinished flag, not on the local isFinished above.
        if (monshinSelected.monshinStepFour.isFinished) {
            val hensachiItem = MonshinResultItem()
            hensachiItem.title = "偏差値╱GTZ"
            if (!monshinSelected.monshinStepFour.undecided.isNullOrBlank()) {
                // When undecided, hensachiArr holds only 未定, so the value is that single word,
                // greyed out.
                hensachiItem.value = hensachiArr.joinToString("〜")
                hensachiItem.decidedFlg = false
                monshinResultList.add(hensachiItem)
            } else {
                if (monshinSelected.monshinStepFour.hensachiF > 0 || monshinSelected.monshinStepFour.hensachiT > 0) {
                    // Example: hensachiF 50, hensachiT 60 and equal GTZ bounds give
                    // "偏差値：50〜60╱GTZ：" followed by that one label; with only GTZ set, the value
                    // starts at "GTZ：".
                    hensachiItem.value = "偏差値：" + hensachiArr.joinToString("〜")
                }
                if (monshinSelected.monshinStepFour.gtzF > 0 || monshinSelected.monshinStepFour.gtzT > 0) {
                    val gtzText = "GTZ：" + gtzArr.joinToString("〜")
                    hensachiItem.value = if (monshinSelected.monshinStepFour.hensachiF > 0 || monshinSelected.monshinStepFour.hensachiT > 0) hensachiItem.value + "╱" + gtzText else gtzText
                }
                monshinResultList.add(hensachiItem)
            }
        }

        if (gakumonArr.isNotEmpty()) {
            val gakumonItem = MonshinResultItem()
            gakumonItem.title = "学問"
            gakumonItem.value = gakumonArr.joinToString("╱")
            if (gakumonArr[0] == "未定") gakumonItem.decidedFlg = false
            monshinResultList.add(gakumonItem)
        }

        if (shikakuArr.isNotEmpty()) {
            val shikakuItem = MonshinResultItem()
            shikakuItem.title = "資格"
            shikakuItem.value = shikakuArr.joinToString("╱")
            // A no-qualification answer is greyed out in the same way as an undecided one.
            if (shikakuArr[0] == "未定" || shikakuArr[0] == "資格は不要") shikakuItem.decidedFlg = false
            monshinResultList.add(shikakuItem)
        }

        if (nyushiArr.isNotEmpty()) {
            val nyushiItem = MonshinResultItem()
            nyushiItem.title = "入試方式"
            nyushiItem.value = nyushiArr.joinToString("╱")
            if (nyushiArr[0] == "未定") nyushiItem.decidedFlg = false
            monshinResultList.add(nyushiItem)
        }

        // kimochiTitle is empty for any status other than 1 to 5, so no feeling row is added.
        if (!kimochiTitle.isNullOrBlank()) {
            val kimochiItem = MonshinResultItem()
            kimochiItem.title = "気持ち"
            kimochiItem.value = kimochiTitle
            monshinResultList.add(kimochiItem)
        }

        // All six groups are reset before choosing, so the state from a previous resume does not
        // carry over.
        findViewById<ImageView>(R.id.fl_arrow).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_usage_ok_group).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_usage_ng_group).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_usage_job_group).visibility = View.GONE
        //１発検索ボタン表示
        if (!monshinSelected.monshinStepOne.univ.isNullOrBlank()) {
            if (!monshinSelected.monshinStepTwo.undecided.isNullOrBlank()) {
                findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_usage_ng_group).visibility = View.VISIBLE
            } else if (isFinished == 0) {
                findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_usage_ng_group).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_usage_ok_group).visibility = View.VISIBLE
            }
        }
        // Vocational-only course: there is no school-type check, so isFinished alone decides
        // between ok and ng.
        if (monshinSelected.monshinStepOne.univ.isNullOrBlank() &&
            !monshinSelected.monshinStepOne.senmon.isNullOrBlank()
        ) {
            if (isFinished == 0) {
                findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_oneshot_ng_group).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_usage_ng_group).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(R.id.fl_arrow).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_oneshot_ok_group).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.rl_usage_ok_group).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Walks every group and its items and returns the first label whose value equals key; an
     * unmatched key gives an empty string, which callers skip.
     */
    private fun getMstSelectedLabel(key: String, mstArr: Array<DaigakuMstItem>): String {
        var resultStr = ""
        mstArr.forEach { mst -> mst.items.forEach { item -> if (key == item.value) return item.label } }
        return resultStr
    }

    /**
     * Compares key with each GTZ master value; the loop never stops early, so with duplicate
     * values the last match wins. A blank key or no match gives an empty string.
     */
    private fun getGtzLabel(key: String): String {
        if (key.isNullOrBlank()) return ""
        var resultStr = ""
        daigakuMst.gtz.forEach { gtz -> if (gtz.value == key) resultStr = gtz.label }
        return resultStr
    }
}
