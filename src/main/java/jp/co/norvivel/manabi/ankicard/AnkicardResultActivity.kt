/*
 * Shows the outcome of a flash-card round: it reads the per-card answer codes kept in
 * appContext(), fills a grid with them, and turns the share of correct answers into a percentage
 * label, a progress-bar width and a result GIF. It also sets whether the review button is enabled.
 * initView runs before initListener, and both use views from the layout set in onCreate. The close
 * button returns to one of two top screens. The review button opens AnkicardExplainActivity with
 * the checkbox state, and the checkbox listener applies the button's enabled rule again from the
 * same answer list.
 */
package jp.co.norvivel.manabi.ankicard

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders

import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.appStorage

import pl.droidsonroids.gif.GifImageView

class AnkicardResultActivity : ManabiBaseActivity() {

    /**
     * Built in initView from the answer list and null until onCreate has run.
     */
    var gridViewAdapter: AnkiCardGridViewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ankicard_result)

        initView()
        initListener()
    }

    private fun initView(){

        findViewById<LinearLayout>(R.id.ll_content_group).clipToOutline = true

        // A null answer list is treated as empty, so every count below is zero and there are no
        // review answers.
        val currentCardItemAnswerList = appContext().cardItemAnswerList
        val cardItemAnswerList: List<String>
        if(currentCardItemAnswerList == null){
            cardItemAnswerList = ArrayList<String>()
        } else {
            cardItemAnswerList = currentCardItemAnswerList
        }

        //科目名
        findViewById<TextView>(R.id.tv_kamoku_title).text =
            appContext().ankicardList.list_title

        //回答用グリッドビュー
        gridViewAdapter = AnkiCardGridViewAdapter(this@AnkicardResultActivity, cardItemAnswerList, null)
        findViewById<GridView>(R.id.gv_result_list).adapter = gridViewAdapter
        // Each row of the grid holds as many cells as the current card list has cards.
        findViewById<GridView>(R.id.gv_result_list).numColumns =
            appContext().ankicardList.list.size

        //回答状況
        var correctCount = 0
        var finishCount = 0
        // Code "1" counts as correct and finished, and "2" as finished only; any other code counts
        // as neither. For example, ["1","2","1","1","0"] gives correctCount 3 and finishCount 4.
        cardItemAnswerList.forEach(){
            if(it == "1") {
                correctCount++
                finishCount++
            }else if(it == "2"){
                finishCount++
            }
        }
        // In the example the ratio is 3/4 = 0.75, and floored it gives a 75% label. With no
        // finished answers this is 0.0/0.0, which is NaN, and NaN.toInt() gives 0, so the label
        // shows 0%.
        val parcent = (correctCount.toDouble()/finishCount.toDouble())
        val parcentInt = Math.floor(parcent*100).toInt()
        findViewById<TextView>(R.id.tv_reulst_rate).text = parcentInt.toString() + "%"


        //回答状況progressbar
        val progressBarWidth = findViewById<FrameLayout>(R.id.tv_result_progressbar_group).layoutParams.width
        // The fill width is the group's layout width times the ratio, minus 8, and never below 0.
        // For example, a 300 px group at 0.75 gives 225 - 8 = 217.
        findViewById<FrameLayout>(R.id.fl_progressbar).layoutParams.width =
            ((progressBarWidth * parcent).toInt()- 8).coerceAtLeast(0)
        findViewById<FrameLayout>(R.id.fl_progressbar).background = getDrawable(R.drawable.ankicard_result_progressbar_corner_shape)

        //結果画像
        var imageName = ""
        // Higher percentages pick lower-numbered files: 75 falls in 61..80 and selects
        // score3_sp.gif, and only exactly 100 selects score1_sp.gif.
        when(parcentInt){
            in 0..20 -> {
                imageName = "score6_sp.gif"
            }
            in 21..40 -> {
                imageName = "score5_sp.gif"
            }
            in 41..60 -> {
                imageName = "score4_sp.gif"
            }
            in 61..80 -> {
                imageName = "score3_sp.gif"
            }
            in 81..99 ->{
                imageName = "score2_sp.gif"
            }
            100 -> {
                imageName = "score1_sp.gif"
            }
        }


        var webviewUrl: String = ""
        val env = appStorage().webEnv
        // A blank webEnv selects the first image host, and any other value selects the test host.
        if (env.isBlank()) {
            webviewUrl = "https://learning.example/ext/card/kekka/img/"
        } else {
            webviewUrl = "https://learning-test.example/ext/card/kekka/img/"
        }
        // The chosen file name is appended to the base path, and the request carries REFERER as
        // its Referer header.
        var glideUrl = GlideUrl(webviewUrl + imageName, LazyHeaders.Builder()
            .addHeader("Referer", REFERER)
            .build())

        // Glide.with(this) ties the GIF load to this activity's lifecycle.
        Glide
            .with(this)
            .load(glideUrl)
            .into(findViewById<GifImageView>(R.id.iv_result_gif))

        //おさらいボタン
        val aryList=cardItemAnswerList.filter {
            // Code "2" marks answers that were finished but not correct.
            it == "2"
        }
        //次回おさらいボタン非表示設定
        if(aryList.isEmpty() && findViewById<CheckBox>(R.id.ck_result_explain).isChecked){
            findViewById<FrameLayout>(R.id.fl_btn_group).isEnabled =false
            findViewById<RelativeLayout>(R.id.rl_btn_cotent_group).backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGrayColor)
        }else{
            findViewById<FrameLayout>(R.id.fl_btn_group).isEnabled =true
            findViewById<RelativeLayout>(R.id.rl_btn_cotent_group).backgroundTintList = ContextCompat.getColorStateList(this, R.color.whiteColor)
        }

    }

    private fun initListener(){
        //close
        findViewById<RelativeLayout>(R.id.rl_close).setOnClickListener {
            val pageInfo = appContext().ankiCardPageInfo
            if (pageInfo?.expandListGroupPos == null) {
                finish()
            }
            // A blank or missing bunya goes back to AnkicardTopActivity, and any other value goes
            // to AnkicardWebkkTopActivity. SINGLE_TOP reuses the target if it is already on top of
            // the task, and this screen then finishes.
            if(pageInfo?.bunya.isNullOrBlank()) {
                //topへ戻る
                val intent = Intent(this@AnkicardResultActivity, AnkicardTopActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                this@AnkicardResultActivity.startActivity(intent)
            }else{
                //web上教科網のtopへ戻る
                val intent = Intent(this@AnkicardResultActivity, AnkicardWebkkTopActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                this@AnkicardResultActivity.startActivity(intent)
            }
            finish()
        }

        //トレーニングへ ボタン
        findViewById<FrameLayout>(R.id.fl_btn_group).setOnClickListener {
            // The explain screen receives ankiErrChkFlg set to the checkbox state.
            val intent = Intent(this@AnkicardResultActivity, AnkicardExplainActivity::class.java)
            findViewById<CheckBox>(R.id.ck_result_explain).isChecked
            if(findViewById<CheckBox>(R.id.ck_result_explain).isChecked) {
                intent.putExtra("ankiErrChkFlg", true)
            }else{
                intent.putExtra("ankiErrChkFlg", false)
            }
            this@AnkicardResultActivity.startActivity(intent)
        }

        //解説を見ない CheckBox
        findViewById<CheckBox>(R.id.ck_result_explain).setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
            val cardItemAnswerList = appContext().cardItemAnswerList ?: ArrayList<String>()
            val aryList=cardItemAnswerList.filter {
                it == "2"
            }

            //おさらいボタン表示状態の初期化
            findViewById<FrameLayout>(R.id.fl_btn_group).isEnabled =true
            findViewById<RelativeLayout>(R.id.rl_btn_cotent_group).backgroundTintList = ContextCompat.getColorStateList(this, R.color.whiteColor)

            // Only a checked box with no "2" answers disables the button again. The reset just
            // above makes unchecking undo an earlier disable.
            if(isChecked && aryList.isEmpty()){
                //次回おさらいボタン非表示設定
                findViewById<FrameLayout>(R.id.fl_btn_group).isEnabled =false
                findViewById<RelativeLayout>(R.id.rl_btn_cotent_group).backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGrayColor)
            }

        })

    }
}
