/*
 * Lets the user narrow a university search to a deviation-value range or a GTZ range, and shows
 * how many universities match. onCreate loads the shared master data and search conditions into a
 * local copy. getDaigakuQueryResult then sends a count request, and its callback feeds initView,
 * which shows the count and locks one of the two range kinds. Each confirmed wheel-picker choice
 * re-runs getDaigakuQueryResult, which keeps the selection indexes, the local query params and the
 * screen text in step. The chosen ranges reach the app-wide query params only through
 * setQueryParams, just before the screen closes or opens the result list.
 */
package jp.co.norvivel.manabi.daigaku

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.aigestudio.wheelpicker.WheelPicker
import com.orhanobut.logger.Logger
import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.ManabiBaseActivity
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appContext
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstResult
import jp.co.norvivel.manabi.daigaku.model.DaigakuMstSubItem
import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult

class DaigakuSearchGtzActivity : ManabiBaseActivity() {

    /**
     * Match count shown on screen. It is seeded from the app context, replaced by each search
     * result in initView and written back by setQueryParams.
     */
    var daigakuCount = 0
    /**
     * Stays 0 until initView has finished once, so initView attaches the click listeners only on
     * the first result it shows.
     */
    var pageFlg = 0

    //　偏差値下限始める位置
    var selectedDeviationMin: Int = 0
    //　偏差値上限始める位置
    var selectedDeviationMax: Int = 0
    //　ＧＴＺ下限始める位置
    var selectedGtzMin: Int = 0
    //　ＧＴＺ上限始める位置
    var selectedGtzMax: Int = 0

    //　偏差値下限リスト
    var deviationMinList: MutableList<String> = arrayListOf()
    //　偏差値上限リスト
    var deviationMaxList: MutableList<String> = arrayListOf()

    // ＧＴＺコードマスタ
    var gtzMstList: MutableList<DaigakuMstSubItem> = arrayListOf()
    //　ＧＴＺ下限リスト
    var gtzMinList: MutableList<String> = arrayListOf()
    //　ＧＴＺ上限リスト
    var gtzMaxList: MutableList<String> = arrayListOf()

    /**
     * Master data from the app context; only its gtz list is used here, copied into gtzMstList.
     */
    var daigakuMst = DaigakuMstResult()
    /**
     * Working copy of the search conditions; getDaigakuQueryResult overwrites its four range
     * fields and its count before each request.
     */
    var queryParams = DaigakuQueryParams()
    /**
     * Latest successful count response; initView reads its count.
     */
    var searchResult = SearchResult()

