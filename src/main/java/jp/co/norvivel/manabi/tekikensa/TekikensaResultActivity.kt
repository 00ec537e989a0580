/*
 * Shows a user's result screen: a result type with title, picture, comment text and date, a
 * five-axis radar chart of category scores, and job and study lists that can expand past their
 * first three rows. onCreate configures the chart and starts a download of result definitions. Its
 * callback parses them with Moshi and then gets the user's own result, either from data held in
 * appContext or from a second request. Only after both are in place do initView and then
 * initListener run. Any failed request, parse or cast opens ErrorActivity instead.
 */
package jp.co.norvivel.manabi.tekikensa

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.orzangleli.radar.XRadarView
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.home.ErrorActivity
import jp.co.norvivel.manabi.home.HomeBottomBaseActivity
import jp.co.norvivel.manabi.monshin.MonshinShinroActivity
import jp.co.norvivel.manabi.tekikensa.model.TekikensaRequestResult
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResult
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultItem
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultJob
import jp.co.norvivel.manabi.tekikensa.model.TekikensaResultStudy

/**
 * State is filled by the two request callbacks and read by the init methods, so those methods are
 * only called after the callbacks have set resultInfoList and tekikensaResultData.
 */
class TekikensaResultActivity : ManabiBaseActivity() {
    /**
     * All result definitions from the downloaded JSON; initResult picks the entry whose resultId
     * matches the user's.
     */
    private var resultInfoList: MutableList<TekikensaResultItem> = mutableListOf()
    /**
     * The matched definition; it keeps this default instance when no entry matches, and the job
     * and study lists are read from it.
     */
    private var analysisResultInfo:TekikensaResultItem = TekikensaResultItem()
    /**
     * The user's result: resultId selects the definition, implementationDate fills the date line
     * and details feed the radar chart.
     */
    private var tekikensaResultData: TekikensaRequestResult = TekikensaRequestResult()
    /**
     * Label i names the axis for categoryIdList[i], so both arrays must stay in the same order and
     * length.
     */
    private val radarChartLabels = arrayOf<CharSequence>("    研究性", " 社会性", " 現実性", " 芸術性", " 社交性")
    /**
     * Category ids in radar axis order; initRadarChartData looks each one up in the result
     * details.
     */
    private val categoryIdList = listOf("a","b","c","d","e")
    /**
     * Index 0 is the collapsed (down) icon and index 1 the expanded (up) icon for the "more"
     * toggles.
     */
    private val showIconList = arrayListOf(
        R.drawable.ic_baseline_keyboard_arrow_down_24,
        R.drawable.ic_baseline_keyboard_arrow_up_24
        )
    private var xRadarView: XRadarView? = null
    /**
     * Expanded state of the extra job rows, flipped on each toggle tap and reset to false by
     * initRecycleListShowGroup.
     */
    private var jobAllListShow:Boolean = false
    private var studyAllListShow:Boolean = false
    private var jobAdapter: TikikensaRecycleListAdapter? = null
    private var studyAdapter: TikikensaRecycleListAdapter? = null
    private var jobAllAdapter: TikikensaRecycleListAdapter? = null
    private var studyAllAdapter: TikikensaRecycleListAdapter? = null
    /**
     * When true, the user's result is taken from appContext and the second request is skipped.
     */
    private var noSaveFlg:Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tekikensa_result)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Read before the download starts, because the download callback branches on it.
        noSaveFlg = intent.getBooleanExtra("noSaveFlg",false)
        // Only the chart's look is set here; its values come later from initRadarChartData once
        // the result has arrived.
        initRadarChartView()
        downloadResultJson()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up goes to the home screen, with CLEAR_TOP removing activities above an existing
        // instance of it.
        val intent = Intent(this, HomeBottomBaseActivity::class.java);
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        return true
    }

    override fun onBackPressed() {
        // Back opens the question screen with CLEAR_TOP rather than returning to whatever was
        // below this one.
        val intent = Intent(this, TekikensaQuestionActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    /**
     * Must run after tekikensaResultData and resultInfoList are set; initResult has to come before
     * initRecycleAdapter because it assigns analysisResultInfo, which the lists read.
     */
    fun initView(){
        // Each link label keeps its layout text and only gains an underline.
        findViewById<TextView>(R.id.tv_type_detail_link).text = setUnderLineText(
            findViewById<TextView>(R.id.tv_type_detail_link).text.toString())
        findViewById<TextView>(R.id.tv_type_job_link).text = setUnderLineText(
            findViewById<TextView>(R.id.tv_type_job_link).text.toString())
        findViewById<TextView>(R.id.tv_type_gakumon_link).text = setUnderLineText(
            findViewById<TextView>(R.id.tv_type_gakumon_link).text.toString())

        initResult()
        initRecycleAdapter()
        initRadarChartData()
    }

    private fun initRadarChartView(){
        //レーダーチャート作成
        xRadarView = findViewById(R.id.radarView) as XRadarView
        // A single semi-transparent fill colour (alpha 0x99) is used for the polygon.
        xRadarView!!.colors = arrayOf(Color.parseColor("#99ffe5cf")).toIntArray()  //多角形の背景色を設定
        xRadarView!!.circle = true //true：五角形ではなく、丸くする
        xRadarView!!.titles = radarChartLabels
    }

    /**
     * Turns each category's value into a fraction of 5 in axis order; e.g. value 3 gives 0.6, and
     * a category with no detail gives 0. If several details share an id, only the first is used.
     */
    private fun initRadarChartData(){
        val chartData = mutableListOf<Double>()
        val resData = tekikensaResultData.data.details
        for(i in 0 until categoryIdList.size){
            var targetCategoryId = categoryIdList[i]
            val curData = resData.filter { it.categoryId == targetCategoryId }
            if(curData.isNotEmpty()){
                chartData.add(curData[0].value/5.toDouble())
            }else{
                chartData.add(0.toDouble())
            }
        }
        // One entry per category, so the array length always equals the number of titles.
        xRadarView!!.percents = chartData.toDoubleArray()
    }

    /**
     * Attached only after data is shown, since the toggles read analysisResultInfo and the lists
     * built by initRecycleAdapter.
     */
    private fun initListener(){
        findViewById<TextView>(R.id.tv_type_detail_link).setOnClickListener {
            // Scroll targets are fixed pixel offsets within the result ScrollView.
            findViewById<ScrollView>(R.id.sv_result_group)
                .scrollTo(0, 350)
        }
        findViewById<TextView>(R.id.tv_type_job_link).setOnClickListener {
            // Both expanded lists are collapsed first, so the fixed offset applies to the layout
            // without the extra rows.
            initRecycleListShowGroup()
            findViewById<ScrollView>(R.id.sv_result_group)
                .scrollTo(0, 2000)
        }
        findViewById<TextView>(R.id.tv_type_gakumon_link).setOnClickListener {
            initRecycleListShowGroup()
            findViewById<ScrollView>(R.id.sv_result_group)
                .scrollTo(0, 2600)
        }

        findViewById<TextView>(R.id.tv_graph_start).setOnClickListener{
            showGraphDialog()
        }

        findViewById<RelativeLayout>(R.id.rl_job_list_show_group).setOnClickListener{
            // Each tap flips the state; the branch below builds or tears down the extra rows to
            // match.
            jobAllListShow = !jobAllListShow
            if(jobAllListShow){
                findViewById<RelativeLayout>(R.id.rl_job_all_group).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_job_list_show).setBackgroundResource(showIconList[1])
                findViewById<TextView>(R.id.tv_job_list_show).text = "閉じる"

                // Rebuilt from analysisResultInfo on every expand; only items from index 3 on are
                // added, the ones the main list leaves out. E.g. 5 jobs gives the items at indexes
                // 3 and 4.
                var jobTotList = mutableListOf<TekikensaResultJob>()
                if(analysisResultInfo.job != null && analysisResultInfo.job!!.isNotEmpty()){
                    jobTotList.addAll(analysisResultInfo.job!!)
                }
                var jobAllList = mutableListOf<TekikensaResultJob>()
                if(jobTotList.size > 3)
                    jobAllList.addAll(jobTotList.subList(3 , jobTotList.size))

                var jobListManager = LinearLayoutManager(this)
                jobListManager.orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.rv_job_recycle_list_all).layoutManager = jobListManager
                // A fresh adapter per expand; collapsing drops it by setting the adapter to null.
                jobAllAdapter = TikikensaRecycleListAdapter(jobAllList,null,this)
                findViewById<RecyclerView>(R.id.rv_job_recycle_list_all).adapter = jobAllAdapter
            }else{
                findViewById<RelativeLayout>(R.id.rl_job_all_group).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_job_list_show).setBackgroundResource(showIconList[0])
                findViewById<TextView>(R.id.tv_job_list_show).text = "もっと見る"
                jobAllAdapter = null
                findViewById<RecyclerView>(R.id.rv_job_recycle_list_all).adapter = jobAllAdapter
            }
        }

        findViewById<RelativeLayout>(R.id.rl_study_list_show_group).setOnClickListener{
            studyAllListShow = !studyAllListShow
            if(studyAllListShow){
                findViewById<RelativeLayout>(R.id.rl_study_all_group).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_study_list_show).setBackgroundResource(showIconList[1])
                findViewById<TextView>(R.id.tv_study_list_show).text = "閉じる"

                // Same as the job list: items past the first three go into the expanded list.
                var strudyTotList = mutableListOf<TekikensaResultStudy>()
                if(analysisResultInfo.study != null && analysisResultInfo.study!!.isNotEmpty()){
                    strudyTotList.addAll(analysisResultInfo.study!!)
                }
                var studyAllList = mutableListOf<TekikensaResultStudy>()
                if(strudyTotList.size > 3)
                    studyAllList.addAll(strudyTotList.subList(3 , strudyTotList.size))

                var studyListManager = LinearLayoutManager(this)
                studyListManager.orientation = LinearLayoutManager.VERTICAL
                findViewById<RecyclerView>(R.id.rv_study_recycle_list_all).layoutManager = studyListManager
                studyAllAdapter = TikikensaRecycleListAdapter(null,studyAllList,this)
                findViewById<RecyclerView>(R.id.rv_study_recycle_list_all).adapter = studyAllAdapter
            }else{
                findViewById<RelativeLayout>(R.id.rl_study_all_group).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_study_list_show).setBackgroundResource(showIconList[0])
                findViewById<TextView>(R.id.tv_study_list_show).text = "もっと見る"
                studyAllAdapter = null
                findViewById<RecyclerView>(R.id.rv_study_recycle_list_all).adapter = studyAllAdapter
            }
        }

        //再診断ボタンリスナー
        findViewById<RelativeLayout>(R.id.rl_type_restart_group).setOnClickListener{
            // Retake opens the question screen, clearing activities above an existing instance of
            // it.
            val intent = Intent(this, TekikensaQuestionActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.rl_monshin_button_group).setOnClickListener{
            // The analytics event is sent before the next screen opens.
            GA.event("member_restart_interview_click")
            val intent = Intent(this, MonshinShinroActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * Handles the definitions download; on success it either finishes setup directly or starts the
     * second request.
     */
    private val respTekikensaResultJson = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if(base.success){
                // The cast relies on this callback being registered only with
                // TekikensaDownloadResultJson.
                val resp = base as TekikensaDownloadResultJson
                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()
                val adapter = moshi.adapter(TekikensaResult::class.java)
                try{
                    var tekikensaResult = TekikensaResult()
                    // A null parse result throws at !!, which the catch below turns into netError.
                    tekikensaResult = adapter.fromJson(resp.resp)!!

                    //配列が空又は、エラーの場合　netError()
                    if(tekikensaResult?.tekikensa?.info == null || tekikensaResult?.tekikensa?.info!!.isEmpty()){
                        netError()
                        return
                    }
                    // Replaces any previous definitions instead of appending to them.
                    resultInfoList = mutableListOf()
                    resultInfoList.addAll(tekikensaResult.tekikensa.info)

                    if(noSaveFlg == true){
                        tekikensaResultData = TekikensaRequestResult()
                        // Only the data part of the saved result is copied into a new
                        // TekikensaRequestResult.
                        tekikensaResultData.data = appContext().tekikensaSaveData.data
                        initView()
                        initListener()
                    }else{
                        getTekikensaResultData()
                    }
                }catch (e:Exception){
                    netError()
                    return
                }
            }else{
                netError()
                return
            }
        }
    }

    /**
     * Handles the user's result request; runs only when noSaveFlg is false.
     */
    private val respTekikensaResultData = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if(base.success){
                val resp = base as GetTekikensaInfo
                try {
                    tekikensaResultData = TekikensaRequestResult()
                    // A null tekikensaResult throws at !!, so the screen goes to netError instead
                    // of showing empty data.
                    tekikensaResultData = resp.tekikensaResult!!
                    initView()
                    initListener()
                }catch (e:Exception){
                    netError()
                    return
                }
            }else{
                netError()
                return
            }
        }
    }

    /**
     * Picks the definition whose resultId equals the user's; if several match, the first is used.
     */
    private fun initResult(){
        var userTypeCode = tekikensaResultData.data.resultId
        var resultTypeList:MutableList<TekikensaResultItem> = mutableListOf()

        for(item in resultInfoList){
            if(item.resultId == userTypeCode){
                resultTypeList.add(item)
            }
        }

        // A null or blank date falls back to today, formatted as yyyy/MM/dd in the Japanese
        // locale.
        var date = tekikensaResultData.data.implementationDate ?: ""
        if(date.isBlank()){
            val nowDate = Calendar.getInstance()
            nowDate.timeInMillis = System.currentTimeMillis()
            val printDate = SimpleDateFormat("yyyy/MM/dd", Locale.JAPAN)
            date = printDate.format(nowDate.time)
        }
        findViewById<TextView>(R.id.tv_tekikensa_execute_date).text = "実施日:" + date

        // With no match, title, picture and comment keep their layout values and
        // analysisResultInfo stays default.
        if(resultTypeList.isNotEmpty()){
            analysisResultInfo = resultTypeList[0]
            findViewById<TextView>(R.id.tv_type_title).text = analysisResultInfo.resultName
            // The picture URL is loaded with an empty header set.
            val glideUrl = GlideUrl(analysisResultInfo.resultPictUrl.toString(),
                LazyHeaders.Builder()
                    .build())
            Glide.with(this).load(glideUrl).into(findViewById<ImageView>(R.id.iv_result))
            findViewById<TextView>(R.id.tv_type_detail_text).text = analysisResultInfo.commentStudent
        }
    }

    /**
     * Splits each list into the first three rows shown now and a toggle for the rest; e.g. 5 jobs
     * show 3 rows with the toggle visible, while 3 or fewer hide the toggle. An empty list hides
     * its whole group.
     */
    private fun initRecycleAdapter(){
        var jobList = mutableListOf<TekikensaResultJob>()
        var studyList = mutableListOf<TekikensaResultStudy>()
        if(analysisResultInfo.job != null && analysisResultInfo.job!!.isNotEmpty()){
            jobList.addAll(analysisResultInfo.job!!)
        }
        if(analysisResultInfo.study != null && analysisResultInfo.study!!.isNotEmpty()){
            studyList.addAll(analysisResultInfo.study!!)
        }

        if(jobList.isNotEmpty()){
            findViewById<LinearLayout>(R.id.ll_job_group).visibility = View.VISIBLE

            var jobCurList = mutableListOf<TekikensaResultJob>()
            var jobAllList = mutableListOf<TekikensaResultJob>()
            var jobListManager = LinearLayoutManager(this)
            jobListManager.orientation = LinearLayoutManager.VERTICAL
            if(jobList.size > 3){
                jobCurList.addAll(jobList.subList(0 , 3))
                jobAllList.addAll(jobList.subList(3, jobList.size))
                findViewById<LinearLayout>(R.id.ll_job_list_show_group).visibility = View.VISIBLE
                // The extra rows start collapsed, which matches jobAllListShow being false at this
                // point.
                findViewById<RelativeLayout>(R.id.rl_job_all_group).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.ll_job_list_show_group).visibility = View.GONE
                jobCurList.addAll(jobList)
            }
            findViewById<RecyclerView>(R.id.rv_job_recycle_list).layoutManager = jobListManager
            jobAdapter = TikikensaRecycleListAdapter(jobCurList,null,this)
            findViewById<RecyclerView>(R.id.rv_job_recycle_list).adapter = jobAdapter
        }else{
            findViewById<LinearLayout>(R.id.ll_job_group).visibility = View.GONE
        }

        if(studyList.isNotEmpty()){
            findViewById<LinearLayout>(R.id.ll_study_group).visibility = View.VISIBLE
            var studyCurList = mutableListOf<TekikensaResultStudy>()
            var studyAllList = mutableListOf<TekikensaResultStudy>()
            var studyListManager = LinearLayoutManager(this)
            studyListManager.orientation = LinearLayoutManager.VERTICAL
            if(studyList.size > 3){
                studyCurList.addAll(studyList.subList(0 , 3))
                studyAllList.addAll(studyList.subList(3, studyList.size))
                findViewById<LinearLayout>(R.id.ll_study_list_show_group).visibility = View.VISIBLE
                // The extra study rows start collapsed, matching studyAllListShow being false.
                findViewById<RelativeLayout>(R.id.rl_study_all_group).visibility = View.GONE
            }else{
                findViewById<LinearLayout>(R.id.ll_study_list_show_group).visibility = View.GONE
                studyCurList.addAll(studyList)
            }
            findViewById<RecyclerView>(R.id.rv_study_recycle_list).layoutManager = studyListManager
            studyAdapter = TikikensaRecycleListAdapter(null , studyCurList,this)
            findViewById<RecyclerView>(R.id.rv_study_recycle_list).adapter = studyAdapter
        }else{
            findViewById<LinearLayout>(R.id.ll_study_group).visibility = View.GONE
        }
    }

    /**
     * Puts both expandable lists back in their collapsed state: flag false, group gone, down arrow
     * and "もっと見る" label shown, adapter cleared.
     */
    private fun initRecycleListShowGroup(){
        jobAllListShow = false
        findViewById<RelativeLayout>(R.id.rl_job_all_group).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_job_list_show).setBackgroundResource(showIconList[0])
        findViewById<TextView>(R.id.tv_job_list_show).text = "もっと見る"
        jobAllAdapter = null
        findViewById<RecyclerView>(R.id.rv_job_recycle_list_all).adapter = jobAllAdapter

        studyAllListShow = false
        findViewById<RelativeLayout>(R.id.rl_study_all_group).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_study_list_show).setBackgroundResource(showIconList[0])
        findViewById<TextView>(R.id.tv_study_list_show).text = "もっと見る"
        studyAllAdapter = null
        findViewById<RecyclerView>(R.id.rv_study_recycle_list_all).adapter = studyAllAdapter
    }

    /**
     * First step of the loading chain; the result arrives in respTekikensaResultJson.
     */
    private fun downloadResultJson(){
        val req = TekikensaDownloadResultJson(respTekikensaResultJson , this)
        req.execute()
    }

    /**
     * Second step, reached only when noSaveFlg is false; the result arrives in
     * respTekikensaResultData.
     */
    private fun getTekikensaResultData(){
        val req = GetTekikensaInfo(respTekikensaResultData , this)
        req.execute()
    }

    private fun showGraphDialog(){
        // The dialog uses the AppTheme_Dialog style and is created fresh on each tap.
        TekikensaGraphDialog(this, R.style.AppTheme_Dialog).show()
    }

    /**
     * Underlines the whole string; an empty string gets a zero-length span.
     */
    private fun setUnderLineText(text:String):SpannableString{
        var tmpText = SpannableString(text)
        tmpText.setSpan(UnderlineSpan(),0,text.length,0)
        return tmpText
    }

    private fun netError(){
        // Every failure path ends here; CLEAR_TOP and NEW_TASK start the error screen, removing
        // activities above an existing instance of it.
        val intent = Intent(this, ErrorActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
