/*
 * Shows the user's saved interview answers as a summary of search conditions. From here the user
 * can open a per-category edit screen, restart the interview, or run a one-click search built from
 * the ticked categories. onCreate loads the master data and the job code list and wires the
 * listeners. Each onResume requests the interview info, and its callback rebuilds monshinSelected
 * through setMonshinSelectedModel and renders it through initShinroHope, which ends by calling
 * updateOneShotButton. monshinSelected, searchMstResult and jobCodeList are shared by every step,
 * and the label lookups only work once the master data from onCreate is in place.
 */
package jp.co.norvivel.manabi.monshin

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.Common
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.monshin.model.InterviewRequestResult
import jp.co.norvivel.manabi.monshin.model.MonshinSelectModel

// クラス：大学選択 | モンシン診断
// 画面：大学選択 | 修正
class MonshinEditTopActivity : ManabiBaseActivity() {
    // マスターデータ
    private var searchMstResult: DaigakuMstResult = DaigakuMstResult()
    // 保存済みデータ
    private var monshinSelected: MonshinSelectModel = MonshinSelectModel()

    /**
     * Master list used only to turn qualification codes into labels in initShinroHope. It is
     * filled once from appStorage in onCreate.
     */
    private var jobCodeList = mutableListOf<DaigakuMstItem>()

    /**
     * The master data and the job code list are read before any request is made, so they are ready
     * for the label lookups (getMstSelectedLabel, getGtzLabel, getGtzKey) when the response
     * arrives.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_monshin_edit_top)

        // The !! throws if the activity's theme gives it no action bar. Taps on the up arrow are
        // handled by onSupportNavigateUp.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // 保存されたマスターデータ
        searchMstResult = appContext().daigakuMstData
        // addAll appends to the list, which starts empty for each new activity instance, so the
        // list holds a single copy of the stored codes.
        jobCodeList.addAll(appStorage().getJobCodeList())

        initListener()

    }

    /**
     * Runs on first show and again each time the user comes back from an edit screen started
     * below.
     */
    override fun onResume() {
        super.onResume()

        // The server copy is fetched again each time, so changes saved in an edit activity are
        // re-read and re-rendered rather than taken from a local cache.
        getMonshinSelected()
    }

    override fun onSupportNavigateUp(): Boolean {
        // The up arrow behaves exactly like the back button, and returning true marks the event as
        // handled.
        onBackPressed()
        return true
    }