    /**
     * The progress overlay stays visible until initView or netError hides it. initContext must run
     * first, because getDaigakuQueryResult reads the lists and selection indexes that initContext
     * builds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_daigaku_search_gtz)
        findViewById<FrameLayout>(R.id.fl_daigaku_gtz_progressbar).setVisibility(View.VISIBLE)
        initContext()
        getDaigakuQueryResult()
    }

    // コンテキストの情報を初期化
    private fun initContext() {
        daigakuMst = appContext().daigakuMstData
        // Because this is a clone, range edits made on this screen stay local; setQueryParams is
        // the only place here that writes them back to appContext().
        queryParams = appContext().queryParams.clone()
        daigakuCount = appContext().daigakuQueryCount
        gtzMstList.addAll(daigakuMst.gtz)
        pageFlg = 0

        // 偏差値リストを生成
        val deviationList = arrayListOf<String>()
        // Builds 44 entries from 81 down to 38, so index 1 holds the highest value and a larger
        // index means a lower deviation.
        for (value in 81 downTo 38) {
            deviationList.add(value.toString())
        }
        // Index 0 of every picker list is the unspecified label (listLabel[0] for lower bounds,
        // listLabel[1] for upper bounds), so a selection index of 0 means no bound and real values
        // start at index 1.
        deviationMinList.add(listLabel[0])
        deviationMaxList.add(listLabel[1])
        deviationMinList.addAll(deviationList)
        deviationMaxList.addAll(deviationList)

        // ＧＴＺリストを生成
        gtzMinList.add(listLabel[0])
        gtzMaxList.add(listLabel[1])
        // GTZ list index i maps to gtzMstList[i - 1]; setQueryParams and getDaigakuQueryResult
        // rely on this offset when they turn an index back into a code value.
        for (item in gtzMstList) {
            gtzMinList.add(item.label)
            gtzMaxList.add(item.label)
        }

        // 上限下限の初期値を設定する
        if (queryParams.hf.isNotBlank()) {
            // Saved bounds are restored by text lookup; for example hf "60" gives index 22,
            // because 81 sits at 1, 80 at 2, and so on down to 60 at 22.
            selectedDeviationMin = deviationMinList.indexOf(queryParams.hf)
        }
        if (queryParams.ht.isNotBlank()) {
            // The upper bound is also looked up in deviationMinList; both lists hold the same
            // numbers after index 0, so the index is valid for deviationMaxList too.
            selectedDeviationMax = deviationMinList.indexOf(queryParams.ht)
        }

        if (queryParams.gf.isNotBlank()) {
            // GTZ bounds are stored as master code values rather than labels, so they are matched
            // against gtzMstList and shifted by one to skip the label at index 0. An unmatched
            // code leaves the index at 0.
            for (i in 0 until gtzMstList.size) {
                if (queryParams.gf == gtzMstList[i].value) {
                    selectedGtzMin = i + 1
                    break
                }
            }
        }
        if (queryParams.gt.isNotBlank()) {
            for (i in 0 until gtzMstList.size) {
                if (queryParams.gt == gtzMstList[i].value) {
                    selectedGtzMax = i + 1
                    break
                }
            }
        }
    }

    // コンテキストの情報は画面上に反映する
    fun initView() {
        if (pageFlg == 0) {
            initListener()
        }

        // The count comes from the last successful response. A positive count shows the count and
        // enables the search button at full alpha; zero hides the count and dims the disabled
        // button to 0.6 alpha.
        daigakuCount = searchResult.count
        if (daigakuCount > 0) {
            findViewById<FrameLayout>(R.id.fl_count_group).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_result_count).setText(daigakuCount.toString())
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setEnabled(true)
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setAlpha(1.0f)
        } else {
            findViewById<FrameLayout>(R.id.fl_count_group).setVisibility(View.GONE)
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setEnabled(false)
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setAlpha(0.6f)
        }

        // Deviation and GTZ ranges exclude each other. updatePickerView(true) clears the GTZ
        // indexes to 0, so when both kinds were set the GTZ block below is skipped and the
        // deviation range wins.
        if ((selectedDeviationMin != 0) || (selectedDeviationMax != 0)) {
            updatePickerView(true)
            findViewById<TextView>(R.id.tv_deviation_min).setText(deviationMinList[selectedDeviationMin])
            findViewById<TextView>(R.id.tv_deviation_max).setText(deviationMaxList[selectedDeviationMax])
        }

        // Reached with non-zero indexes only when no deviation bound is set; this branch locks and
        // clears the deviation pickers instead.
        if ((selectedGtzMin != 0) || (selectedGtzMax != 0)) {
            updatePickerView(false)
            findViewById<TextView>(R.id.tv_gtz_min).setText(gtzMinList[selectedGtzMin])
            findViewById<TextView>(R.id.tv_gtz_max).setText(gtzMaxList[selectedGtzMax])
        }

        pageFlg = 1
        findViewById<FrameLayout>(R.id.fl_daigaku_gtz_progressbar).setVisibility(View.GONE)
    }

    /**
     * Back closes the screen without saving. The add-condition text and the search button both
     * copy the selection into the app context first, but only the button opens the result list.
     * Each range field opens the wheel picker with its fixed code from 1 to 4.
     */
    fun initListener() {
        findViewById<ImageView>(R.id.iv_detail_return).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_condition_add).setOnClickListener {
            setQueryParams()
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setOnClickListener {
            setQueryParams()
            val intent = Intent(this, DaigakuSearchResultActivity::class.java)
            startActivity(intent)
        }
        findViewById<FrameLayout>(R.id.fl_deviation_min_group).setOnClickListener {
            showWheelPicker(1)
        }
        findViewById<FrameLayout>(R.id.fl_deviation_max_group).setOnClickListener {
            showWheelPicker(2)
        }
        findViewById<FrameLayout>(R.id.fl_gtz_min_group).setOnClickListener {
            showWheelPicker(3)
        }
        findViewById<FrameLayout>(R.id.fl_gtz_max_group).setOnClickListener {
            showWheelPicker(4)
        }
    }

