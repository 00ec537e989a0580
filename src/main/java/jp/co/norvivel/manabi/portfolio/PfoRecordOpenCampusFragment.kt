/*
 * Records an open-campus visit as one tab of the portfolio record screen, adding a school, campus,
 * visit date and star rating to the daily-record form it extends. A school chosen in the search
 * activity comes back through pfoContext().searchSelectSchool, and choosing one refills the campus
 * spinner. Year, month and day use -1 for "unset", and month is zero-based as in Calendar. Drafts
 * are saved, loaded and removed in appStorage under the saveTag() key, while initEdit fills the
 * fields from an existing record's openCampus.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.DatePickerDialog
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.orhanobut.logger.Logger

import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.appStorage
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoCampus
import jp.co.norvivel.manabi.portfolio.model.PfoOpenCampu
import jp.co.norvivel.manabi.portfolio.model.PfoRecordUpsert

import kotlinx.android.synthetic.main.pfo_record_opencampus.*

class PfoRecordOpenCampusFragment : PfoRecordDailyFragment(), DatePickerDialog.OnDateSetListener {

    // Set only from the search result, a loaded draft or the edited record; null makes
    // validateSchool flag the school field.
    var selectedSchool: PfoCampus? = null
    // -1 in year means no date chosen, and pickDate, updateDate and validateDate all test for it.
    var year: Int = -1
    var month: Int = -1
    var day: Int = -1

    // Count of filled stars, from 1 up to the number of children in stars; 3 is also the default
    // when a draft has no saved rating.
    var selectedStar: Int = 3;

    override fun mainTag(): String {
        return "1003"
    }

    init {
        tabTitle = "オープンキャンパス"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.pfo_record_opencampus, container, false)
    }

    // onReadyCallback fires only after setupUI has run, so whoever receives it sees the stars
    // already drawn.
    override fun _onViewCreated() {
        setupUI()

        onReadyCallback?.invoke(this)
    }

    override fun setupUI() {
        super.setupUI()

        // Both template views are hidden; here the detail text is filled by initWithTemplate
        // instead.
        view!!.findViewById<FrameLayout>(R.id.txt_template).visibility = View.GONE
        view!!.findViewById<FrameLayout>(R.id.select_template).visibility = View.GONE

        updateStars()
    }

    private fun updateStars() {
        // Fills the first selectedStar children and outlines the rest; with selectedStar 3,
        // children 0, 1 and 2 are filled and any later ones outlined.
        for (i in 0 until stars.childCount) {
            val button = stars.getChildAt(i) as ImageView
            button.setImageResource(
                if (i < selectedStar) R.drawable.ic_star_24dp
                else R.drawable.ic_star_border_24dp
            )
        }
    }

    // mainTag() followed by "opencampus"; saveTmp, loadTmp and clearTmp all use this key, so it
    // must stay the same for a draft to be found again.
    override fun saveTag(): String {
        return mainTag() + "opencampus"
    }

    override fun initListeners() {
        super.initListeners()

        date_area.setOnClickListener {
            pickDate()
        }

        for (i in 0 until stars.childCount) {
            val button = stars.getChildAt(i)
            // The child index is kept as the view tag so one shared handler can turn it into a
            // rating; tapping index 1 gives selectedStar 2.
            button.tag = i
            button.setOnClickListener { view ->
                val index = view.tag as Int
                selectedStar = index + 1;
                updateStars()
            }
        }

        // Setting all three back to -1 empties input_date and makes validateDate fail again.
        btn_clear_date.setOnClickListener {
            year = -1
            month = -1
            day = -1
            updateDate()
        }

        school_area.setOnClickListener {
            Logger.d("click school")
            val intent = Intent(activity, PfoSearchSchoolActivity::class.java)
            // The chosen school is not read from the result Intent; the search screen leaves it in
            // pfoContext().searchSelectSchool, which onActivityResult reads.
            startActivityForResult(intent, RequestSearchSchool)
        }

        btn_help.setOnClickListener {
            val intent = Intent(activity, PfoOpenCampusHelp::class.java)
            startActivity(intent)
        }

    }

    private fun pickDate() {

        // With no date chosen, the dialog opens on today's date, and these fields stay unset
        // until a date is picked.
        var initYear = year
        var initMonth = month
        var initDay = day
        if (year == -1) {

            val cal = java.util.Calendar.getInstance()
            initYear = cal.get(java.util.Calendar.YEAR)
            initMonth = cal.get(java.util.Calendar.MONTH)
            initDay = cal.get(java.util.Calendar.DAY_OF_MONTH)

        }

        val dialog = DatePickerDialog(this.requireContext(), this, initYear, initMonth, initDay)
        dialog.show()

    }

    // Month is stored zero-based as the dialog gives it, so a pick of the 5th of March gives month
    // 2 and day 5.
    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        Logger.d("set date $year $month $dayOfMonth")
        this.year = year
        this.month = month
        this.day = dayOfMonth

        updateDate()

    }

    private fun updateDate() {

        if (year >= 0) {
            // Month is shown plus one, so month 2 and day 5 display as "3 / 5" after the year.
            input_date.setText("${year} / ${month + 1} / ${day}")
        } else {
            input_date.setText("")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked; only a non-null searchSelectSchool changes anything, and
        // clearing it afterwards stops the same choice being applied again on a later return.
        if (requestCode == RequestSearchSchool) {
            val selected = pfoContext().searchSelectSchool
            if (selected != null) {
                selectedSchool = selected
                updateSchool()
                updateCampus()
                pfoContext().searchSelectSchool = null
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun updateSchool() {
        input_school.setText(selectedSchool?.label ?: "")
    }

    // Returns the options placed in the spinner so callers can find a saved campus's position; a
    // school with no campuses gets one default entry, and with no school the spinner is untouched
    // and an empty list comes back.
    private fun updateCampus(): List<String> {

        var options: List<String> = emptyList()
        selectedSchool?.let {

            options = if (it.campus.isEmpty()) listOf("本学キャンパス") else it.campus.toList()

            val adapter = ArrayAdapter(
                requireActivity(),
                android.R.layout.simple_spinner_dropdown_item,
                options
            )

            spinner_campus.adapter = adapter

            // Once a school is set, the spinner icon is tinted with the accent color and the
            // placeholder is hidden; nothing in this class reverses either.
            ImageViewCompat.setImageTintList(
                campus_spinner_icon,
                ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorAccent))
            )

            campus_ph.visibility = View.INVISIBLE

        }

        return options

    }

    override fun initWithTemplate() {
        input_detail.setText("■オープンキャンパス参加の背景・目的\n\n■キャンパスの雰囲気\n\n■施設・設備（図書館・研究室・学食など）\n\n■参加したイベント（模擬授業・入試説明会など）\n\n■その他（サークル活動や就職状況など）\n\n■結果・結論（気持ちが深まったこと、変わったこと）\n\n■今後どうしていきたいか\n")

        // loadTmp runs after the template is written, so a saved draft's detail replaces it; a
        // draft with no detail falls back to the same template text.
        loadTmp()

        // Listeners are attached 100 ms later through a Handler rather than at once.
        Handler().postDelayed({
            initListeners()
        }, 100)
    }

    override fun initEdit() {

        editingItem?.openCampus?.let { openCampus ->
            val school = pfoContext().campus?.findByUG(openCampus.ugCode)
            selectedSchool = school
            updateSchool()

            val options = updateCampus()

            // The campus is looked up in the returned options, so the default entry given to a
            // school without campuses can be selected too.
            val pos = options.indexOf(openCampus.campus)
            if (pos >= 0) {
                spinner_campus.setSelection(pos)
            }

            // Parsed with the yyyyMMdd pattern that upsertData writes; a parse failure is only
            // logged and leaves year, month and day as they were.
            val format = java.text.SimpleDateFormat("yyyyMMdd")

            try {
                val date = format.parse(openCampus.ymd)
                val cal = java.util.Calendar.getInstance()
                cal.time = date
                year = cal.get(java.util.Calendar.YEAR)
                month = cal.get(java.util.Calendar.MONTH)
                day = cal.get(java.util.Calendar.DAY_OF_MONTH)
            } catch (e: Exception) {
                Logger.e(e, "")
            }

            updateDate()

            selectedStar = openCampus.evaluationInt
            updateStars()

        }

        super.initEdit()
    }

    override fun validate(): Boolean {

        // All three checks run even when the parent fails, so every field shows its error
        // together; the school or date error alone is enough to fail.
        val passed = super.validate()
        validateSchool()
        validateCampus()
        validateDate()

        if (input_school.error != null) {
            return false
        }

        if (input_date.error != null) {
            return false
        }

        return passed

    }

    private fun validateSchool() {
        if (selectedSchool == null) {
            input_school.error2("必須項目です。入力してください。")
        } else {
            input_school.clearError()
        }
    }

    private fun validateDate() {
        if (year == -1) {
            input_date.error2("必須項目です。選択してください。")
        } else {
            input_date.clearError()
        }
    }

    private fun validateCampus() {

    }

    override fun validateDetailTemplate() {
        // This is the same text initWithTemplate inserts, so saving the template unchanged flags
        // the detail field.
        if (input_detail.text() == "■オープンキャンパス参加の背景・目的\n\n■キャンパスの雰囲気\n\n■施設・設備（図書館・研究室・学食など）\n\n■参加したイベント（模擬授業・入試説明会など）\n\n■その他（サークル活動や就職状況など）\n\n■結果・結論（気持ちが深まったこと、変わったこと）\n\n■今後どうしていきたいか\n") {
            input_detail.error2("本文を入力後、保存してください。")
        }
    }

    override fun scrollToError() {

        // The scroll target follows form order: school first, then date, then whatever the parent
        // checks.
        if (input_school.error != null) {
            scrollToView(scroll_view, school_start)
        } else if (input_date.error != null) {
            scrollToView(scroll_view, date_start)
        } else {
            super.scrollToError()
        }

    }

    override fun popupSaveTagDialog() {
        PfoSaveTagDialog(
            requireActivity(),
            R.style.AppTheme_Dialog,
            mainTag(),
            true,
            checkedTags.toMutableList(),
            onSelectTag
        ).show()
    }

    override fun upsertData(stdt: PfoRecordUpsert) {
        super.upsertData(stdt)

        val openCampus = PfoOpenCampu()
        openCampus.campus = spinner_campus.selectedItem.toString()

        // The rating is stored as text, so 4 becomes "4"; initEdit reads it back through
        // evaluationInt.
        openCampus.evaluation = selectedStar.toString()

        selectedSchool?.let {
            openCampus.name = it.label
            openCampus.ugCode = it.uc
        }

        // Month goes from zero-based to calendar numbering and both parts are padded to two
        // digits, so month 2 and day 5 give "0305" after the year.
        val month = (month + 1).toString().padStart(2, '0')
        val day = day.toString().padStart(2, '0')
        val ymd = "${year}${month}${day}"

        openCampus.ymd = ymd

        stdt.openCampus = openCampus

    }

    override fun saveTmp() {
        super.saveTmp()
        val key = saveTag()

        // With no school, empty strings are written, so loadTmp's isNullOrEmpty check skips
        // restoring both the school and the campus.
        selectedSchool?.let {

            appStorage().portfolioSet(key, "school", it.uc)
            appStorage().portfolioSet(key, "campus", spinner_campus.selectedItem.toString())

        } ?: run {

            appStorage().portfolioSet(key, "school", "")
            appStorage().portfolioSet(key, "campus", "")

        }

        // An unset date is saved as -1, which is also the default loadTmp uses when reading it
        // back.
        appStorage().portfolioSet(key, "year", year)
        appStorage().portfolioSet(key, "month", month)
        appStorage().portfolioSet(key, "day", day)
        appStorage().portfolioSet(key, "star", selectedStar)
    }

    override fun loadTmp() {
        super.loadTmp()

        val key = saveTag()

        val uc = appStorage().portfolioGetString(key, "school")
        if (!uc.isNullOrEmpty()) {
            // select school
            val school = pfoContext().campus?.findByUG(uc)
            if (school != null) {

                selectedSchool = school
                updateSchool()

                updateCampus()

                // select campus
                val campus = appStorage().portfolioGetString(key, "campus")
                // If the saved campus is not in the list, the spinner stays where updateCampus
                // left it.
                val pos = school.campus.indexOf(campus)
                if (pos >= 0) {
                    spinner_campus.setSelection(pos)
                }

            }

        }

        year = appStorage().portfolioGetInt(key, "year", -1)
        month = appStorage().portfolioGetInt(key, "month", -1)
        day = appStorage().portfolioGetInt(key, "day", -1)

        updateDate()

        // Missing keys fall back to -1 for the date parts and 3 stars, the same values a fresh
        // form starts with.
        selectedStar = appStorage().portfolioGetInt(key, "star", 3)
        updateStars()

        val detail = appStorage().portfolioGetString(key, "detail", "■オープンキャンパス参加の背景・目的\n\n■キャンパスの雰囲気\n\n■施設・設備（図書館・研究室・学食など）\n\n■参加したイベント（模擬授業・入試説明会など）\n\n■その他（サークル活動や就職状況など）\n\n■結果・結論（気持ちが深まったこと、変わったこと）\n\n■今後どうしていきたいか\n")
        input_detail.setText(detail!!)

    }

    override fun clearTmp() {
        super.clearTmp()
        val key = saveTag()
        // An "openCampus" entry is removed as well as each key that saveTmp writes here.
        appStorage().portfolioRemove(key, "openCampus")

        appStorage().portfolioRemove(key, "school")
        appStorage().portfolioRemove(key, "campus")

        appStorage().portfolioRemove(key, "year")
        appStorage().portfolioRemove(key, "month")
        appStorage().portfolioRemove(key, "day")

        appStorage().portfolioRemove(key, "star")
    }

}
