/*
 * Drives a screen for writing a new daily portfolio record or editing an existing one. Creating a
 * record runs a chain: checkTagModal, then checkTemplate, then downloadTemplate, and each step is
 * skipped when pfoContext already holds the data. After that the first template is applied, any
 * draft saved in appStorage is restored, and listeners are attached after a short delay. Editing
 * fills the form from pfoContext().editingItem, hides the template controls and shows delete.
 * Saving runs validate, then the tag dialog, then the base class's uploadImages, and upsertData
 * copies the form into the request; subclasses change behaviour through mainTag, templatePath and
 * templateChangeTip.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputLayout
import com.orhanobut.logger.Logger
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import jp.co.norvivel.manabi.BaseRequest
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.RequestCallback
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplate
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg
import jp.co.norvivel.manabi.portfolio.model.PfoTagUpsert

/**
 * Daily post Fragment
 */
open class PfoRecordDailyFragment : PfoRecordBaseFragment(), AdapterView.OnItemSelectedListener {
    /**
     * Empty until checkTemplate or respTemplate assigns it, so any spinner setup or draft lookup
     * before then finds no templates.
     */
    var templates = arrayOf<PfoRecordTemplate>()
    /**
     * The text of this template is compared with the detail field by shouldAlertTemplateChange and
     * validateDetailTemplate, so it must match whatever updateTemplate last wrote.
     */
    var selectedTemplate = placeholderTemplate
    /**
     * Holds extra tags only; mainTag is left out when filling it and is added by upsertData just
     * before sending, and the set drops duplicates.
     */
    var checkedTags = mutableSetOf<String>()

    /**
     * Response to the request started by checkTagModal; a missing tagModal ends in the blocking
     * error dialog instead of continuing.
     */
    val respTopInfo = object : RequestCallback {
        override fun response(base: BaseRequest) {
            val topInfo = (base as PfoRequestTopInfo).topInfo?.tagModal
            if (topInfo == null) {
                Logger.e("get data failed")
                initError()
                return
            }
            // Cache data
            if (pfoContext().tagModal == null) {
                pfoContext().tagModal = topInfo
            }
            checkTemplate()
        }
    }

    /**
     * Response to downloadTemplate: parses the downloaded JSON text into PfoRecordTemplates with a
     * reflection-based Moshi adapter.
     */
    var respTemplate = object : RequestCallback {
        override fun response(base: BaseRequest) {
            if (base.success) {
                val res = base as PfoDownloadText
                val jsonAdapter = Moshi.Builder().add(KotlinJsonAdapterFactory())
                    .build().adapter(PfoRecordTemplates::class.java)
                try {
                    // A null result fails the !! and throws, so both null and malformed JSON reach
                    // the catch and the failure path.
                    val templates = jsonAdapter.fromJson(res.resp)!!

                    this@PfoRecordDailyFragment.templates = templates.tmplates
                    // Cached per mainTag, so checkTemplate skips the download the next time this
                    // screen opens for the same tag.
                    pfoContext().recordTemplates[mainTag()] = templates
                } catch (e: Exception) {
                    downloadTemplateFailed()
                    return
                }
                // Kept outside the try, so an exception raised during UI setup is not reported as
                // a download failure.
                downloadTemplateDone()
            } else {
                downloadTemplateFailed()
            }
        }
    }

