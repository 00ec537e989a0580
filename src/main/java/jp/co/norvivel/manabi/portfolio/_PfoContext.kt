/*
 * Plain mutable holder with no synchronization or copying, so callers read and replace its fields
 * directly. The map fields are LinkedHashMaps, so iteration follows insertion order. Every field
 * starts as null, empty or a default-constructed model. Only tagModal has custom logic, in its
 * setter.
 */
package jp.co.norvivel.manabi.portfolio

import android.graphics.Bitmap

import java.util.ArrayList

import jp.co.norvivel.manabi.portfolio.model.PfoCampus
import jp.co.norvivel.manabi.portfolio.model.PfoCampusDict
import jp.co.norvivel.manabi.portfolio.model.PfoRecordTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoShiken
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthAnswers
import jp.co.norvivel.manabi.portfolio.model.PfoStrengthTemplates
import jp.co.norvivel.manabi.portfolio.model.PfoTagModal
import jp.co.norvivel.manabi.portfolio.model.PfoTimelineItem

/**
 * アクティビティをまたいで利用するデータを保持する。
 */
class _PfoContext() {
    var editingItem : PfoTimelineItem? = null
    var campus : PfoCampusDict? = null
    var searchSelectSchool : PfoCampus? = null
    var recordCategoryUrl: String = ""
    var detailBuilders: MutableMap<String, MutableList<JepDetailItem>> = linkedMapOf()
    var photoViewerPhotos: ArrayList<Bitmap> = arrayListOf()
    var recordTemplates: MutableMap<String, PfoRecordTemplates> = linkedMapOf()
    var strengthTemplates = PfoStrengthTemplates()
    var strengthAnswers = PfoStrengthAnswers()
    var shikenList = arrayOf<PfoShiken>()
    var tagModal : PfoTagModal? = null
        set(value) {
            value?.setup()
            field = value
        }
}
