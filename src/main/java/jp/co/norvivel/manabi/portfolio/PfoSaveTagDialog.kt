/*
 * Lets the user pick sub tags under one main tag. onCreate inflates the layout and builds the list
 * from the entry in pfoContext().tagModal.tags1 whose tag equals mainTag, taking its tags2 then
 * its tags3. It hands that list and selectedList to PfoSaveTagListViewAdapter. Close and cancel
 * only dismiss. Complete calls setGA, passes the adapter's rtnSaveSubTags_2 to
 * listener.saveTagInfo and then dismisses. main_tag_name must be found before the list is built,
 * because building it writes the main tag's name.
 */
package jp.co.norvivel.manabi.portfolio

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import jp.co.norvivel.manabi.GA
import jp.co.norvivel.manabi.R
import jp.co.norvivel.manabi.pfoContext
import jp.co.norvivel.manabi.portfolio.model.PfoTag

/**
 * 保存サブタグ選択ダイアログ
 */
class PfoSaveTagDialog(
    context: Context,
    themeStyle: Int,
    private val mainTag: String,
    private val isOpenCampus: Boolean,
    private val selectedList: MutableList<String>,
    private val listener: CheckListListener
) : Dialog(context, themeStyle) {

    private val dialogContext = context
    private var main_tag_name: TextView? = null
    private var pfoSaveTagListViewAdapter : PfoSaveTagListViewAdapter? = null
    /**
     * Set only in onCreate; reading it earlier throws.
     */
    private lateinit var modelArrayList: MutableList<PfoTag>


    interface CheckListListener {
        fun saveTagInfo(list: List<String>)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activityContext = LayoutInflater.from(dialogContext)
        val view = activityContext.inflate(R.layout.activity_pfo_save_tag_dialog, null)

        setContentView(view)
        // Both the root and mainview are clipped to their outlines so content stays inside their
        // background shapes.
        view.clipToOutline = true
        view.findViewById<View>(R.id.mainview).clipToOutline = true
        val lv_subtag = view.findViewById<ListView>(R.id.lv_subtag)

        // Must come before the next call, which sets this view's text.
        main_tag_name = view.findViewById(R.id.main_tag_name)

        modelArrayList = getPfoSubTagModel(mainTag)
        pfoSaveTagListViewAdapter = PfoSaveTagListViewAdapter(context, modelArrayList, selectedList)
        lv_subtag.adapter = pfoSaveTagListViewAdapter

        val btn_close = view.findViewById<ImageView>(R.id.btn_close)
        btn_close.setOnClickListener {
            dismiss()
        }

        val lbtn_cancel = view.findViewById<TextView>(R.id.btn_cancel)
        lbtn_cancel.setOnClickListener {
            dismiss()
        }

        val lbtn_complete = view.findViewById<TextView>(R.id.btn_complete)
        lbtn_complete.setOnClickListener {
            setGA()
            // リストを返す
            val rtnList = pfoSaveTagListViewAdapter?.rtnSaveSubTags_2 ?: mutableListOf("")
            listener.saveTagInfo(rtnList)
            dismiss()
        }
    }

    /**
     * 活動記録サブタグ一覧を取得する
     */
    private fun getPfoSubTagModel(mainTag: String): MutableList<PfoTag> {
        val pfoSubTagList = mutableListOf<PfoTag>()

        // サブタグ取得
        val pfoSubTagListModal = pfoContext().tagModal
        val pfoSubTagListModalArray = pfoSubTagListModal?.tags1
        // With no tag data the dialog shows an empty list and the main tag name is left unset.
        if (pfoSubTagListModalArray.isNullOrEmpty()) {
            return pfoSubTagList
        }

        // 指定サブタグを取得
        for (pfoSubTagListModalObject in pfoSubTagListModalArray) {
            // Every entry with this tag contributes its sub tags; if several match, the name shown
            // is the last one's.
            if (pfoSubTagListModalObject.tag != mainTag) continue
            main_tag_name?.text = pfoSubTagListModalObject.tagName

            // 第1階層のサブタグ
            for (pfoSubTagModel in pfoSubTagListModalObject.tags2) {
                pfoSubTagList.add(pfoSubTagModel)
            }

            // 第2階層のサブタグ
            pfoSubTagListModalObject.tags3.forEach{
                pfoSubTagList.add(it)
            }
        }

        // One code is removed depending on the flag: with isOpenCampus false, sub tags 2001 and
        // 2008 become just 2001.
        if (!isOpenCampus) { // キャリア
            return pfoSubTagList.filter {it.tag != "2008" }.toMutableList()
        } else {// オープンキャンパス
            return pfoSubTagList.filter {it.tag != "3017" }.toMutableList()
        }
    }

    // GA
    private fun setGA(){
        // daily活動記録
        if (mainTag == "1001"){
            GA.event("pf_dailyrecord_save")
        } else if (mainTag == "1003"){
            // キャリアかオープンキャンパス
            if (isOpenCampus) {// true:オープンキャンパス
                GA.event("pf_opencampusrrecord_save")
            } else {// false:キャリア
                GA.event("pf_careerrecord_save")
            }
        }
    }
}