    /**
     * Attached only in initListeners, so setText calls made during setup do not trigger validation
     * messages.
     */
    val titleChangeListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            validateTitle()
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    val detailChangeListener: TextWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
            validateDetail()
        }
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_pfo_record_daily, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _onViewCreated()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs only while the activity is finishing and the shared item is this fragment's own
        // instance (identity check); during recreation without finishing, the item stays available
        // for the new fragment.
        if (activity?.isFinishing == true && pfoContext().editingItem === editingItem) {
            pfoContext().editingItem = null
        }
    }

    /**
     * The safe cast yields null for any other type, which sends the screen into create mode.
     */
    open fun _onViewCreated() {
        // Check if editing data
        editingItem = pfoContext().editingItem as? PfoStdtReg?

        setupUI()

        if (editingItem == null) {
            initCreate()
        } else {
            initEdit()
        }
    }

    override fun setupUI() {
        super.setupUI()
        view!!.findViewById<TextInputLayout>(R.id.input_detail)?.hint = placeholderDetail

        setupEditText(view!!.findViewById<TextInputLayout>(R.id.input_detail).editText!!)
    }

    open fun initListeners() {
        view!!.findViewById<TextView>(R.id.btn_save)?.setOnClickListener {
            onClickSave()
        }

        view!!.findViewById<TextView>(R.id.btn_clear)?.setOnClickListener(onClickClear)

        // click on example
        val txtExample = view!!.findViewById<TextView>(R.id.txt_example)
        txtExample?.setOnClickListener({
            PfoRecordSampleDialog(requireContext(),
                R.style.AppTheme_Dialog, selectedTemplate.example
            ).show()
        })

        // change handler
        view!!.findViewById<TextInputLayout>(R.id.input_title)?.editText!!
            .addTextChangedListener(titleChangeListener)

        view!!.findViewById<TextInputLayout>(R.id.input_detail)?.editText!!
            .addTextChangedListener(detailChangeListener)


        view!!.findViewById<Spinner>(R.id.spinner_tmpl)?.onItemSelectedListener = this
    }


    /**
     * Edit mode never loads templates, so selectedTemplate keeps its initial value here.
     */
    open fun initEdit() {
        hideTemplate()

        editingItem?.let { item ->
            // Init edit state
            // set title
            // set text
            // set checked tags ( exclude main tag )
            view!!.findViewById<TextInputLayout>(R.id.input_title)?.setText(item.title)

            setDetail(item.detail)
            // mainTag is skipped because upsertData always adds it again.
            item.tags.forEach {
                if (it.tag != mainTag()) {
                    checkedTags.add(it.tag)
                }
            }

            initEditImages()

            view!!.findViewById<FrameLayout>(R.id.group_delete)?.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.btn_delete)?.setOnClickListener {
                delete()
            }
        }

        // Listeners are attached 500 ms later, after the title and detail above are set, so
        // opening an item does not show validation errors.
        Handler().postDelayed({ initListeners() }, 500)
    }

    fun hideTemplate() {
        view!!.findViewById<FrameLayout>(R.id.txt_template)?.visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.select_template)?.visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the layout while loading; hideLoading makes the content visible again.
     */
    fun initCreate() {
        // show progress bar
        // hide content
        view!!.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.VISIBLE
        view!!.findViewById<ScrollView>(R.id.scroll_view)?.visibility = View.INVISIBLE
        checkTagModal()
    }

    /**
     * First step of the create chain; the request's callback respTopInfo resumes at checkTemplate.
     */
    fun checkTagModal() {
        if (pfoContext().tagModal == null) {
            PfoRequestTopInfo(respTopInfo, activity).execute()
        } else {
            checkTemplate()
        }
    }

    fun checkTemplate() {
        // get template data then show
        val templtes = pfoContext().recordTemplates[mainTag()]
        // Cache miss: respTemplate later calls downloadTemplateDone or downloadTemplateFailed.
        if (templtes == null) {
            downloadTemplate()
        } else {
            templates = templtes.tmplates
            hideLoading()
            initWithTemplate()
        }
    }

    // load template
    fun downloadTemplate() {
        PfoDownloadText(templatePath(), respTemplate, requireActivity()).execute()
    }

    fun downloadTemplateDone() {
        hideLoading()
        initWithTemplate()
    }

    fun downloadTemplateFailed() {
        initError()
    }

    fun initError() {
        // Cannot be dismissed, and its only button finishes the activity, so the form is never
        // used without this data.
        var alert = AlertDialog.Builder(requireContext())
            .setTitle("通信エラー")
            .setMessage("ネットワーク環境をご確認の上、もう一度お試しください")
            .setCancelable(false)
            .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
                requireActivity().finish()
            }.create()
        alert.show()
    }

    fun hideLoading() {
        view!!.findViewById<ProgressBar>(R.id.progress_bar)?.visibility = View.INVISIBLE
        view!!.findViewById<ScrollView>(R.id.scroll_view)?.visibility = View.VISIBLE
    }

    /**
     * Order matters: the first template is applied, then the spinner is filled (it starts at
     * position 0, the same template), then loadTmp may replace the template and detail with the
     * saved draft, and listeners are added last, 100 ms later.
     */
    open fun initWithTemplate() {
        // With an empty list nothing is applied and selectedTemplate keeps its previous value.
        templates.firstOrNull()?.let {
            changeTemplate(it)
        }
        // spinner_tmpl
        initTemplateSpinner()

        // Init tmp data
        loadTmp()
        Handler().postDelayed({ initListeners() }, 100)

    }

    // template spinner
    fun initTemplateSpinner() {
        // Titles are listed in the same order as templates, so spinner positions index straight
        // into templates.
        val dataAdapter = ArrayAdapter<String>(requireActivity(),
            R.layout.pfo_spinner_item, R.id.title, templates.map { it.title }
        )
        view!!.findViewById<Spinner>(R.id.spinner_tmpl).adapter = dataAdapter
    }

    open fun changeTemplate(item: PfoRecordTemplate) {
        selectedTemplate = item
        updateTemplate()
    }

    open fun updateTemplate() {
        val item = selectedTemplate
        // Overwrites whatever the user typed; onItemSelected asks for confirmation before reaching
        // here.
        setDetail(item.text)
        if (item.example.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.txt_example)?.visibility = View.INVISIBLE
        } else {
            view!!.findViewById<TextView>(R.id.txt_example)?.visibility = View.VISIBLE
        }

        checkedTags.clear()
        // Example: a tag value of "a, b,, " becomes the set {"a", "b"}.
        checkedTags.addAll(item.tag.split(",").map { it.trim() }.filter { !it.isBlank() })
    }

    /**
     * Key for the draft values; open so a subclass can keep its drafts apart from mainTag.
     */
    open fun saveTag(): String {
        return mainTag()
    }

    /**
     * Stores three values (title, detail, template title) under the saveTag key; clearTmp removes
     * the same three keys.
     */
    override fun saveTmp() {
        val tag = saveTag()
        appStorage().portfolioSet(
            tag,
            "title",
            view!!.findViewById<TextInputLayout>(R.id.input_title).text()
        )

        appStorage().portfolioSet(
            tag, "detail",
            view!!.findViewById<TextInputLayout>(R.id.input_detail).text()
        )

        appStorage().portfolioSet(tag, "tmpl", selectedTemplate.title)
    }

    /**
     * Restores title, then the template, then detail. Detail comes last because updateTemplate
     * overwrites the detail field, so the saved draft text wins. Empty saved values are ignored.
     */
    open fun loadTmp() {
        val tag = saveTag()
        appStorage().portfolioGetString(tag, "title")?.let {
            if (!it.isNullOrEmpty()) {
                view!!.findViewById<TextInputLayout>(R.id.input_title)?.setText(it)
            }
        }

        appStorage().portfolioGetString(tag, "tmpl")?.let {
            if (!it.isNullOrEmpty()) {
                val template = templates.firstOrNull { it2 -> it2.title == it }
                if (template != null) {
                    selectedTemplate = template
                    updateTemplate()

                    // Keeps the spinner in step with selectedTemplate; the callback for this
                    // position returns early in onItemSelected.
                    view!!.findViewById<Spinner>(R.id.spinner_tmpl)?.setSelection(templates.indexOf(template))
                }
            }
        }

        appStorage().portfolioGetString(tag, "detail")?.let {
            if (!it.isNullOrEmpty()) {
                setDetail(it)
            }
        }
    }

    override fun clearTmp() {
        val tag = saveTag()
        appStorage().portfolioRemove(tag, "title")
        appStorage().portfolioRemove(tag, "detail")
        appStorage().portfolioRemove(tag, "tmpl")
    }

    /**
     * pos is valid for templates because the adapter was built from the same array in the same
     * order.
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, p1: View?, pos: Int, p3: Long) {
        val template = templates.get(pos)
        // Reselecting the current template, including the callback caused by setSelection, does
        // nothing.
        if (template == selectedTemplate) return

        // Show alert to confirm change template
        if (shouldAlertTemplateChange()) {
            // Cancel moves the spinner back to the current template; the callback this causes
            // stops at the equality check above.
            AlertDialog.Builder(requireContext())
                .setTitle("確認")
                .setMessage(templateChangeTip())
                .setCancelable(false)
                .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
                    changeTemplate(template)
                }
                .setNegativeButton("キャンセル") { dialogInterface: DialogInterface, i: Int ->
                    view!!.findViewById<Spinner>(R.id.spinner_tmpl)
                        ?.setSelection(templates.indexOf(selectedTemplate))
                }.create().show()
        } else {
            changeTemplate(template)
        }
    }

    open fun shouldAlertTemplateChange(): Boolean {
        // True once the detail differs from the template text, for example after user edits or a
        // restored draft; untouched template text changes without a prompt.
        return view!!.findViewById<TextInputLayout>(R.id.input_detail)?.text() != selectedTemplate.text
    }

    override fun onNothingSelected(p0: AdapterView<*>?) {
    }

    /**
     * All three checks run so both fields show their errors together; the result is read back from
     * the error state that the checks set.
     */
    open fun validate(): Boolean {
        validateTitle()
        validateDetail()
        // Runs after validateDetail, so it can replace a cleared detail error with the empty-text
        // message.
        validateDetailTemplate()
        if (view!!.findViewById<TextInputLayout>(R.id.input_detail)?.error != null)
            return false

        return (view!!.findViewById<TextInputLayout>(R.id.input_title)?.error == null)
    }

    fun validateTitle() {
        val text = view!!.findViewById<TextInputLayout>(R.id.input_title).text()
        if (text.isBlank()) {
            view!!.findViewById<TextInputLayout>(R.id.input_title).error2(
                "タイトルを入力後、保存してください。")
            return
        }
        // count() counts UTF-16 chars: 20 passes and 21 fails.
        if (text.count() > 20) {
            view!!.findViewById<TextInputLayout>(R.id.input_title)
                ?.error2("制限文字数を超えています。20文字以内で入力してください。")
            return
        }
        view!!.findViewById<TextInputLayout>(R.id.input_title)?.clearError()
    }

    fun validateDetail() {
        val text = view!!.findViewById<TextInputLayout>(R.id.input_detail).text()
        if (text.isBlank()) {
            view!!.findViewById<TextInputLayout>(R.id.input_detail)
                ?.error2("本文を入力後、保存してください。")
            return
        }
        // Same rule with a limit of 1000: 1000 passes and 1001 fails.
        if (text.count() > 1000) {
            view!!.findViewById<TextInputLayout>(R.id.input_detail)
                ?.error2("制限文字数を超えています。1000文字以内で入力してください。")
            return
        }
        view!!.findViewById<TextInputLayout>(R.id.input_detail)?.clearError()
    }

    /**
     * Detail left exactly as the template text is treated like an empty detail.
     */
    open fun validateDetailTemplate() {
        // If not modify template, just put error
        if (selectedTemplate.text == view!!.findViewById<TextInputLayout>(R.id.input_detail).text()) {
            view!!.findViewById<TextInputLayout>(R.id.input_detail)
                ?.error2("本文を入力後、保存してください。")
        }
    }

    open fun onClickSave() {
        if (!validate()) {
            scrollToError()
            return
        }
        popupSaveTagDialog()
    }

    /**
     * Passes a copy, so the dialog cannot change checkedTags before saveTagInfo replaces it.
     */
    open fun popupSaveTagDialog() {
        PfoSaveTagDialog(requireActivity(),
            R.style.AppTheme_Dialog, mainTag(),
            false, checkedTags.toMutableList(),
            onSelectTag).show()
    }

    var onSelectTag: PfoSaveTagDialog.CheckListListener = object : PfoSaveTagDialog.CheckListListener {
        override fun saveTagInfo(seltags: List<String>) {
            // Replaces the whole set with the dialog's choice; mainTag is added later by
            // upsertData.
            checkedTags = seltags.toMutableSet()

            saveTmpIfNeed()

            showWaiting()
            uploadImages()
        }
    }

    open fun scrollToError() {
        // Title is checked first, so when both fields are invalid the view scrolls to the title.
        if (view!!.findViewById<TextInputLayout>(R.id.input_title).error != null) {
            scrollToView(view!!.findViewById<ScrollView>(R.id.scroll_view),
                view!!.findViewById(R.id.title_start))
        }
        else if (view!!.findViewById<TextInputLayout>(R.id.input_detail).error != null) {
            scrollToView(view!!.findViewById<ScrollView>(R.id.scroll_view),
                view!!.findViewById(R.id.detail_start))
        }
    }

    /**
     * Only removes the waiting state and informs the user; the form and draft stay as they are, so
     * saving can be tried again.
     */
    override fun uploadImagesFailed() {
        removeWaiting()
        print("uploadImageFailed")

        var alert = AlertDialog.Builder(requireContext())
            .setMessage("アップロードできませんでした。時間をおいてもう一度アップロードしてください。")
            .setCancelable(false)
            .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->

            }.create()
        alert.show()
    }

    val onClickClear = object : View.OnClickListener {
        override fun onClick(p0: View?) {
            // Asks first because setDetail("") discards all of the detail text; cancel changes
            // nothing.
            var alert = AlertDialog.Builder(requireContext())
                .setTitle("確認")
                .setMessage("本文内のテキストをすべてクリア（消去）します。よろしいですか？")
                .setCancelable(false)
                .setPositiveButton("OK") { dialogInterface: DialogInterface, i: Int ->
                    // Clear all
                    setDetail("")
                }
                .setNegativeButton("キャンセル") { dialogInterface: DialogInterface, i: Int ->

                }.create()
            alert.show()
        }
    }

    override fun upsertData(req: PfoRecordUpsert) {
        // Title is trimmed but detail is sent exactly as typed.
        req.stdtRegs.title = view!!.findViewById<TextInputLayout>(R.id.input_title).text().trim()
        req.stdtRegs.detail = view!!.findViewById<TextInputLayout>(R.id.input_detail).text()
        // Adds mainTag to the fragment's own set, so it stays there after this call; being a set,
        // repeated calls do not duplicate it.
        checkedTags.add(mainTag())

        checkedTags.forEach {
            req.stdtRegs.tags.add(PfoTagUpsert(it))
        }
    }

    fun setDetail(txt: String) {
        // Writes only when the text differs, so an unchanged value does not fire the detail
        // TextWatcher again.
        if (view!!.findViewById<TextInputLayout>(R.id.input_detail)?.text() ?: "" != txt) {
            view!!.findViewById<TextInputLayout>(R.id.input_detail)?.setText(txt)
        }
    }

    fun setTitle(txt: String) {
        if (view!!.findViewById<TextInputLayout>(R.id.input_title)?.text() ?: "" != txt) {
            view!!.findViewById<TextInputLayout>(R.id.input_title)?.setText(txt)
        }
    }

    /**
     * Used as the template cache key, the default draft key, and the tag always attached on save;
     * subclasses override it.
     */
    open fun mainTag(): String {
        return "1001"
    }

    open fun templateChangeTip(): String {
        return "テンプレートを変更しようとしています。記録内容が保存されていませんがよろしいですか。"
    }

    /**
     * Relative path handed to PfoDownloadText; subclasses can point to a different template file.
     */
    open fun templatePath(): String {
        return "portfolio/daily/resources/json/template.json"
    }
}
