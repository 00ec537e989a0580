/*
 * Holds title, detail, exam and tags; regDateTime is stamped at construction with local time to
 * milliseconds.
 */
package jp.co.norvivel.manabi.portfolio.model

import java.text.SimpleDateFormat
import java.util.Date

class PfoStdtUpsert {
	var regDateTime: String = SimpleDateFormat("yyyyMMddHHmmssSSS").format(Date())
	var title = ""
	var detail = ""
	var exam: PfoExam? = null
	var tags: MutableList<PfoTagUpsert> = ArrayList()
}
