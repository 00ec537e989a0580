/*
 * Records a student's reflection on one mock exam, on top of the daily-record screen it extends.
 * initWithTemplate builds one template per exam in pfoContext().shikenList. Each template is
 * seeded from the default template chosen by getDefaultKey, and from the stored record for that
 * exam if one exists. Choosing a template loads that exam's answers into `exam`. It also swaps the
 * title, detail and images between editing a stored record and starting a new one. On save,
 * upsertData attaches the exam and a tag derived from the exam id. The temporary-draft hooks are
 * empty.
 */
package jp.co.norvivel.manabi.portfolio

import android.content.res.ColorStateList
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import java.util.Locale

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoExam
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplate
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert
import jp.co.norvivel.manabi.portfolio.model.PfoStdtReg
import jp.co.norvivel.manabi.portfolio.model.PfoTagUpsert

import kotlinx.android.synthetic.main.fragment_pfo_record_assessment.view.*

class PfoRecordAssessmentFragment : PfoRecordDailyFragment() {
    // Must be assigned before any call that reaches loadExam, or the lateinit access throws.
    lateinit var exam: PfoRecordExamResultFragment

    /*
    関連モデル:
        PfoRecordExamResult:  一枚の模試の振り返りで答案
        PfoStdtRegs: 一枚の模試の振り返りで記録、テンプレートも含む
     */

