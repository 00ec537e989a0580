/*
 * Drives a screen for writing or editing a review record: a title, free-text answers to template
 * questions, a multi-choice strength list and a three-way evaluation. Creating chains asynchronous
 * loads, each callback starting the next. It fetches tag data, record templates and strength
 * templates not yet cached in pfoContext(), then the latest earlier review, and any failure shows
 * a dialog that closes the activity. Editing takes questions and answers from
 * pfoContext().editingItem instead. Drafts go to appStorage() under mainTag(), and saving
 * validates before starting the inherited image upload, while upsertData fills the request.
 */
package jp.co.norvivel.manabi.portfolio

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputLayout
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoQa
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplate
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert
import jp.co.norvivel.manabi.portfolio.model.PfoReviewDetail
import jp.co.norvivel.manabi.portfolio.model.PfoReviewRecord
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg
import jp.co.norvivel.manabi.portfolio.model.PfoStrength
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswerItem
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswerList
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoTagUpsert

/**
 * Acts as its own spinner listener: onItemSelected handles template changes, and
 * initChangeListeners attaches it only once the form has been filled.
 */
class PfoRecordReviewFragment : PfoRecordBaseFragment(), AdapterView.OnItemSelectedListener {

    /**
     * Parallel arrays: the button and the icon at the same index form one evaluation choice.
     */
    private val evaluationBtnId = arrayOf(R.id.tv_btn_0, R.id.tv_btn_1, R.id.tv_btn_2)
    private val evaluationIconId = arrayOf(R.id.tv_icon_0, R.id.tv_icon_1, R.id.tv_icon_2)
    private var rootView: View? = null
    /**
     * Index into the two arrays above, 0 to 2. The stored evaluation string mirrors it as 2 minus
     * this value, so index 0 maps to "2" and index 2 maps to "0".
     */
    private var tv_evaluation_selected = 0
    private var tv_strength_error: TextView? = null
    /**
     * Holds the result of the last validateStrength call, with true meaning valid. It is written
     * only when the title and question checks pass, and scrollToError reads it last.
     */
    var strengthErrFlg = false
    var strengthListAdapter: PfoReviewStrengthListAdapter? = null
    var strengthTemplates: PfoStrengthTemplates = PfoStrengthTemplates()
    /**
     * Strength answers of the most recently first-registered record, filled by respLastReviewInfo.
     * They serve as the default selection only when creating and no draft strength string exists.
     */
    var lastStrength: List<PfoStrengthAnswerList>? = null
    var template = PfoRecordTemplates()
    /**
     * Snapshot of the adapter's answers, refreshed by saveTmp and upsertData just before use.
     */
    var saveStengthList: List<PfoStrengthAnswerList> = mutableListOf()
    /**
     * Comma-separated ids of selected strength items, restored from the draft by loadTmp and read
     * by initSaveStrengthAnswerList.
     */
    var strengthTmpStr = ""
    var selectedTemplate = placeholderTemplate
    /**
     * Tag strings sent with the record. Being a set, adding mainTag() or the template tag again on
     * a second save still leaves one copy.
     */
    var checkedTags = mutableSetOf<String>()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_pfo_record_review, container, false)
        tv_strength_error = rootView?.findViewById(R.id.tv_strength_error)
        tv_strength_error?.visibility = View.GONE
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _onViewCreated()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The identity check clears the shared editing item only while it is still the one this
        // screen took. It does so only when the activity is finishing rather than being recreated.
        if (activity?.isFinishing == true && pfoContext().editingItem === editingItem) {
            pfoContext().editingItem = null
        }
    }

    private fun _onViewCreated() {
        // Kept until the screen finishes, so a recreated screen still edits the same record, and a
        // later open of this screen does not pick it up again.
        editingItem = pfoContext().editingItem as? PfoStdtReg
        setupUI()

        // Both branches end in initChangeListeners, but creating reaches it only after the load
        // chain. Editing builds the form right away while strength data loads, and its strength
        // list appears later in respLastReviewInfo.
        if (editingItem == null) {
            initCreate()
        } else {
            checkStrengthTemplate()
            initEdit()
        }
    }

    override fun setupUI() {
        super.setupUI()
        requireView().findViewById<TextView>(R.id.btn_save_review).setOnClickListener(onClickSave)
    }

    /**
     * Attaches the title watcher and the spinner listener. It runs last in both paths, so filling
     * the form from code does not trigger validation or the template-change dialog.
     */
    private fun initChangeListeners() {
        val inputTitle: EditText =
                requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!
        inputTitle.addTextChangedListener(titleChangeListener)
        val spinnerTmpl = requireView().findViewById<Spinner>(R.id.spinner_tmpl_review)
        spinnerTmpl.onItemSelectedListener = this

    }

    private fun initEdit() {
        // Editing keeps the record's own questions, so the template chooser is hidden.
        hideTemplate();
        if (editingItem != null) {
            val inputTitle: EditText =
                    requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!
            inputTitle.setText(editingItem!!.title)


            // A stored evaluation of "2" selects button 0, and "0" selects button 2. A null or
            // empty value keeps the initial index 0, and upsertData applies the same 2-minus
            // mapping on the way back.
            editingItem!!.reviewRecord?.evaluation.let { evaluation ->
                if (evaluation != null) {
                    if (evaluation != "") {
                        tv_evaluation_selected = 2 - evaluation.toInt()
                    }
                }

            }

            initWithQuestionList()

            // The main tag is skipped here because upsertData always adds it. Other tags on the
            // record are carried through to the save.
            for (clickedTag in editingItem!!.tags) {
                if (clickedTag.tag != mainTag()) {
                    checkedTags.add(clickedTag.tag)
                }
            }

            initEditImages()

            // Delete is offered only when editing an existing record.
            requireView().findViewById<FrameLayout>(R.id.group_delete).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_delete).setOnClickListener {
                delete()
            }
        }
        initChangeListeners()
    }

    private fun hideTemplate() {
        requireView().findViewById<FrameLayout>(R.id.txt_template).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.select_template).visibility = View.GONE
    }

    /**
     * The form stays invisible behind the progress bar until respLastReviewInfo or
     * downloadTemplateFailed calls hideLoading.
     */
    private fun initCreate() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_review).visibility = View.VISIBLE
        requireView().findViewById<ScrollView>(R.id.scroll_view).visibility = View.INVISIBLE
        checkTagModal()
    }

    /**
     * First step of the create chain: top info is fetched only when no tag data is cached, and
     * respTopInfo then resumes at checkTemplate.
     */
    private fun checkTagModal() {
        if (pfoContext().tagModal == null) {
            PfoRequestTopInfo(respTopInfo, activity).execute()
        } else {
            checkTemplate()
        }
    }

    fun checkTemplate() {
        // Use cached data when available.
        val tmp = pfoContext().recordTemplates[mainTag()]
        if (tmp == null) {
            downloadTemplate()
        } else {
            template = tmp
            checkStrengthTemplate()
        }
    }

    /**
     * Shared by both paths. An empty cached strength list counts as missing and is downloaded
     * again, and either way the chain continues to requestLastReviewInfo.
     */
    private fun checkStrengthTemplate() {
        val tmp = pfoContext().strengthTemplates

        if (tmp != null && tmp.tmplates.isNotEmpty()) {
            strengthTemplates = tmp
            requestLastReviewInfo()
        } else {
            downloadStrengthTemplate()
        }
    }

    private fun downloadTemplate() {
        PfoDownloadText(templatePath(), respTemplate, requireActivity()).execute()
    }

    private fun downloadStrengthTemplate() {
        PfoDownloadText(templateStrengthPath(), respStrengthTemplate, requireActivity()).execute()
    }

    /**
     * Requests top info with a tag list holding the same value mainTag() returns. The reply lands
     * in respLastReviewInfo.
     */
    private fun requestLastReviewInfo() {
        val info = PfoRequestTopInfo(respLastReviewInfo, activity)
        info.tags.add("1005")
        info.execute()
    }

    /**
     * Final step of both load chains. It sorts registrations newest first by firstRegDateTime and
     * takes the first; if that record has strength answers they become lastStrength, otherwise
     * lastStrength is left unchanged. The form is then shown and built: with the template when
     * creating, or only the strength list when editing, since initEdit already built the rest. A
     * failed request ends in the same dialog as a failed download.
     */
    var respLastReviewInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val r = base as PfoRequestTopInfo
            if (r.success) {
                r.topInfo?.stdt?.stdtRegs.let { regs ->
                    if (!regs.isNullOrEmpty()) {
                        //第一次登録日で降順変換してから該当データを選択
                        regs.sortedByDescending { it.firstRegDateTime }[0].let { stdtReg ->
                            stdtReg.reviewRecord?.strength.let { lastStrength ->
                                if (!lastStrength.isNullOrEmpty()) {
                                    //strengthを選択用のModelに変換して代入
                                    this@PfoRecordReviewFragment.lastStrength =
                                            stdtReg.reviewRecord?.strength?.toMutableList()
                                }
                            }
                        }
                    }
                }

                hideLoading()
                if (editingItem == null) {
                    initWithTemplate()
                } else {
                    initStrengthList()
                }
            } else {
                downloadTemplateFailed()
            }
        }
    }

    fun hideLoading() {
        requireView().findViewById<ProgressBar>(R.id.progress_bar_review).visibility = View.INVISIBLE
        requireView().findViewById<ScrollView>(R.id.scroll_view).visibility = View.VISIBLE
    }

    /**
     * A missing tagModal counts as failure. The cache is set only while still empty, so a value
     * stored in the meantime is kept.
     */
    private val respTopInfo: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val topInfo = (base as PfoRequestTopInfo).topInfo

            val tmodal = topInfo?.tagModal
            if (tmodal == null) {
                Logger.e("get data failed")
                downloadTemplateFailed()
                return
            }
            if (pfoContext().tagModal == null) {
                pfoContext().tagModal = tmodal
            }

            checkTemplate()
        }
    }

    /**
     * Parses the downloaded JSON into templates. A parse exception, a null result caught through
     * the !! throw, or an empty list all end in downloadTemplateFailed, so only a usable list is
     * cached under mainTag() and passed on.
     */
    private val respTemplate: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val res = base as PfoDownloadText
                val strRes = res.resp
                println(strRes)

                val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()
                val jsonAdapter = moshi.adapter(PfoRecordTemplates::class.java)
                try {
                    template = jsonAdapter.fromJson(res.resp)!!

                    val tmplates = template.tmplates
                    if (tmplates.isNullOrEmpty()) {
                        downloadTemplateFailed()
                        return
                    }

                    // Save cache.
                    pfoContext().recordTemplates.put(mainTag(), template)
                } catch (e: Exception) {
                    downloadTemplateFailed()
                    return
                }

                downloadTemplateDone()

            } else {
                downloadTemplateFailed()
            }
        }
    }

    /**
     * Same pattern for the strength master: only a non-empty parsed list is stored in pfoContext()
     * and lets the chain move on to requestLastReviewInfo.
     */
    var respStrengthTemplate: RequestCallback = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val res = base as PfoDownloadText
                val moshi = Moshi.Builder()
                        .add(KotlinJsonAdapterFactory())
                        .build()

                val jsonAdapter = moshi.adapter(PfoStrengthTemplates::class.java)
                try {
                    strengthTemplates = jsonAdapter.fromJson(res.resp)!!
                    val tmplates = strengthTemplates.tmplates
                    if (tmplates.isNullOrEmpty()) {
                        downloadTemplateFailed()
                        return
                    }
                    //マスタを保存する
                    pfoContext().strengthTemplates = strengthTemplates
                } catch (e: Exception) {
                    downloadTemplateFailed()
                    return
                }
                downloadStrengthTemplateDone()
            } else {
                downloadTemplateFailed()
            }
        }
    }

    /**
     * Named continuation points of the chain: strength templates come after record templates, and
     * the last review comes after those.
     */
    fun downloadTemplateDone() {
        checkStrengthTemplate()
    }

    fun downloadStrengthTemplateDone() {
        requestLastReviewInfo()
    }

    /**
     * Used for every load failure. The dialog cannot be dismissed and its only button finishes the
     * activity, so the user never sees a half-built form.
     */
    fun downloadTemplateFailed() {
        hideLoading()
        AlertDialog.Builder(requireContext())
                .setTitle("通信エラー")
                .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    requireActivity().finish()
                }
                .create()
                .show()
    }

    /**
     * Fills the spinner with template titles in list order, so a spinner position is also an index
     * into template.tmplates, which onItemSelected and loadTmp rely on. The first template is
     * built before any draft is loaded; with no templates, nothing is selected and the
     * placeholder's questions remain.
     */
    fun initWithTemplate() {
        val sp = mutableListOf<String?>()
        for (tmplate in this.template.tmplates) {
            sp.add(tmplate.title)
        }
        this.template.tmplates.firstOrNull()?.let {
            selectTemplate(it)
        }
        val spAdapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                sp
        )

        requireView()
                .findViewById<Spinner>(
                        R.id.spinner_tmpl_review
                )!!
                .adapter = spAdapter

        // loadTmp may swap in the saved template and answers. The listeners come 100 ms later
        // through a Handler on the current looper, so loadTmp's title setText runs no validation,
        // and selection events delivered before then find no listener.
        loadTmp()
        // Attach the change listeners after a short delay.
        Handler().postDelayed({
            initChangeListeners()
        }, 100)
    }

    /**
     * Rebuilds every question row from scratch, so any typed answers are lost. Callers that
     * restore answers, such as loadTmp, must do so after this runs.
     */
    private fun initWithQuestionList() {
        val questionContainer = rootView!!.findViewById<LinearLayout>(R.id.question_container)
        questionContainer.removeAllViews()

        val list: List<PfoQa> = if (editingItem == null) {
            selectedTemplate.questions ?: emptyList()
        } else {
            editingItem?.reviewRecord?.detail?.qa?.toList() ?: emptyList()
        }

        list.forEachIndexed { index, pfoQa ->
            val question = layoutInflater.inflate(R.layout.pfo_review_item_question, null)

            val title = question.findViewById<TextView>(R.id.tv_question_title)
            title.text = pfoQa.ques

            // Answers are prefilled only for an existing record, and before the watcher is added,
            // so prefilling shows no error.
            if (editingItem?.reviewRecord != null) {
                question.findViewById<TextInputLayout>(R.id.et_question_input).editText!!.apply {
                    setText(pfoQa.ans)
                }
            }

            val input = question.findViewById<TextInputLayout>(R.id.et_question_input)
            setupEditText(input.editText!!)
            input.editText!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Same limits as validateQuestionList: blank is an error, and more than 1000
                // characters is an error, so exactly 1000 is accepted.
                override fun afterTextChanged(s: Editable?) {
                    if (s.toString().isBlank()) {
                        input.error2("必須項目です。入力してください。")
                    } else if (s.toString().length > 1000) {
                        input.error2("制限文字数を超えています。1000文字以内で入力してください。")
                    } else {
                        input.clearError()
                    }
                }

            })

            val clearBtn = question.findViewById<TextView>(R.id.tv_question_clear)
            // The confirmation appears only when there is text. Confirming sets empty text, which
            // the watcher then flags as required.
            clearBtn.setOnClickListener {
                if (input.editText!!.text.toString() != "") {
                    AlertDialog.Builder(requireContext())
                        .setTitle("確認")
                        .setMessage("入力内容をクリア（消去）します。よろしいですか？")
                        .setCancelable(false)
                        .setPositiveButton("OK") { _, _ ->
                            question.findViewById<TextInputLayout>(R.id.et_question_input).editText!!.setText(
                                ""
                            )
                        }
                        .setNegativeButton("キャンセル") { _, _ ->}
                        .create()
                        .show()
                }

            }

            // Rows are tagged with their 1-based position, and every later lookup uses
            // findViewWithTag(q.no). A lookup therefore finds a row only when a question's no
            // equals its position; saveTmp, loadTmp, validation and upsertData all depend on this.
            question.tag = index + 1
            questionContainer.addView(question)
        }

        // Numbering continues after the questions: with three questions, the strength heading
        // reads 4 and the evaluation heading reads 5.
        requireView().findViewById<TextView>(R.id.tv_strength_title).text = "${list.count()+1}.これまでの学校生活を振り返り、自身の強みだと思う項目を選択しましょう。（複数選択可）\n当てはまる項目がひとつもない場合には「現時点では特に当てはまるものがない」を選択してください。"
        requireView().findViewById<TextView>(R.id.question_evaluation_title).text = "${list.count()+2}.これらの活動に対する取り組みの姿勢として、当てはまるものを選んでください。"

        initWithEvaluation()
    }

    /**
     * Each button's listener captures its own index i, so clicking the second button sets 1 and
     * repaints all three.
     */
    private fun initWithEvaluation() {
        updateEvaluation()
        for (i in evaluationBtnId.indices) {
            rootView!!.findViewById<TextView>(evaluationBtnId[i]).setOnClickListener {
                tv_evaluation_selected = i
                updateEvaluation()
            }
        }
    }

    /**
     * Exactly one button is marked selected, and the text colours swap between the selected and
     * unselected states. An index outside 0 to 2 leaves all three unselected.
     */
    private fun updateEvaluation() {
        for (i in evaluationBtnId.indices) {
            val tvBtn = rootView!!.findViewById<TextView>(evaluationBtnId[i])
            val tvIcon = rootView!!.findViewById<TextView>(evaluationIconId[i])
            if (i == tv_evaluation_selected) {
                tvBtn.isSelected = true
                tvBtn.setTextColor(Color.parseColor("#FFFFFF"))
                tvIcon.setTextColor(Color.parseColor("#079DDC"))
            } else {
                tvBtn.isSelected = false
                tvBtn.setTextColor(Color.parseColor("#079DDC"))
                tvIcon.setTextColor(Color.parseColor("#ff000000"))
            }
        }
    }

    /**
     * Changing the template always rebuilds the question list through updateTemplate.
     */
    private fun selectTemplate(item: PfoRecordTemplate) {
        selectedTemplate = item
        updateTemplate()
    }

    private fun updateTemplate() {
        initWithQuestionList()
    }

    private fun templatePath(): String {
        return "portfolio/review/resources/json/template.json"
    }

    private fun templateStrengthPath(): String {
        return "portfolio/review/resources/json/strength_template.json"
    }

    fun mainTag(): String {
        return "1005"
    }

    /**
     * Writes the draft under keys grouped by saveTag(). Answers go to "ans" plus q.no minus 1, so
     * question 1 is stored as ans0. Selected strength ids are joined with commas and the trailing
     * comma is removed: ids 3 and 7 give "3,7," and then "3,7", while no selection stores an empty
     * string. The template is remembered by title, which loadTmp matches back.
     */
    override fun saveTmp() {
        val tag = saveTag()
        val title =
            requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!.text.toString()
        appStorage().portfolioSet(tag, "title", title)

        val list = selectedTemplate.questions
        if (list != null && !list.isNullOrEmpty()) {
            for (q in list) {
                val input =
                    rootView!!.findViewWithTag<View>(q.no).findViewById<TextInputLayout>(
                        R.id.et_question_input
                    )

                if (input != null) {
                    appStorage().portfolioSet(tag, "ans" + (q.no - 1), input.editText!!.text.toString())
                }
            }
        }

        saveStengthList = strengthListAdapter?.answerList ?: mutableListOf()
        var selectedId = ""
        saveStengthList.forEach { answerList ->
            answerList.questions.forEach { question ->
                if(question.selected == 1){
                    selectedId += "${question.id},"
                }
            }
        }
        if(selectedId.isNotBlank()) {
            selectedId = selectedId.substring(0, selectedId.length - 1)
        }

        appStorage().portfolioSet(tag, "eval", tv_evaluation_selected)
        appStorage().portfolioSet(tag, "tmpl", selectedTemplate.title)
        appStorage().portfolioSet(tag, "strength", selectedId)

    }

    /**
     * Removes the same keys saveTmp writes, taking the answer keys from the currently selected
     * template.
     */
    override fun clearTmp() {
        val tag = saveTag()
        appStorage().portfolioRemove(tag, "title")
        appStorage().portfolioRemove(tag, "eval")
        appStorage().portfolioRemove(tag, "tmpl")
        appStorage().portfolioRemove(tag, "strength")

        val list = selectedTemplate.questions
        if (list != null && !list.isNullOrEmpty()) {
            for (q in list) {
                appStorage().portfolioRemove(tag, "ans" + (q.no - 1))
            }
        }
    }

    /**
     * Restore order matters. The template is selected first because that rebuilds the rows, then
     * answers are filled into the new rows, then the evaluation and strengths are restored. A
     * saved template title with no match in the current list leaves the first template in place.
     */
    private fun loadTmp() {
        val tag = saveTag()
        val title = appStorage().portfolioGetString(tag, "title")
        if (!title.isNullOrEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!.setText(title)
        }
        val t = appStorage().portfolioGetString(tag, "tmpl")
        if (!t.isNullOrEmpty()) {
            val list = template.tmplates
            val tmp = list.find { it.title == t }
            if (tmp != null) {
                selectTemplate(tmp)
                val spinner = requireView().findViewById<Spinner>(R.id.spinner_tmpl_review)
                spinner.setSelection(list.indexOf(tmp))
            }
        }

        val list = selectedTemplate.questions
        if (list != null && !list.isNullOrEmpty()) {
            for (q in list) {
                val a = appStorage().portfolioGetString(tag, "ans" + (q.no - 1))
                val input =
                    rootView!!.findViewWithTag<View>(q.no).findViewById<TextInputLayout>(
                        R.id.et_question_input
                    )
                if (!a.isNullOrEmpty() && input != null) {
                    input.editText!!.setText(a)
                }
            }
        }

        // The stored value becomes the selected index as is, and updateEvaluation repaints to
        // match.
        tv_evaluation_selected = appStorage().portfolioGetInt(tag, "eval")
        updateEvaluation()

        // initStrengthList reads strengthTmpStr, so the value must be set first.
        strengthTmpStr = appStorage().portfolioGetString(tag, "strength").toString()
        initStrengthList()
    }

    private fun saveTag(): String {
        return mainTag()
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Position indexes template.tmplates because the spinner was filled in that order. A template
     * without questions is ignored, and reselecting the current one returns early, which also
     * absorbs the reset that Cancel makes below. The first question whose field text differs from
     * its ans triggers a confirmation: OK switches templates and Cancel restores the spinner. The
     * loop then stops, so only one dialog appears.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val tmp = template.tmplates[position]
        val list = tmp.questions ?: return
        // If the value does not change, return.
        if (tmp == selectedTemplate) return
        // If nothing is changed, select template.
        var flag = true
        for (q in selectedTemplate.questions ?: emptyList()) {
            val input =
                rootView!!.findViewWithTag<View>(q.no).findViewById<TextInputLayout>(
                    R.id.et_question_input
                )
            val a = input.editText!!.text.toString()
            if (a != q.ans) {
                flag = false
                // Alert that text will be cleared.
                AlertDialog.Builder(requireContext())
                        .setTitle("確認")
                        .setMessage("節目の種類を変更しようとしています。記録内容が保存されていませんがよろしいですか。")
                        .setCancelable(false)
                        .setPositiveButton("OK") { _, _ ->
                            selectTemplate(tmp)
                        }
                        .setNegativeButton("キャンセル") { _, _ ->
                            val spinner = requireView().findViewById<Spinner>(R.id.spinner_tmpl_review)
                            spinner.setSelection(template.tmplates.indexOf(selectedTemplate))
                        }
                        .create()
                        .show()
                break
            }
        }
        if (flag) {
            selectTemplate(tmp)
        }
    }

    private val titleChangeListener = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(s: Editable?) {
            validateTitle()
        }
    }
    /**
     * q.no of the first failing question from the last validateQuestionList call, or -1 when none
     * failed.
     */
    var inputFirstErrPos = -1

    /**
     * Stops at the first failing group, so later groups are not checked. strengthErrFlg is written
     * only when the title and the questions pass.
     */
    private fun validate(): Boolean {
        if (!validateTitle()) return false
        if (!validateQuestionList()) return false
        strengthErrFlg = validateStrength()
        if (!strengthErrFlg) return false
        return true
    }

    /**
     * Counts selected items across all groups. No selection is an error, and more than one is an
     * error only when the adapter's singleFlg is true; for example, two selections with singleFlg
     * false pass.
     */
    private fun validateStrength(): Boolean {

        val list = strengthListAdapter?.answerList ?: mutableListOf()
        val singleFlg = strengthListAdapter?.singleFlg ?: false
        var selectedCount = 0

        list.forEach {
            it.questions.forEach question@{ question ->
                if (question.selected == 1) {
                    selectedCount++
                }
            }
        }
        return if (selectedCount == 0) {
            tv_strength_error?.visibility = View.VISIBLE
            tv_strength_error?.text = "必須項目です。選択してください。"
            false
        } else if (selectedCount > 1 && singleFlg) {
            tv_strength_error?.visibility = View.VISIBLE
            tv_strength_error?.text = "自身の強みだと思う項目がある場合には、「現時点では特に当てはまるものがない」を選択することはできません。"
            false
        } else {
            tv_strength_error?.visibility = View.GONE
            true
        }
    }

    /**
     * Counts raw characters, so a 20-character title passes and a 21-character one fails, and a
     * whitespace-only title counts as blank. upsertData trims the title, so surrounding spaces
     * pass validation but are not sent.
     */
    fun validateTitle(): Boolean {
        val input =
            requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!.text

        when {
            input.isBlank() -> {
                requireView().findViewById<TextInputLayout>(R.id.input_title).error2("タイトルを入力後、保存してください。")
                return false
            }
            input.length > 20 -> {
                requireView().findViewById<TextInputLayout>(R.id.input_title).error2("制限文字数を超えています。20文字以内で入力してください。")
                return false
            }
            else -> {
                requireView().findViewById<TextInputLayout>(R.id.input_title).clearError()
                return true
            }
        }
    }

    /**
     * Checks the same question list the rows were built from. Every row is checked and marked, but
     * flag stays false after the first failure, so inputFirstErrPos keeps that question: with
     * question 2 blank and question 3 too long, both show errors and the position is 2.
     */
    private fun validateQuestionList(): Boolean {
        var flag = true
        inputFirstErrPos = -1
        val list: List<PfoQa>? = if (editingItem != null) {
            editingItem?.reviewRecord?.detail?.qa?.toList()
        } else {
            selectedTemplate.questions

        }
        if (!list.isNullOrEmpty()) {
            for (q in list) {
                val title = rootView!!.findViewWithTag<View>(q.no)

                val input = title.findViewById<TextInputLayout>(R.id.et_question_input)
                val answer = input.editText!!.text.toString()

                when {
                    answer.isBlank() -> {
                        input.error2("必須項目です。入力してください。")
                        flag = false
                    }
                    answer.length > 1000 -> {
                        input.error2("制限文字数を超えています。1000文字以内で入力してください。")
                        flag = false
                    }
                    else -> {
                        input.clearError()
                    }
                }
                if (inputFirstErrPos == -1 && !flag) {
                    inputFirstErrPos = q.no
                }

            }
        }
        return flag
    }

    /**
     * Picks one target, in the order validate checks them: the title, then the first failing
     * question, then the strength error, which gets an offset of -200 instead of -16. The question
     * is found at list[inputFirstErrPos - 1], which relies on no being the 1-based position.
     */
    private fun scrollToError() {
        if (requireView().findViewById<TextInputLayout>(R.id.input_title).error != null) {
            val scrollView = requireView().findViewById<ScrollView>(R.id.scroll_view)
            val dst = requireView().findViewById<View>(R.id.title_start)
            scrollToView(scrollView, dst, -16)
        } else if (inputFirstErrPos > 0) {
            val list: List<PfoQa>? = if (editingItem != null) {
                editingItem?.reviewRecord?.detail?.qa?.toList()
            } else {
                selectedTemplate.questions
            }

            if (!list.isNullOrEmpty()) {
                val q: PfoQa = list[inputFirstErrPos - 1]
                val title = rootView!!.findViewWithTag<View>(q.no)

                val scrollView = requireView().findViewById<ScrollView>(R.id.scroll_view)
                scrollToView(scrollView, title, -16)
            }
        } else if (!strengthErrFlg) {
            val scrollView = requireView().findViewById<ScrollView>(R.id.scroll_view)
            val dst: View = tv_strength_error!!
            scrollToView(scrollView, dst, -200)
        }
    }

    /**
     * Calls GA.event on every tap, valid or not. Only valid input saves the draft if needed and
     * starts the upload, and showWaiting pairs with removeWaiting in uploadImagesFailed.
     */
    val onClickSave: View.OnClickListener = View.OnClickListener {
        GA.event("pf_reviewrecord_save")

        // Validate inputs.
        if (!validate()) {
            scrollToError()
            return@OnClickListener
        }
        saveTmpIfNeed()

        showWaiting()
        uploadImages()
    }

    /**
     * Adds the review part after the base class has filled its share. The evaluation goes back
     * through 2 minus the index, so button 0 sends "2". Answers and question headings are read
     * from the rows, and the full strength answer list is sent, including unselected items at 0.
     * Only a new record adds the selected template's tag, while mainTag() is always added.
     */
    override fun upsertData(stdt: PfoRecordUpsert) {
        super.upsertData(stdt)

        stdt.stdtRegs.title = requireView().findViewById<TextInputLayout>(R.id.input_title).editText?.text?.toString()?.trim() ?: ""

        val reviewRecord = PfoReviewRecord()
        reviewRecord.evaluation = (2 - tv_evaluation_selected).toString()
        val list: List<PfoQa>? = if (editingItem != null) {
            editingItem?.reviewRecord?.detail?.qa?.toList()
        } else {
            checkedTags.add(selectedTemplate.tag)
            selectedTemplate.questions
        }
        checkedTags.add(mainTag())

        val qaList = mutableListOf<PfoQa>()
        if (!list.isNullOrEmpty()) {
            for (q in list) {
                val questionView =
                    rootView!!.findViewWithTag<View>(q.no)

                val title = questionView.findViewById<TextView>(R.id.tv_question_title)
                val input = rootView!!.findViewWithTag<View>(q.no).findViewById<TextInputLayout>(
                    R.id.et_question_input
                )

                val tmp = PfoQa().apply {
                    this.ans = input.editText!!.text.toString()

                    this.no = q.no
                    this.ques = title.text.toString()
                }
                qaList.add(tmp)
            }
        }
        val detail = PfoReviewDetail()
        detail.qa = qaList.toTypedArray()

        reviewRecord.detail = detail
        //strength
        saveStengthList = strengthListAdapter?.answerList ?: mutableListOf()
        reviewRecord.strength = saveStengthList.toTypedArray()

        stdt.reviewRecord = reviewRecord

        for (clickedTag in checkedTags) {
            stdt.stdtRegs.tags.add(PfoTagUpsert(clickedTag))
        }
    }

    /**
     * Unlike load failures, this dialog only closes itself, leaving the form and its input in
     * place so the user can try again.
     */
    override fun uploadImagesFailed() {
        removeWaiting()
        print("uploadImageFailed")
        AlertDialog.Builder(requireContext())
                .setMessage("アップロードできませんでした。時間をおいてもう一度アップロードしてください。")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                }
                .create()
                .show()
    }

    /**
     * Skips setText when the text is already equal, which avoids running the title watcher again
     * for no change.
     */
    fun setTitle(txt: String) {
        val editText = requireView().findViewById<TextInputLayout>(R.id.input_title).editText!!
        if (editText.text.toString() != txt) {
            editText.setText(txt)
        }
    }

    /**
     * initSaveStrengthAnswerList must run first because it strips deleted items from
     * strengthTemplates, so the shown list and the answer list handed to the adapter line up. Each
     * call builds a new adapter, dropping any selection not already held in the draft or the
     * record.
     */
    fun initStrengthList() {
        if (!strengthTemplates.tmplates.isNullOrEmpty()) {
            val saveStrengthList = initSaveStrengthAnswerList()
            val showStrengthList = strengthTemplates.tmplates.toMutableList()
            strengthListAdapter =
                    PfoReviewStrengthListAdapter(showStrengthList, saveStrengthList, requireContext())
            val linearLayoutManager = LinearLayoutManager(context)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL

            rootView?.findViewById<RecyclerView>(R.id.rv_strength_list)!!.layoutManager =
                    linearLayoutManager
            rootView?.findViewById<RecyclerView>(R.id.rv_strength_list)!!.adapter =
                    strengthListAdapter
        }

    }

    /**
     * Starts from the filtered template with every item at selected 0, then layers earlier choices
     * on top.
     */
    private fun initSaveStrengthAnswerList(): List<PfoStrengthAnswerList> {

        val answers = mutableListOf<PfoStrengthAnswerList>()

        //Master エラーデータ削除済み
        val tmpTemp = mutableListOf<PfoStrength>()
        // Items with delete set to 1 are dropped, and groups left empty are removed.
        // strengthTemplates may be the same object cached in pfoContext(), so the filtered array
        // replaces the cached one as well.
        strengthTemplates.tmplates.toMutableList().forEach { strength ->
            //マスタ用の配列を生成
            val addStrength = PfoStrength()
            addStrength.id = strength.id
            addStrength.text = strength.text

            // 削除済みの場合以外は要素を追加
            val tmpList = strength.questions.filter { it.delete != 1 }
            if (tmpList.isNotEmpty()) {
                addStrength.questions = tmpList.toTypedArray()
                tmpTemp.add(addStrength)
            }
        }
        strengthTemplates.tmplates = tmpTemp.toTypedArray()

        //回答用データ生成
        strengthTemplates.tmplates.toMutableList().forEach { strength ->
            val answer = PfoStrengthAnswerList()
            answer.id = strength.id
            val tmpQuestions = mutableListOf<PfoStrengthAnswerItem>()
            strength.questions.forEach { question ->
                val answerItem = PfoStrengthAnswerItem()
                answerItem.id = question.id
                answerItem.selected = 0
                tmpQuestions.add(answerItem)
            }
            answer.questions = tmpQuestions.toTypedArray()
            answers.add(answer)
        }

        // Chooses the source of earlier choices. When creating, a draft id string wins and is
        // applied directly, returning early so lastStrength is ignored; without a draft,
        // lastStrength from the latest review is used. When editing, the record's own strength
        // answers are used.
        val beforeStrength: List<PfoStrengthAnswerList>? = if (editingItem == null) {
            val tmpStrengthStr = strengthTmpStr.split(",").toMutableList()
            // Splitting an empty string gives one empty element, hence the check on the first
            // element: "" means no draft, while "3,7" marks ids 3 and 7 in whichever groups hold
            // them.
            if (tmpStrengthStr.isNotEmpty() && tmpStrengthStr[0] != "") {
                // Mark the temporarily saved ids as selected
                answers.forEach answers@{ answerList ->
                    answerList.questions.forEach questions@{ answerItem ->
                        tmpStrengthStr.forEach tmpStrength@{
                            if (answerItem.id == it) {
                                answerItem.selected = 1
                                // This return only leaves the lambda for the current item, so the
                                // next item is still checked.
                                return@questions
                            }
                        }
                    }
                }
                return answers
            }
            lastStrength
        } else {
            // 編集時
            editingItem?.reviewRecord?.strength?.toMutableList()
        }

        // Copies the selected values themselves, not just 1s, by matching the group id and then
        // the item id. Earlier items whose group or item no longer exists are skipped, and new
        // items stay at 0.
        if (beforeStrength != null && beforeStrength.size > 0) {
            beforeStrength.forEach { beforeAnswer ->
                answers.forEach { answerList ->
                    if (beforeAnswer.id == answerList.id) {
                        val questions = answerList.questions
                        val beforeQuestions = beforeAnswer.questions
                        questions.forEach { answerItem ->
                            beforeQuestions.forEach { beforeItem ->
                                if (answerItem.id == beforeItem.id) {
                                    answerItem.selected = beforeItem.selected
                                }
                            }
                        }
                    }
                }
            }
        }
        // The earlier selection is carried into answers by id, so the adapter always gets one
        // entry per current template group, in the template's order.
        return answers
    }
}