    /**
     * Converts indexes back to stored values: index 0 becomes an empty string, a deviation index
     * becomes its list text, and a GTZ index becomes the master code at index - 1.
     */
    private fun setQueryParams() {
        appContext().daigakuQueryCount = daigakuCount
        if (selectedDeviationMin == 0) {
            appContext().queryParams.hf = ""
        } else {
            appContext().queryParams.hf = deviationMinList[selectedDeviationMin]
        }
        if (selectedDeviationMax == 0) {
            appContext().queryParams.ht = ""
        } else {
            appContext().queryParams.ht = deviationMaxList[selectedDeviationMax]
        }
        if (selectedGtzMin == 0) {
            appContext().queryParams.gf = ""
        } else {
            appContext().queryParams.gf = gtzMstList[selectedGtzMin - 1].value
        }
        if (selectedGtzMax == 0) {
            appContext().queryParams.gt = ""
        } else {
            appContext().queryParams.gt = gtzMstList[selectedGtzMax - 1].value
        }
    }

    /**
     * Normalises the selection and mirrors it into the local query params. Depending on
     * diffQueryParameters, it then either starts a count request or clears the count without
     * sending one.
     */
    private fun getDaigakuQueryResult() {
        // A freshly constructed DaigakuQueryParams, used only for the comparison below.
        val oldQueryParams = DaigakuQueryParams()
        // This local names the same object as the field, so the assignments below update the
        // activity's working copy.
        val queryParams = queryParams

        // ----------------------------------------------------------------
        // 項目より、クエリーの条件セット作成
        if (selectedDeviationMin != 0 && selectedDeviationMax != 0) {
            // The lists are descending, so a smaller index holds a higher value; the indexes are
            // swapped when the lower bound's value exceeds the upper bound's. Example: min index 5
            // (77) and max index 10 (72) become min index 10 (72) and max index 5 (77).
            if (selectedDeviationMin < selectedDeviationMax) {
                val tempValue = selectedDeviationMax
                selectedDeviationMax = selectedDeviationMin
                selectedDeviationMin = tempValue
                // 画面表示部分を更新
                findViewById<TextView>(R.id.tv_deviation_min).setText(deviationMinList[selectedDeviationMin])
                findViewById<TextView>(R.id.tv_deviation_max).setText(deviationMaxList[selectedDeviationMax])
            }
        }
        if (selectedGtzMin != 0 && selectedGtzMax != 0) {
            // GTZ indexes follow gtzMstList order and get the same swap, so afterwards the lower
            // bound's index is never below the upper bound's.
            if (selectedGtzMin < selectedGtzMax) {
                val tempValue = selectedGtzMax
                selectedGtzMax = selectedGtzMin
                selectedGtzMin = tempValue
                // 画面表示部分を更新
                findViewById<TextView>(R.id.tv_gtz_min).setText(gtzMinList[selectedGtzMin])
                findViewById<TextView>(R.id.tv_gtz_max).setText(gtzMaxList[selectedGtzMax])
            }
        }

        // 偏差値及びＧＴＺいずれ範囲は指定せずの場合、updatePickerViewを呼び出し、初期化する
        if (selectedDeviationMin == 0 && selectedDeviationMax == 0 && selectedGtzMin == 0 && selectedGtzMax == 0) {
            // With no bound of either kind, both picker groups are made clickable and opaque
            // again, which undoes the lock set by initView.
            updatePickerView(null)
        }

        // 偏差値の下限値
        if (selectedDeviationMin == 0) {
            queryParams.hf = ""
        } else {
            queryParams.hf = deviationMinList[selectedDeviationMin]
        }
        // 偏差値の上限値
        if (selectedDeviationMax == 0) {
            queryParams.ht = ""
        } else {
            // Reading from deviationMinList gives the same text here, because index 0 is already
            // handled and both lists hold the same numbers after it.
            queryParams.ht = deviationMinList[selectedDeviationMax]
        }

        // GTZの下限値
        if (selectedGtzMin == 0) {
            queryParams.gf = ""
        } else {
            queryParams.gf = gtzMstList[selectedGtzMin - 1].value
        }
        // GTZの上限値
        if (selectedGtzMax == 0) {
            queryParams.gt = ""
        } else {
            queryParams.gt = gtzMstList[selectedGtzMax - 1].value
        }

        // The button is enabled up front; the response's initView call or the else branch below
        // sets its final state.
        findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setEnabled(true)
        findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setAlpha(1.0f)

        // When diffQueryParameters returns false, a count request is sent and its response reaches
        // daigakuQueryResultInfo. Storing the request as latestQuery lets that callback drop
        // responses to earlier requests.
        if (!diffQueryParameters(queryParams, oldQueryParams)) {
            findViewById<FrameLayout>(R.id.fl_daigaku_gtz_progressbar).setVisibility(View.VISIBLE)
            queryParams.count = "1"
            DaigakuQuery(daigakuQueryResultInfo, this, queryParams).also { latestQuery = it }.execute()
        } else {
            // Clearing latestQuery makes any response still in flight be ignored. initView runs
            // first so that the listeners and picker locks are applied, and the lines after it
            // overwrite the count and button state it set from the previous result.
            latestQuery = null
            initView()
            daigakuCount = 0
            // 該当件数を０とする、この条件検索ボタンをクリック不可とする
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setEnabled(false)
            findViewById<RelativeLayout>(R.id.rl_gtz_button_group).setAlpha(0.6f)
            findViewById<FrameLayout>(R.id.fl_count_group).setVisibility(View.GONE)
        }
    }