    var stdts = listOf<PfoStdtReg>()
    // Holds the bitmaps shown after an image download. checkHasEdited compares them element by
    // element, so a replaced drawable counts as a change.
    var templateImages = mutableListOf<BitmapDrawable>()
    // When non-blank and equal to a template id, initWithTemplate preselects that exam instead of
    // running the default setup.
    var initialId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pfo_record_assessment, container, false)
    }

    // Calls setupUI before the buttons are touched, and notifies the host last so it sees a fully
    // wired view.
    override fun _onViewCreated() {
        setupUI()
        requireView().btn_save.text = "保存する"
        requireView().btn_delete.setOnClickListener {
            delete()
        }
        onReadyCallback?.invoke(this)
    }

    // On cancel, the spinner is moved back to selectedTemplate's index, which fires this listener
    // again with an unchanged item and so does nothing.
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        var item = templates[position]
        if (item != selectedTemplate) {
            if (shouldAlertTemplateChange()) {
                AlertDialog.Builder(requireContext())
                    .setTitle("確認")
                    .setMessage("振り返るテストを変更しようとしています。記録内容が保存されていませんがよろしいですか。")
                    .setCancelable(false)
                    .setPositiveButton("OK") { _, _ ->
                        changeTemplate(item)
                    }.setNegativeButton("キャンセル") { _, _ ->
                        requireView().spinner_tmpl.setSelection(templates.indexOf(selectedTemplate))
                    }.create().show()
            } else {
                changeTemplate(item)
            }
        }
    }

    override fun changeTemplate(item: PfoRecordTemplate) {
        super.changeTemplate(item)
        loadExam(item.id)
    }

    // In edit mode the spinner gets a one-item adapter holding the record's exam name and is
    // disabled. The text listeners are attached 100 ms after the fields are filled.
    override fun initEdit() {
        editingItem?.let { reg ->
            requireView().input_title.setText(reg.title)
            setDetail(reg.detail)
            initEditImages()
            showDelete()
            // 編集時はテンプレート選択肢を固定
            val adapter = ArrayAdapter<String?>(
                requireActivity(), R.layout.pfo_spinner_item, R.id.title,
                listOf(reg.exam?.examName))
            requireView().spinner_tmpl.adapter = adapter
            requireView().spinner_tmpl.isEnabled = false
            requireView().icon_tmpl.imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorTip))
            requireView().txt_example.visibility = View.GONE
            // 選択しているテストの解答も表示
            loadExam(reg.exam?.examId ?: "")
        }
        Handler().postDelayed({
            initListeners()
        }, 100)
    }

    override fun initWithTemplate() {
        var list = ArrayList<PfoRecordTemplate>()
        for (shiken in pfoContext().shikenList) {
            val tmpl = PfoRecordTemplate()
            tmpl.title = shiken.name
            tmpl.id = shiken.examId
            var key = getDefaultKey(shiken.examId)
            tmpl.example = ""
            templates.firstOrNull { it.type == key }?.let { value ->
                tmpl.example = value.example
                tmpl.text = value.text
            }
            stdts.firstOrNull { it.exam?.examId == shiken.examId }?.let { stdt ->
                tmpl.text = stdt.detail
            }
            list.add(tmpl)
        }
        templates = list.toTypedArray()
        // On a match it returns early, so super.initWithTemplate is skipped.
        if (!initialId.isBlank()) {
            templates.find { it.id == initialId }?.let {
                initTemplateSpinner()
                requireView().spinner_tmpl.setSelection(templates.indexOf(it))
                changeTemplate(it)
                Handler().postDelayed({
                    initListeners()
                }, 100)
                return
            }
        }
        super.initWithTemplate()
    }

    // Needs at least 19 characters. Non-numeric fields fall back to 0. Example: type "ss" with
    // characters 12–15 "2019", 16 "1" and 17–18 "02" gives "ss_02", while "2017" gives "ss_01".
    // For "mk", characters 12–15 of 2021 or more give "mk_02", otherwise it stays "mk".
    fun getDefaultKey(examId: String): String {
        var key = ""
        if (examId.length < 19) return key
        val type = getShortType(examId).lowercase(Locale.getDefault())
        if (type.isBlank()) return key
        key = type
        if (key == "ss") {
            val year = examId.substring(12, 16).toIntOrNull() ?: 0
            val month = examId.substring(16, 17).toIntOrNull() ?: 0
            val format = examId.substring(17, 19).toIntOrNull() ?: 0
            key += if (year > 2017 && month < 3 && format <= 2) "_02" else "_01"
        }
        if (key == "mk") {
            val month = examId.substring(12, 16).toIntOrNull() ?: 0
            if (month >= 2021) {
                key = "mk_02"
            }
        }
        return key
    }

    // Takes characters 10–11, so ids shorter than 12 characters throw. "MJ" becomes "MK" when the
    // last character is J, K, M, N or O. Listed codes pass through, and any other code returns "".
    fun getShortType(examId: String): String {
        var value = examId.substring(10, 12)
        when (value) {
            "MJ" -> {
                when (examId.last()) {
                    'J', 'K', 'M', 'N', 'O' -> value = "MK"
                }
            }
            "EA", "EO", "GA", "GS", "LA", "LO", "MM", "MS", "PG", "SS" -> {
            }
            else -> value = ""
        }
        return value
    }

    // Returns the first stored record whose exam id equals the selected template's id, or null
    // when none exists.
    fun findSelectedStdt(): PfoStdtReg? {
        return stdts.firstOrNull { it.exam?.examId == selectedTemplate.id }
    }

    override fun shouldAlertTemplateChange(): Boolean {
        return if (checkHasEdited()) true else super.shouldAlertTemplateChange()
    }

    override fun downloadImageComplete() {
        super.downloadImageComplete()
        templateImages.clear()
        for (imageView in imagePick) {
            if (imageView.drawable is BitmapDrawable) {
                templateImages.add(imageView.drawable as BitmapDrawable)
            }
        }
    }

    // A blank title means no template is chosen, so it returns false. Detail is compared with the
    // template text. Title is compared with the stored record's title, or must be blank when there
    // is no record. Images are checked only while slots[0] is not INVISIBLE: first by count, then
    // element by element.
    fun checkHasEdited(): Boolean {
        if (selectedTemplate.title.isBlank()) return false
        var hasChanged = selectedTemplate.text != requireView().input_detail.text()
        findSelectedStdt()?.let { stdt ->
            hasChanged = hasChanged || stdt.title != requireView().input_title.text()
        } ?: run {
            hasChanged = hasChanged || requireView().input_title.text().isNotBlank()
        }
        return if (hasChanged) {
            true
        } else if (slots[0].visibility != View.INVISIBLE) {
            var imageList = ArrayList<BitmapDrawable>()
            for (imageView in imagePick) {
                if (imageView.drawable is BitmapDrawable) {
                    imageList.add(imageView.drawable as BitmapDrawable)
                }
            }
            if (templateImages.size != imageList.size) {
                true
            } else {
                var hasChangedImage = false
                for ((i, data) in imageList.withIndex()) {
                    hasChangedImage = hasChangedImage || data != templateImages[i]
                }
                hasChangedImage
            }
        } else {
            false
        }
    }

    // Skips the base check when the selected exam already has a stored record.
    override fun validateDetailTemplate() {
        if (findSelectedStdt() == null) {
            super.validateDetailTemplate()
        }
    }

    // The listeners are removed first so the programmatic setText calls below don't count as user
    // edits. editingItem decides between update mode (delete shown) and new mode.
    override fun updateTemplate() {
        requireView().input_title.editText!!.removeTextChangedListener(titleChangeListener)
        requireView().input_detail.editText!!.removeTextChangedListener(detailChangeListener)
        super.updateTemplate()
        findSelectedStdt()?.let { stdt ->
            requireView().input_title.setText(stdt.title)
            showDelete()
            editingItem = stdt
        } ?: run {
            requireView().input_title.setText("")
            hideDelete()
            editingItem = null
        }
        requireView().input_title.clearError()
        requireView().input_detail.clearError()
        requireView().input_title.editText!!.addTextChangedListener(titleChangeListener)
        requireView().input_detail.editText!!.addTextChangedListener(detailChangeListener)
        updateTemplateImages()
    }

    // Empties every image view and the snapshot. templateImages is refilled only when
    // downloadImageComplete runs.
    fun updateTemplateImages() {
        for (imageView in imagePick) {
            imageView.setImageResource(0)
        }
        templateImages.clear()
        initEditImages()
    }

    fun showDelete() {
        requireView().group_delete.visibility = View.VISIBLE
    }

    fun hideDelete() {
        requireView().group_delete.visibility = View.GONE
    }

    override fun onClickSave() {
        if (validate()) {
            showWaiting()
            uploadImages()
        } else {
            scrollToError()
        }
    }

    // An existing record keeps its own exam. A new one gets an exam built from selectedTemplate.
    // The trailing ?: turns a null tag, from a record without an exam id, into "". Blank tags are
    // not added.
    override fun upsertData(stdt: PfoRecordUpsert) {
        super.upsertData(stdt)
        val tagValue = stdt.stdtRegs.let { regs ->
            when {
                editingItem != null -> {
                    editingItem!!.exam?.examId?.let { examTag(it) }
                }
                else -> {
                    regs.exam = PfoExam().also {
                        it.examId = selectedTemplate.id
                        it.examName = selectedTemplate.title
                    }
                    examTag(regs.exam!!.examId ?: "")
                }
            }
        } ?: run { "" }
        if (tagValue.isNotBlank()) {
            stdt.stdtRegs.tags.add(PfoTagUpsert(value = tagValue))
        }
    }

    // Example: type "MK" with a first-eight-digit value of 20190401 becomes "MJ". Type "MS" from
    // 20190401 on, with character 16 "1" or "2" and characters 17–18 "03", "05" or "06", becomes
    // "MS2". A type missing from assessTags yields "".
    fun examTag(examId: String): String {
        if (examId.isBlank()) return ""
        if (examId.length < 19) return ""
        var type = getShortType(examId)
        val date = examId.substring(0, 8).toIntOrNull() ?: 0
        val m1 = examId.substring(16, 17)
        val m2 = examId.substring(17, 19)
        if (type == "MK") {
            if (date > 20190331) {
                type = "MJ"
            }
        } else if (type == "MS") {
            if (date >= 20190401 && listOf("1", "2").contains(m1) && listOf("03", "05", "06").contains(m2)) {
                type = "MS2"
            }
        }
        return assessTags[type] ?: ""
    }

    // The id must be set before load so the answer fragment fetches the right exam.
    fun loadExam(examId: String) {
        exam.examId = examId
        exam.load()
    }

    override fun mainTag() = "1002"
    override fun templateChangeTip() = "振り返るテストを変更しようとしています。記録内容が保存されていませんがよろしいですか。"

    // Temporary drafts are turned off for this screen.
    override fun loadTmp() {}
    override fun saveTmp() {}
    override fun clearTmp() {}
}