    /**
     * Each category has up to three controls: a checkbox that only recomputes the search button, a
     * hint link that passes a fixed path to Common.openManabiIn, and an update link that starts
     * that category's edit activity. Android fires these checkbox listeners when isChecked
     * changes, including changes made in code, so updateOneShotButton may run several times while
     * initShinroHope sets the boxes, before its own final call.
     */
    fun initListener(){
        // 進路の希望で絞り込む
        findViewById<CheckBox>(R.id.check_shinro).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        // The hint link is given its underlined text later in initShinroHope.
        findViewById<TextView>(R.id.tv_shinro_hint).setOnClickListener {
            Common.openManabiIn("daigaku/nyushi/student/school/school068/index.html",this)
        }
        findViewById<TextView>(R.id.tv_shinro_update).setOnClickListener {
            // The topic_app value for each update link matches the category key used in
            // setMonshinSelectedModel, for example "course" and ".secchiKind".
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to "course"))
            startActivity(Intent(this, MonshinShinroEditActivity::class.java))
        }
        // 区分で絞り込む
        findViewById<CheckBox>(R.id.check_kubun).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        // Two hint links, this one and the one for entrance-exam methods, pass the same path.
        findViewById<TextView>(R.id.tv_kubun_hint).setOnClickListener {
            Common.openManabiIn("daigaku/nyushi/nyushi_info/",this)
        }
        findViewById<TextView>(R.id.tv_kubun_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to ".secchiKind"))
            startActivity(Intent(this, MonshinKubunEditActivity::class.java))
        }
        // 地域で絞り込む
        findViewById<CheckBox>(R.id.check_area).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        // The area category has an update link but no hint link.
        findViewById<TextView>(R.id.tv_area_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to ".prefCodeList"))
            startActivity(Intent(this, MonshinAreaEditActivity::class.java))
        }
        // 模試で絞り込む
        findViewById<CheckBox>(R.id.check_gtz).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        findViewById<TextView>(R.id.tv_gtz_hint).setOnClickListener {
            Common.openManabiIn("ap/daigaku/search/nanido/",this)
        }
        findViewById<TextView>(R.id.tv_gtz_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to "ability"))
            startActivity(Intent(this, MonshinGTZEditActivity::class.java))
        }
        // 学問系統で絞り込む
        findViewById<CheckBox>(R.id.check_gakumon).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        findViewById<TextView>(R.id.tv_gakumon_hint).setOnClickListener {
            Common.openManabiIn("daigaku/nyushi/student/school/school038/index.html",this)
        }
        findViewById<TextView>(R.id.tv_gakumon_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to ".bunyaCodeList"))
            startActivity(Intent(this, MonshinGakumonEditActivity::class.java))
        }
        // 取得資格から絞り込む
        findViewById<CheckBox>(R.id.check_shikaku).setOnCheckedChangeListener { buttonView, isChecked ->
            updateOneShotButton()
        }
        findViewById<TextView>(R.id.tv_shikaku_hint).setOnClickListener {
            Common.openManabiIn("shokugaku/manga/",this)
        }
        findViewById<TextView>(R.id.tv_shikaku_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to ".jobCodeList"))
            startActivity(Intent(this, MonshinShikakuEditActivity::class.java))
        }
        // 入試方式で絞り込む
        findViewById<TextView>(R.id.tv_nyushi_hint).setOnClickListener {
            Common.openManabiIn("daigaku/nyushi/nyushi_info/",this)
        }
        findViewById<TextView>(R.id.tv_nyushi_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to "examinationMethod"))
            startActivity(Intent(this, MonshinNyushiEditActivity::class.java))
        }
        // 気持ち・状況
        findViewById<TextView>(R.id.tv_status_update).setOnClickListener {
            GA.event("member_modify_search_condition_click", mapOf("topic_app" to "feeling"))
            startActivity(Intent(this, MonshinStatusEditActivity::class.java))
        }
        // 「再度診断する」ボタン
        findViewById<ImageView>(R.id.iv_monshin).setOnClickListener {
            // Before the first interview step starts, the current model is stored in both
            // appContext fields, monshinSelectedData and monshinSelectedDataBk.
            GA.event("member_restart_interview_click")
            appContext().monshinSelectedData = monshinSelected
            appContext().monshinSelectedDataBk = monshinSelected
            startActivity(Intent(this, MonshinShinroActivity::class.java))
        }
        // 「診断条件でさくっと検索する」ボタン
        findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).setOnClickListener {
            // The event is sent before the guard below, so it is recorded even when no search
            // follows.
            val _params = mapOf("topic_app" to "by modify search condition")
            GA.event("member_one_click_search_click",_params)

            // A search needs university or vocational school as the chosen course. If neither is
            // set, the click only records the event.
            if(monshinSelected.monshinStepOne.univ.isNullOrBlank() && monshinSelected.monshinStepOne.senmon.isNullOrBlank()){
                return@setOnClickListener
            }

            // The query always starts with search=0, and each ticked category with data appends
            // its own parameter.
            var _url = "?search=0"
            // Course codes: "1" for university, "2" for vocational school, "3" for a job. Only "1"
            // and "2" are read below.
            val _sribs = mutableListOf<String>()
            if(!monshinSelected.monshinStepOne.univ.isNullOrBlank()){
                _sribs.add("1")
            }
            if(!monshinSelected.monshinStepOne.senmon.isNullOrBlank()){
                _sribs.add("2")
            }
            if(!monshinSelected.monshinStepOne.job.isNullOrBlank()){
                _sribs.add("3")
            }

            // The school-type codes are collected only while check_shinro is ticked.
            // initShinroHope forces that box ticked and disabled.
            val _secchis = mutableListOf<String>()
            if (findViewById<CheckBox>(R.id.check_shinro).isChecked) {
                // With university chosen, each selected school kind adds its code ("1", "2" or
                // "3"), and vocational school adds "5" as well if it is also chosen. With only
                // vocational school chosen, the list is just "5".
                if(_sribs.contains("1")){
                    if(!monshinSelected.monshinStepTwo.kouristsu.isNullOrBlank()){
                        _secchis.add("1")
                    }
                    if(!monshinSelected.monshinStepTwo.siritsu.isNullOrBlank()){
                        _secchis.add("2")
                    }
                    if(!monshinSelected.monshinStepTwo.tandai.isNullOrBlank()){
                        _secchis.add("3")
                    }

                    if(_sribs.contains("2")){
                        _secchis.add("5")
                    }
                }else if(_sribs.contains("2")){
                    _secchis.add("5")
                }

                // Nine-character flag string. Code 1 sets positions 0 and 1, code 2 sets 2 and 7,
                // code 3 sets 3, 4 and 8, and code 5 sets 5 and 6. Example: codes 1, 2 and 5 give
                // "111001110".
                val _sribArr = arrayOf("0","0","0","0","0","0","0","0","0")
                if(_secchis.contains("1")){
                    _sribArr[0] = "1"
                    _sribArr[1] = "1"
                }
                if(_secchis.contains("2")){
                    _sribArr[2] = "1"
                    _sribArr[7] = "1"
                }
                if(_secchis.contains("3")){
                    _sribArr[3] = "1"
                    _sribArr[4] = "1"
                    _sribArr[8] = "1"
                }
                if(_secchis.contains("5")){
                    _sribArr[5] = "1"
                    _sribArr[6] = "1"
                }

                val _sribStr = _sribArr.toList().joinToString("")
                // No Secchi parameter is sent when no position is set, for example when university
                // is chosen with no school kind and vocational school is not chosen.
                if(_sribStr != "000000000"){
                    _url += "&Secchi="+_sribStr
                }
            }

            if(findViewById<CheckBox>(R.id.check_area).isChecked){
                // area is filled only when the answer was neither undecided nor unfiltered.
                // Example: codes ["13","27"] append "&.prefCodeList=13,27". The codes are sent as
                // stored, without the leading-zero trimming done for display.
                if(!monshinSelected.monshinStepThree.area.isNullOrEmpty()){
                    _url += "&.prefCodeList="+monshinSelected.monshinStepThree.area.joinToString(",")
                }
            }

            if(findViewById<CheckBox>(R.id.check_gtz).isChecked){
                // A bound of 0 means unset, and each bound is appended on its own, so a range can
                // be open at one end. Example: hensachiF=50 and hensachiT=0 append only
                // "&HensachiF=50".
                if(monshinSelected.monshinStepFour.hensachiF != 0 || monshinSelected.monshinStepFour.hensachiT != 0){
                    if(monshinSelected.monshinStepFour.hensachiF != 0){
                        _url += "&HensachiF="+monshinSelected.monshinStepFour.hensachiF
                    }
                    if(monshinSelected.monshinStepFour.hensachiT != 0){
                        _url += "&HensachiT="+monshinSelected.monshinStepFour.hensachiT
                    }
                }
                // The GTZ bounds are kept as master keys and turned back into labels by
                // getGtzLabel for the URL. A key missing from the master gives an empty parameter
                // value. Deviation and GTZ parameters can both appear when both are stored.
                if(monshinSelected.monshinStepFour.gtzF != 0 || monshinSelected.monshinStepFour.gtzT != 0){
                    if(monshinSelected.monshinStepFour.gtzF != 0){
                        _url += "&gtzFrom="+getGtzLabel(monshinSelected.monshinStepFour.gtzF.toString())
                    }
                    if(monshinSelected.monshinStepFour.gtzT != 0){
                        _url += "&gtzTo="+getGtzLabel(monshinSelected.monshinStepFour.gtzT.toString())
                    }
                }
            }
            if(findViewById<CheckBox>(R.id.check_gakumon).isChecked){
                if(!monshinSelected.monshinStepFive.gakumon.isNullOrEmpty()){
                    // The academic-field codes are sent comma-joined, as stored.
                    _url += "&.bunyaCodeList="+monshinSelected.monshinStepFive.gakumon.joinToString(",")
                }
            }
            if(findViewById<CheckBox>(R.id.check_shikaku).isChecked){
                if(!monshinSelected.monshinStepSix.shikaku.isNullOrEmpty()){
                    // The qualification codes are sent comma-joined. When "no qualification" was
                    // chosen, this list was never filled, so nothing is appended.
                    _url += "&.jobCodeList="+monshinSelected.monshinStepSix.shikaku.joinToString(",")
                }
            }
            // Example result: "daigaku/shiboukoukensaku/?search=0&Secchi=110000000&HensachiF=50".
            Common.openManabiIn("daigaku/shiboukoukensaku/"+_url,this)
        }
    }

    // 診断結果を取得
    private val monshiResultRespInfo = object: RequestCallback {
        // Receives the finished GetInterviewInfo request started in getMonshinSelected. The cast
        // throws ClassCastException if any other request type is passed in.
        override fun response(base: BaseRequest) {

            val req = base as GetInterviewInfo

            //ローディングオン
            val progressBar = findViewById<FrameLayout>(R.id.fl_monshin_edit_top_progressbar)
            // The loading overlay is hidden again on failure, on empty data, and at the end of
            // initShinroHope, including its early return.
            progressBar.visibility = View.VISIBLE

            if (req.success) {
                val data = req.interviewResult
                // The interviewed flag is stored whether or not any answers came back.
                appContext().isMonshinInterviewed = data.interviewed

                when {
                    // Only a non-empty answer list replaces the model and redraws the screen.
                    // Otherwise the earlier monshinSelected and screen contents stay as they are.
                    data.data.isNotEmpty() -> {
                        // モデルに保存
                        setMonshinSelectedModel(data)
                        // 画面に反映
                        initShinroHope()
                    }
                    else -> progressBar.visibility = View.GONE
                }
            } else {
                //ローディングオフ
                val progressBar = findViewById<FrameLayout>(R.id.fl_monshin_edit_top_progressbar)
                progressBar.visibility = View.GONE

                // A failed request leaves this screen and opens ErrorActivity.
                netError()
            }
        }
    }

    private fun getMonshinSelected() {
        // Each call starts a new request, and its result is handled in monshiResultRespInfo.
        GetInterviewInfo(monshiResultRespInfo, null).execute()
    }

    /**
     * Turns the server's list of category-tagged answers into a fresh MonshinSelectModel.
     * Categories absent from the data keep the values of a newly built model, and unknown
     * categories or answer strings are ignored. Each step's setUp runs only when that category had
     * a non-empty answer list, and the whole model's setUp runs once at the end.
     */
    private fun setMonshinSelectedModel(data:InterviewRequestResult){
        if(data.data.isNullOrEmpty()) return

        // A new object is built each time, so choices that are no longer on the server do not
        // remain from the last load.
        monshinSelected = MonshinSelectModel()

        for (item in data.data) {
            when(item.category){
                "course"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // Several course values can appear at once, and each one sets its own flag
                        // to "1".
                        for(value in item.answer){
                            when (value) {
                                "university" -> monshinSelected.monshinStepOne.univ = "1"
                                "vocational-school" -> monshinSelected.monshinStepOne.senmon = "1"
                                "find-work" -> monshinSelected.monshinStepOne.job = "1"
                            }
                        }
                        monshinSelected.monshinStepOne.setUp()
                    }
                }
                "ability"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // The first element picks the mode. For "gtz" and "deviation", elements 1
                        // and 2 are the from and to bounds, so the list must have at least three
                        // elements. Example: ["deviation","50",""] gives hensachiF=50 and
                        // hensachiT=0.
                        when (item.answer.get(0)) {
                            "gtz" -> {
                                if(!item.answer[1].isBlank()){
                                    // The server sends GTZ labels. getGtzKey stores them as master
                                    // keys and gives 0 for a label not found in the master.
                                    monshinSelected.monshinStepFour.gtzF = getGtzKey(item.answer[1])
                                }else{
                                    monshinSelected.monshinStepFour.gtzF = 0
                                }
                                if(!item.answer[2].isBlank()){
                                    monshinSelected.monshinStepFour.gtzT = getGtzKey(item.answer[2])
                                }else{
                                    monshinSelected.monshinStepFour.gtzT = 0
                                }
                            }
                            "deviation" -> {
                                if(!item.answer[1].isBlank()){
                                    // toInt throws NumberFormatException if the bound is not plain
                                    // digits.
                                    monshinSelected.monshinStepFour.hensachiF = item.answer[1].toInt()
                                }else{
                                    monshinSelected.monshinStepFour.hensachiF = 0
                                }
                                if(!item.answer[2].isBlank()){
                                    monshinSelected.monshinStepFour.hensachiT = item.answer[2].toInt()
                                }else{
                                    monshinSelected.monshinStepFour.hensachiT = 0
                                }
                            }
                            "undecided" -> monshinSelected.monshinStepFour.undecided = "1"
                        }
                        monshinSelected.monshinStepFour.setUp()
                    }
                }
                "examinationMethod"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // The flags are set independently, so "general" and "recommendation" can
                        // both be set. When "undecided" is set, initShinroHope shows only 未設定.
                        if(item.answer.contains("undecided")){
                            monshinSelected.monshinStepSeven.undecided = "1"
                        }
                        if(item.answer.contains("general")){
                            monshinSelected.monshinStepSeven.ittpan = "1"
                        }
                        if(item.answer.contains("recommendation")){
                            monshinSelected.monshinStepSeven.sougou = "1"
                        }
                        monshinSelected.monshinStepSeven.setUp()
                    }
                }
                "feeling"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // Only one status is kept, chosen by this fixed order of priority.
                        // Example: ["almost","somehow"] gives status "2".
                        if(item.answer.contains("absolutely")){
                            monshinSelected.monshinStepEight.status = "1"
                        }else if(item.answer.contains("almost")){
                            monshinSelected.monshinStepEight.status = "2"
                        }else if(item.answer.contains("somehow")){
                            monshinSelected.monshinStepEight.status = "3"
                        }else if(item.answer.contains("from-now-on")){
                            monshinSelected.monshinStepEight.status = "4"
                        }else if(item.answer.contains("not-at-all")){
                            monshinSelected.monshinStepEight.status = "5"
                        }
                        monshinSelected.monshinStepEight.setUp()
                    }
                }
                // 県
                ".prefCodeList"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // "undecided" is checked before "unfiltered". Only when neither is present
                        // does the whole answer list become the prefecture codes.
                        if(item.answer.contains("undecided")){
                            monshinSelected.monshinStepThree.undecided = "1"
                        }else if(item.answer.contains("unfiltered")){
                            monshinSelected.monshinStepThree.allArea = "1"
                        }else{
                            monshinSelected.monshinStepThree.area = item.answer
                        }
                        monshinSelected.monshinStepThree.setUp()
                    }
                }
                // 就きたい仕事
                ".jobCodeList"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // Same order of checks as the prefecture answers, with "unfiltered" stored
                        // as the no-qualification flag.
                        if(item.answer.contains("undecided")){
                            monshinSelected.monshinStepSix.undecided = "1"
                        }else if(item.answer.contains("unfiltered")){
                            monshinSelected.monshinStepSix.noshikaku = "1"
                        }else{
                            monshinSelected.monshinStepSix.shikaku = item.answer
                        }
                        monshinSelected.monshinStepSix.setUp()
                    }
                }
                // 学問系統
                ".bunyaCodeList"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // Any answer list without "undecided" is taken as the academic-field
                        // codes.
                        if(item.answer.contains("undecided")){
                            monshinSelected.monshinStepFive.undecided = "1"
                        }else{
                            monshinSelected.monshinStepFive.gakumon = item.answer
                        }
                        monshinSelected.monshinStepFive.setUp()
                    }
                }
                // 国公立、私立、短大
                ".secchiKind"->{
                    if (!item.answer.isNullOrEmpty()) {
                        // Codes "1", "2" and "3" are the school kinds, and more than one can be
                        // set.
                        for(value in item.answer){
                            when (value) {
                                "1" -> monshinSelected.monshinStepTwo.kouristsu = "1"
                                "2" -> monshinSelected.monshinStepTwo.siritsu = "1"
                                "3" -> monshinSelected.monshinStepTwo.tandai = "1"
                                "undecided" -> monshinSelected.monshinStepTwo.undecided = "1"
                            }
                        }
                        monshinSelected.monshinStepTwo.setUp()
                    }
                }
            }
        }
        // After every category is filled, the model is published to both appContext fields, as the
        // restart button also does.
        monshinSelected.setUp()
        appContext().monshinSelectedData = monshinSelected
        appContext().monshinSelectedDataBk = monshinSelected
    }

    /**
     * Builds one display list per category. Each list falls back to a single 未設定 when nothing is
     * chosen, and further down a first element of 未設定 means: untick and hide the checkbox and grey
     * the text. Then it shows or hides the category groups and finally recomputes the search
     * button.
     */
    private fun initShinroHope(){

        // 保存データを画面に反映
        val _link = "考えるヒント"
        // Every hint link gets the same text with an underline across its whole length.
        findViewById<TextView>(R.id.tv_shinro_hint).text = setUnderLineText(_link)
        findViewById<TextView>(R.id.tv_kubun_hint).text = setUnderLineText(_link)
        findViewById<TextView>(R.id.tv_gtz_hint).text = setUnderLineText(_link)
        findViewById<TextView>(R.id.tv_gakumon_hint).text = setUnderLineText(_link)
        findViewById<TextView>(R.id.tv_shikaku_hint).text = setUnderLineText(_link)
        findViewById<TextView>(R.id.tv_nyushi_hint).text = setUnderLineText(_link)

        // 進路の希望
        var shinroArr = mutableListOf<String>()
        if (!monshinSelected.monshinStepOne.univ.isNullOrBlank()) shinroArr.add("大学・短大")
        if (!monshinSelected.monshinStepOne.senmon.isNullOrBlank()) shinroArr.add("専門")
        if (!monshinSelected.monshinStepOne.job.isNullOrBlank()) shinroArr.add("就職")

        // 区分
        val kubunArr = mutableListOf<String>()
        // When undecided is set, it overrides any school kinds that were also sent.
        if (monshinSelected.monshinStepTwo.undecided.isNullOrBlank()) {
            if (!monshinSelected.monshinStepTwo.kouristsu.isNullOrBlank()) kubunArr.add("国公立")
            if (!monshinSelected.monshinStepTwo.siritsu.isNullOrBlank()) kubunArr.add("私立")
            if (!monshinSelected.monshinStepTwo.tandai.isNullOrBlank()) kubunArr.add("短大")
        }else{
            kubunArr.add("未設定")
        }
        if(kubunArr.isEmpty()){
            kubunArr.add("未設定")
        }

        // 地域
        val areaArr = mutableListOf<String>()
        // The area text is reset to black on each render. Later it may be set grey.
        findViewById<TextView>(R.id.tv_area_text).setTextColor(Color.parseColor("#000000"))
        if (!monshinSelected.monshinStepThree.undecided.isNullOrBlank()) {
            areaArr.add("未設定")
        } else {
            if (!monshinSelected.monshinStepThree.allArea.isNullOrBlank()) {
                areaArr.add("こだわらない（全国）")
            } else {
                // A single leading zero is dropped before the master lookup. "01" becomes "1",
                // while "13" and the one-character "0" stay unchanged.
                for (item in monshinSelected.monshinStepThree.area) {
                    var _key = item
                    if (_key.length > 1) {
                        val pfc = _key.substring(0, 1)
                        if (pfc == "0") {
                            _key = _key.substring(1)
                        }
                    }

                    // A code missing from the master gives an empty label, and such codes are
                    // skipped below.
                    val _label = getMstSelectedLabel(_key,searchMstResult.area)
                    var _tmp = _label
                    // マスターに無いコードはラベルが空になる
                    val _last = _tmp.lastOrNull().toString()
                    val editArr = arrayOf("県","府","都")
                    if(editArr.contains(_last)){
                        // One trailing 県, 府 or 都 is removed for display. Example: a label "大阪府" is
                        // shown as "大阪".
                        _tmp = _tmp.substring(0 , _tmp.length - 1)
                    }
                    if(!_label.isBlank()) areaArr.add(_tmp)
                }
            }
        }
        if(areaArr.isEmpty()) areaArr.add("未設定")

        // 探究模試
        val tansyuArr = mutableListOf<String>()
        if (!monshinSelected.monshinStepFour.undecided.isNullOrBlank()) {
            tansyuArr.add("未設定")
        }else{

            val hF = monshinSelected.monshinStepFour.hensachiF
            val hT = monshinSelected.monshinStepFour.hensachiT
            if (hF > 0 || hT > 0) {
                if (hF == hT) {
                    tansyuArr.add("$hF")
                } else {
                    tansyuArr.add(if(hF != 0) hF.toString() else "")
                    tansyuArr.add(if(hT != 0) hT.toString() else "")
                }
            }
            val gF = monshinSelected.monshinStepFour.gtzF
            val gT = monshinSelected.monshinStepFour.gtzT
            if (gF > 0 || gT > 0) {
                if (gF == gT) {
                    tansyuArr.add(getGtzLabel(gF.toString()))
                } else {
                    tansyuArr.add(getGtzLabel(gF.toString()))
                    tansyuArr.add(getGtzLabel(gT.toString()))
                }
            }
        }
        if(tansyuArr.isEmpty()){
            tansyuArr.add("未設定")
        }

        // 学問
        val gakumonArr = mutableListOf<String>()
        if (!monshinSelected.monshinStepFive.undecided.isNullOrBlank()) {
            gakumonArr.add("未設定")
        } else {
            for (item in monshinSelected.monshinStepFive.gakumon) {
                // Academic-field codes are looked up in the gakumon master, and codes without a
                // label are dropped.
                val _tmp = getMstSelectedLabel(item,searchMstResult.gakumon)
                if(!_tmp.isBlank()) gakumonArr.add(_tmp)
            }
        }
        if(gakumonArr.isEmpty()) gakumonArr.add("未設定")

        // 資格
        val shikakuArr = mutableListOf<String>()
        if (!monshinSelected.monshinStepSix.undecided.isNullOrBlank()) {
            shikakuArr.add("未設定")
        } else {
            if (!monshinSelected.monshinStepSix.noshikaku.isNullOrBlank()) {
                shikakuArr.add("資格は不要")
            } else {
                for (item in monshinSelected.monshinStepSix.shikaku) {
                    // The qualification labels come from jobCodeList, which was loaded from
                    // appStorage rather than from searchMstResult.
                    val _tmp = getMstSelectedLabel(item, jobCodeList.toTypedArray())
                    if(!_tmp.isBlank()) shikakuArr.add(_tmp)
                }
            }
        }
        if(shikakuArr.isEmpty()) shikakuArr.add("未設定")

        // 入試方式
        val syasaArr = mutableListOf<String>()
        if (!monshinSelected.monshinStepSeven.undecided.isNullOrBlank()) {
            syasaArr.add("未設定")
        } else {
            if (!monshinSelected.monshinStepSeven.ittpan.isNullOrBlank()) syasaArr.add("一般入試")
            // Both exam methods can be listed together.
            if (!monshinSelected.monshinStepSeven.sougou.isNullOrBlank()) syasaArr.add("学校推薦型・総合型選抜")
        }
        if(syasaArr.isEmpty()) syasaArr.add("未設定")

        // 気持ち・状況
        val statusStr = when(monshinSelected.monshinStepEight.status){
            "1"->"第１希望が決まっている"
            "2"->"候補校はいくつかある"
            "3"->"学部など希望条件はあるが候補校が決まっていない"
            "4"->"学部など希望条件で迷っている"
            "5"->"まったく決まってない"
            else ->"未設定"
        }

        // The separator is "╱". Example: university plus job gives "大学・短大╱就職". The course row is
        // always ticked and cannot be changed here.
        findViewById<TextView>(R.id.tv_shinro_text).text = shinroArr.joinToString("╱")
        findViewById<CheckBox>(R.id.check_shinro).isChecked = true
        findViewById<CheckBox>(R.id.check_shinro).isEnabled = false

        // 初期化
        findViewById<LinearLayout>(R.id.ll_kubun_group).visibility = View.INVISIBLE

        // 大学・短大も専門も選択していない
        if(monshinSelected.monshinStepOne.univ.isNullOrBlank() && monshinSelected.monshinStepOne.senmon.isNullOrBlank()){
            // Neither university nor vocational school is chosen, so every condition group and the
            // search button are hidden, the loader is hidden, and rendering stops here.
            findViewById<View>(R.id.ll_shinro_line).visibility = View.GONE

            findViewById<LinearLayout>(R.id.ll_kubun_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_area_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gtz_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_gakumon_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_shikaku_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_nyushi_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_status_group).visibility = View.GONE

            findViewById<LinearLayout>(R.id.ll_shikaku_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_nyushi_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_status_group).visibility = View.GONE

            findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.GONE

            //ローディングオフ
            val progressBar = findViewById<FrameLayout>(R.id.fl_monshin_edit_top_progressbar)
            progressBar.visibility = View.GONE
            return
        }

        // The groups are made visible again, because an earlier render may have hidden them.
        findViewById<LinearLayout>(R.id.ll_area_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_gtz_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_gakumon_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_shikaku_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_nyushi_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_status_group).visibility = View.VISIBLE

        findViewById<LinearLayout>(R.id.ll_shikaku_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_nyushi_group).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_status_group).visibility = View.VISIBLE

        // 条件に合う候補校を見る
        findViewById<TextView>(R.id.tv_hope_list_button).text = "条件に合う候補校を見る"

        // 大学・短大・専門・就職
        // 国公立、私立、短大
        if(!monshinSelected.monshinStepOne.univ.isNullOrBlank()){
            // The school-kind row is shown only when university is a chosen course.
            findViewById<LinearLayout>(R.id.ll_kubun_group).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_kubun_text).text = kubunArr.joinToString("╱")
            // The first entry of 未設定 means no kind is set, so the box is unticked and hidden.
            if(kubunArr[0] == "未設定"){
                findViewById<CheckBox>(R.id.check_kubun).isChecked = false
                findViewById<CheckBox>(R.id.check_kubun).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_kubun_text).setTextColor(resources.getColor(R.color.colorGray))
            }else{
                findViewById<CheckBox>(R.id.check_kubun).isChecked = true
                findViewById<CheckBox>(R.id.check_kubun).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_kubun_text).setTextColor(Color.parseColor("#000000"))
            }
        }else{
            // Without university, the school-kind box is unticked and its row removed.
            findViewById<CheckBox>(R.id.check_kubun).isChecked = false
            findViewById<LinearLayout>(R.id.ll_kubun_group).visibility = View.GONE
        }

        // 地域設定
        findViewById<CheckBox>(R.id.check_area).visibility = View.INVISIBLE
        if(!areaArr.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_area_text).text = areaArr.joinToString("╱")
            // The area row follows the same pattern: an unset area unticks and hides the box, and
            // a set area ticks and shows it.
            if(areaArr[0] == "未設定"){
                findViewById<CheckBox>(R.id.check_area).isChecked = false
                findViewById<CheckBox>(R.id.check_area).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_area_text).setTextColor(resources.getColor(R.color.colorGray))
            }else{
                findViewById<CheckBox>(R.id.check_area).isChecked = true
                findViewById<CheckBox>(R.id.check_area).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_area_text).setTextColor(Color.parseColor("#000000"))
            }
        }

        // ＧＴＺ、偏差値
        findViewById<CheckBox>(R.id.check_gtz).visibility = View.INVISIBLE
        // The row label shows which bound type is in use. When both are stored, deviation wins
        // over GTZ in the display. Example: hensachiF=45 and hensachiT=0 show "45〜".
        if(!monshinSelected.monshinStepFour.undecided.isNullOrBlank()){
            findViewById<TextView>(R.id.tv_gtz_label).text = "偏差値/GTZ"
            findViewById<TextView>(R.id.tv_gtz_text).text = "未設定"
            findViewById<TextView>(R.id.tv_gtz_text).setTextColor(resources.getColor(R.color.colorGray))
            findViewById<CheckBox>(R.id.check_gtz).isChecked = false
            findViewById<CheckBox>(R.id.check_gtz).visibility = View.INVISIBLE
        }else{
            if(monshinSelected.monshinStepFour.hensachiF == 0 && monshinSelected.monshinStepFour.hensachiT == 0){
                if(monshinSelected.monshinStepFour.gtzF == 0 && monshinSelected.monshinStepFour.gtzT == 0){
                    findViewById<TextView>(R.id.tv_gtz_label).text = "偏差値/GTZ"
                    findViewById<TextView>(R.id.tv_gtz_text).text = "未設定"
                    findViewById<TextView>(R.id.tv_gtz_text).setTextColor(resources.getColor(R.color.colorGray))
                    findViewById<CheckBox>(R.id.check_gtz).isChecked = false
                    findViewById<CheckBox>(R.id.check_gtz).visibility = View.INVISIBLE
                }else{
                    // GTZ bounds are shown by their master labels, with an empty side for a bound
                    // of 0.
                    findViewById<TextView>(R.id.tv_gtz_label).text = "GTZ"
                    val _f = (if(monshinSelected.monshinStepFour.gtzF != 0) getGtzLabel(monshinSelected.monshinStepFour.gtzF.toString()) else "")+"〜"
                    val _t = if(monshinSelected.monshinStepFour.gtzT != 0) getGtzLabel(monshinSelected.monshinStepFour.gtzT.toString()) else ""
                    findViewById<TextView>(R.id.tv_gtz_text).text = _f+_t
                    findViewById<CheckBox>(R.id.check_gtz).isChecked = true
                    findViewById<CheckBox>(R.id.check_gtz).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_gtz_text).setTextColor(Color.parseColor("#000000"))
                }
            }else{
                // Deviation bounds are shown as plain numbers, again with an empty side for 0.
                findViewById<TextView>(R.id.tv_gtz_label).text = "偏差値"
                val _f = (if(monshinSelected.monshinStepFour.hensachiF != 0) monshinSelected.monshinStepFour.hensachiF.toString() else "")+"〜"
                val _t = if(monshinSelected.monshinStepFour.hensachiT != 0) monshinSelected.monshinStepFour.hensachiT.toString() else ""
                findViewById<TextView>(R.id.tv_gtz_text).text = _f+_t
                findViewById<CheckBox>(R.id.check_gtz).isChecked = true
                findViewById<CheckBox>(R.id.check_gtz).visibility = View.VISIBLE

                findViewById<CheckBox>(R.id.check_gtz).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gtz_text).setTextColor(Color.parseColor("#000000"))
            }
        }

        // 学問系統
        findViewById<CheckBox>(R.id.check_gakumon).visibility = View.INVISIBLE
        if(!gakumonArr.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_gakumon_text).text = gakumonArr.joinToString("╱")
            // The academic-field row follows the same pattern as the area row.
            if(gakumonArr[0] == "未設定"){
                findViewById<CheckBox>(R.id.check_gakumon).isChecked = false
                findViewById<CheckBox>(R.id.check_gakumon).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_gakumon_text).setTextColor(resources.getColor(R.color.colorGray))
            }else{
                findViewById<CheckBox>(R.id.check_gakumon).isChecked = true
                findViewById<CheckBox>(R.id.check_gakumon).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gakumon_text).setTextColor(Color.parseColor("#000000"))
            }
        }

        // 取得資格設定
        findViewById<CheckBox>(R.id.check_shikaku).visibility = View.INVISIBLE
        if(!shikakuArr.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_shikaku_text).text = shikakuArr.joinToString("╱")
            // The qualification row follows the same pattern. "資格は不要" counts as set and ticks the
            // box.
            if(shikakuArr[0] == "未設定"){
                findViewById<CheckBox>(R.id.check_shikaku).isChecked = false
                findViewById<CheckBox>(R.id.check_shikaku).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tv_shikaku_text).setTextColor(resources.getColor(R.color.colorGray))
            }else{
                findViewById<CheckBox>(R.id.check_shikaku).isChecked = true
                findViewById<CheckBox>(R.id.check_shikaku).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_shikaku_text).setTextColor(Color.parseColor("#000000"))
            }
        }

        // 希望する入試方式
        if(!syasaArr.isNullOrEmpty()){
            findViewById<TextView>(R.id.tv_nyushi_text).text = syasaArr.joinToString("╱")
            // The exam-method row has no checkbox, so only the text colour changes.
            if(syasaArr[0] == "未設定"){
                findViewById<TextView>(R.id.tv_nyushi_text).setTextColor(resources.getColor(R.color.colorGray))
            }else{
                findViewById<TextView>(R.id.tv_nyushi_text).setTextColor(Color.parseColor("#000000"))
            }
        }

        // 気持ち・状況
        findViewById<TextView>(R.id.tv_status_text).text = statusStr
        // Grey marks an unset status, and black marks a chosen one.
        if(statusStr == "未設定"){
            findViewById<TextView>(R.id.tv_status_text).setTextColor(resources.getColor(R.color.colorGray))
        }else{
            findViewById<TextView>(R.id.tv_status_text).setTextColor(Color.parseColor("#000000"))
        }

        // Run once more after every checkbox has its final state, so the button's visibility
        // matches the finished screen.
        updateOneShotButton()

        //ローディングオフ
        val progressBar = findViewById<FrameLayout>(R.id.fl_monshin_edit_top_progressbar)
        // Hides the loader that was shown when the response arrived.
        progressBar.visibility = View.GONE
    }

    // 「診断条件でさくっと検索する」ボタン
    private fun updateOneShotButton(){
        // 地域設定＞　絞り込むチェックがある　＆＆　全国以外
        var _cha = false

        // _cha is true when at least one narrowing filter is in effect: a ticked area other than
        // nationwide, a ticked GTZ/deviation or academic-field box, or a ticked qualification box
        // other than "no qualification". Example: area ticked with allArea set, and every other
        // box unticked, gives false.
        _cha = findViewById<CheckBox>(R.id.check_area).isChecked && monshinSelected.monshinStepThree.allArea.isNullOrBlank()

        if(!_cha){
            // ＧＴＺ、偏差値または学問系統＞　絞り込むチェックがある
            if (findViewById<CheckBox>(R.id.check_gtz).isChecked || findViewById<CheckBox>(R.id.check_gakumon).isChecked) {
                _cha = true
            }else {
                // 取得資格設定＞　絞り込むチェックがある　＆＆　資格不要以外
                _cha = findViewById<CheckBox>(R.id.check_shikaku).isChecked && monshinSelected.monshinStepSix.noshikaku.isNullOrBlank()
            }
        }

        // 大学短大＞区分指定してない　＆＆　変化があったら表示
        if(!monshinSelected.monshinStepOne.univ.isNullOrBlank()){
            // With university chosen, the button needs a school kind that is not undecided, a
            // ticked school-kind box, and _cha.
            if(monshinSelected.monshinStepTwo.undecided.isNullOrBlank()){
                if(findViewById<CheckBox>(R.id.check_kubun).isChecked && _cha){
                    findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.VISIBLE
                }else{
                    findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.GONE
                }
            }else{
                findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.GONE
            }
        }

        // 大学短大意外＞　変化があったら表示
        if(monshinSelected.monshinStepOne.univ.isNullOrBlank() && !monshinSelected.monshinStepOne.senmon.isNullOrBlank()){
            // With vocational school but no university, _cha alone decides. When neither course is
            // chosen, this method leaves the button as it is, and initShinroHope has already
            // hidden it.
            if(_cha){
                findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.VISIBLE
            }else{
                findViewById<RelativeLayout>(R.id.rl_oneshot_search_group).visibility = View.GONE
            }
        }
    }

    /**
     * Searches each master group's items for a value equal to key and returns the first matching
     * label. The labelled break leaves both loops at once, and the result is "" when nothing
     * matches.
     */
    private fun getMstSelectedLabel(key:String , mstArr: Array<DaigakuMstItem>):String{
        var _result = ""
        _lp@for(item in mstArr){
            for(sub in item.items){
                if(key == sub.value){
                    _result = sub.label
                    break@_lp
                }
            }
        }
        return _result
    }

    /**
     * Maps a GTZ master key, as text, to its label. A blank key or a key not found gives "".
     */
    private fun getGtzLabel(key:String):String{

        if(key.isBlank()) return ""

        var _key = ""
        for(item in searchMstResult.gtz){
            if(item.value == key){
                _key = item.label
                break
            }
        }
        return _key
    }

    /**
     * The reverse of getGtzLabel: it maps a label to its numeric key. A blank or unknown label
     * gives 0, which the rest of the screen treats as unset. A non-numeric master value makes
     * toInt throw.
     */
    private fun getGtzKey(label:String):Int{

        if(label.isBlank()) return 0

        var _key = 0
        for(item in searchMstResult.gtz){
            if(item.label == label){
                _key = item.value.toInt()
                break
            }
        }

        return _key
    }

    /**
     * 文字列に下線を付ける
     */
    private fun setUnderLineText(str:String):SpannableString {
        val content = SpannableString(str)
        // The span covers the whole string, from 0 to its length.
        content.setSpan(UnderlineSpan(), 0, str.length, 0)
        return content
    }

    private fun netError(){
        val intent = Intent(this, ErrorActivity::class.java)
        // With CLEAR_TOP, if ErrorActivity is already in the task, the activities above it are
        // closed instead of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

}