    /**
     * The request whose response should be shown; null means no response is awaited.
     */
    private var latestQuery: DaigakuQuery? = null

    private val daigakuQueryResultInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            // Reference comparison: a response to any request other than the most recent one is
            // ignored, so a slow reply to an older query cannot overwrite newer results.
            if (base !== latestQuery) return
            // A transport failure and a status other than "success" are both passed to netError,
            // which ends with the activity closing.
            if (!base?.success!!) {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            this@DaigakuSearchGtzActivity.searchResult = base.searchResult!!
            if (this@DaigakuSearchGtzActivity.searchResult.status != "success") {
                Logger.e("get daigaku data failed")
                netError()
                return
            }
            // Only a current, successful response reaches initView, which also hides the progress
            // overlay.
            initView()
            return
        }
    }

    /**
     * pickerFlg selects the target: 1 is the deviation lower bound, 2 the deviation upper bound, 3
     * the GTZ lower bound and 4 the GTZ upper bound.
     */
    private fun showWheelPicker(pickerFlg: Int) {
        // アラートダイアログ生成
        val alertDialogBuilder = AlertDialog.Builder(this)
        // アラートダイアログのタイトル
        var title = ""
        // アラートダイアログのレイアウト設定
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.activity_pickup_dialog, null)
        val wheelPicker = dialogView.findViewById<WheelPicker>(R.id.wp_picker)
        when (pickerFlg) {
            1 -> {
                wheelPicker.data = deviationMinList
                title = "偏差値下限選択"
            }
            2 -> {
                wheelPicker.data = deviationMaxList
                title = "偏差値上限選択"
            }
            3 -> {
                wheelPicker.data = gtzMinList
                title = "GTZ下限選択"
            }
            4 -> {
                wheelPicker.data = gtzMaxList
                title = "GTZ上限選択"
            }
        }
        alertDialogBuilder.setTitle(title)

        // リセットするのため、pickerにおけるアイテムの選択数を保留する
        wheelPicker.setOnItemSelectedListener { picker, data, position ->
            when (pickerFlg) {
                // Each selection writes straight into the field, so the field already holds the
                // new position before OK is pressed; both cancel paths restore it from
                // selectedPos.
                1 -> {
                    selectedDeviationMin = position
                }
                2 -> {
                    selectedDeviationMax = position
                }
                3 -> {
                    selectedGtzMin = position
                }
                4 -> {
                    selectedGtzMax = position
                }
            }
        }
        wheelPicker.setOnWheelChangeListener(object : WheelPicker.OnWheelChangeListener {
            override fun onWheelScrolled(offset: Int) {

            }

            override fun onWheelSelected(position: Int) {

            }

            override fun onWheelScrollStateChanged(state: Int) {

            }
        })


        // OKボタンクリックしない場合の処理
        var selectedPos = 0
        // selectedPos is captured before the dialog opens; it is the value that the negative
        // button and the cancel listener put back.
        when (pickerFlg) {
            1 -> {
                selectedPos = selectedDeviationMin
            }
            2 -> {
                selectedPos = selectedDeviationMax
            }
            3 -> {
                selectedPos = selectedGtzMin
            }
            4 -> {
                selectedPos = selectedGtzMax
            }
        }

        alertDialogBuilder.setView(dialogView)
        // The real starting position is applied after show() below.
        wheelPicker.setSelectedItemPosition(1)
        // OK only refreshes the chosen field's text, because the selection listener already
        // updated the index. getDaigakuQueryResult then reorders the bounds, applies the mutual
        // lock and requests a new count.
        alertDialogBuilder.setPositiveButton("OK") { dialog, _ ->
            when (pickerFlg) {
                1 -> {
                    findViewById<TextView>(R.id.tv_deviation_min).setText(deviationMinList[selectedDeviationMin])
                }
                2 -> {
                    findViewById<TextView>(R.id.tv_deviation_max).setText(deviationMaxList[selectedDeviationMax])
                }
                3 -> {
                    findViewById<TextView>(R.id.tv_gtz_min).setText(gtzMinList[selectedGtzMin])
                }
                4 -> {
                    findViewById<TextView>(R.id.tv_gtz_max).setText(gtzMaxList[selectedGtzMax])
                }
            }
            getDaigakuQueryResult()
            dialog.dismiss()
        }
        // Restores the index captured in selectedPos together with its text; no new query is sent.
        alertDialogBuilder.setNegativeButton("キャンセル") { dialog, _ ->
            when (pickerFlg) {
                1 -> {
                    selectedDeviationMin = selectedPos
                    findViewById<TextView>(R.id.tv_deviation_min).setText(deviationMinList[selectedPos])
                }
                2 -> {
                    selectedDeviationMax = selectedPos
                    findViewById<TextView>(R.id.tv_deviation_max).setText(deviationMaxList[selectedPos])
                }
                3 -> {
                    selectedGtzMin = selectedPos
                    findViewById<TextView>(R.id.tv_gtz_min).setText(gtzMinList[selectedPos])
                }
                4 -> {
                    selectedGtzMax = selectedPos
                    findViewById<TextView>(R.id.tv_gtz_max).setText(gtzMaxList[selectedPos])
                }
            }
            dialog.dismiss()
        }
        // Dismissal by back or an outside touch restores only the index. The text needs no reset,
        // because only OK changes it.
        alertDialogBuilder.setOnCancelListener {
            when (pickerFlg) {
                1 -> selectedDeviationMin = selectedPos
                2 -> selectedDeviationMax = selectedPos
                3 -> selectedGtzMin = selectedPos
                4 -> selectedGtzMax = selectedPos
            }
        }
        // アラートダイアログ生成
        alertDialogBuilder.create().show()

        // Scrolls the wheel to the stored index once the dialog is showing; for example, a
        // deviation lower-bound index of 22 lands on 60.
        when (pickerFlg) {
            1 -> {
                wheelPicker.setSelectedItemPosition(selectedDeviationMin)
            }
            2 -> {
                wheelPicker.setSelectedItemPosition(selectedDeviationMax)
            }
            3 -> {
                wheelPicker.setSelectedItemPosition(selectedGtzMin)
            }
            4 -> {
                wheelPicker.setSelectedItemPosition(selectedGtzMax)
            }
        }
    }

    /**
     * null unlocks and clears both range kinds; true keeps deviation active and locks GTZ, and
     * false does the reverse. The locked kind is made unclickable, dimmed to 0.6 alpha, reset to
     * index 0 and relabelled with the unspecified text.
     */
    private fun updatePickerView(flg: Boolean?) {
        if (flg == null) {
            findViewById<FrameLayout>(R.id.fl_deviation_min_group).setClickable(true)
            findViewById<FrameLayout>(R.id.fl_deviation_max_group).setClickable(true)
            findViewById<FrameLayout>(R.id.fl_deviation_min_group).setAlpha(1.0f)
            findViewById<FrameLayout>(R.id.fl_deviation_max_group).setAlpha(1.0f)
            selectedDeviationMin = 0
            selectedDeviationMax = 0
            findViewById<TextView>(R.id.tv_deviation_min).setText(listLabel[0])
            findViewById<TextView>(R.id.tv_deviation_max).setText(listLabel[1])

            findViewById<FrameLayout>(R.id.fl_gtz_min_group).setClickable(true)
            findViewById<FrameLayout>(R.id.fl_gtz_max_group).setClickable(true)
            findViewById<FrameLayout>(R.id.fl_gtz_min_group).setAlpha(1.0f)
            findViewById<FrameLayout>(R.id.fl_gtz_max_group).setAlpha(1.0f)
            selectedGtzMin = 0
            selectedGtzMax = 0
            findViewById<TextView>(R.id.tv_gtz_min).setText(listLabel[0])
            findViewById<TextView>(R.id.tv_gtz_max).setText(listLabel[1])
        } else {
            if (flg) {
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).setClickable(flg)
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).setClickable(flg)
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).setClickable(!flg)
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).setClickable(!flg)
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).setAlpha(0.6f)
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).setAlpha(0.6f)
                selectedGtzMin = 0
                selectedGtzMax = 0
                findViewById<TextView>(R.id.tv_gtz_min).setText(listLabel[0])
                findViewById<TextView>(R.id.tv_gtz_max).setText(listLabel[1])
            } else {
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).setClickable(flg)
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).setClickable(flg)
                findViewById<FrameLayout>(R.id.fl_gtz_min_group).setClickable(!flg)
                findViewById<FrameLayout>(R.id.fl_gtz_max_group).setClickable(!flg)
                findViewById<FrameLayout>(R.id.fl_deviation_min_group).setAlpha(0.6f)
                findViewById<FrameLayout>(R.id.fl_deviation_max_group).setAlpha(0.6f)
                selectedDeviationMin = 0
                selectedDeviationMax = 0
                findViewById<TextView>(R.id.tv_deviation_min).setText(listLabel[0])
                findViewById<TextView>(R.id.tv_deviation_max).setText(listLabel[1])
            }
        }
    }

    // ネットワーク接続失敗する場合の処理
    fun netError() {
        // Hides the progress overlay, then shows a non-cancelable dialog whose OK closes the
        // activity, so the user cannot keep editing after a failed request.
        findViewById<FrameLayout>(R.id.fl_daigaku_gtz_progressbar).setVisibility(View.GONE)
        androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK", { _, _ -> finish() })
            .create()?.show()
    }
}
