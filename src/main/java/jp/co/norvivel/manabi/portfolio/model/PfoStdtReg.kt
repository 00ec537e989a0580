/*
 * Builds display fields for one registration: setup picks the section title from the first tag,
 * copies the later tags into bottomTags, and for code 1005 writes numbered review answers into
 * detail. Strength labels are looked up in the templates from pfoContext(), so those templates
 * need to be loaded before setup runs.
 */
package jp.co.norvivel.manabi.portfolio.model

import jp.co.norvivel.manabi.pfoContext

class PfoStdtReg : PfoTimelineItem() {
	var title = ""
	var detail = ""
	var bottomTags: MutableList<PfoTag> = mutableListOf()
	var showOpenCampus = false
	var openCampus: PfoOpenCampu? = null
	var exam: PfoExam? = null
	var reviewRecord: PfoReviewRecord? = null

	override fun setup() {
		super.setup()

        if (null != openCampus) {
            openCampus?.setup()
        }
		if (tags.isNotEmpty()) {
			val tag = tags[0]
			// Code 1002 takes the section title from the exam name, or empty text when there is no
			// exam.
			when(tag.tag) {
				"1002" -> secTitleTxt = exam?.examName ?: ""
				"1003" -> {
					// If tag 2008 is present, it moves to index 1 and becomes secTitleTag: [1003,
					// A, 2008] becomes [1003, 2008, A].
					if (null != openCampus && tags.size > 1) {
						val tmpTags = tags.toMutableList()
						val academicTag =
							tmpTags.find { pfoTag -> pfoTag.tag == "2008" }
						if (academicTag != null) {
							secTitleTag = academicTag
							tmpTags.remove(academicTag)
							tmpTags.add(1, academicTag)
							tags = tmpTags.toTypedArray()
						}
					}
				}
			}

			// Every tag after the first is appended to bottomTags, which setup does not clear.
			for (i in 1 until tags.size) {
				bottomTags.add(tags[i])
			}

			if (tag.tag == "1005") {
				if (null != reviewRecord) {
					if (null != reviewRecord?.detail) {
						if (null != reviewRecord?.detail?.qa) {
							detail = ""
							// i numbers the appended sections: after three qa entries it is 4.
							var i = 1
							reviewRecord?.detail?.qa?.forEach { pfoQaQuestion ->
								detail += pfoQaQuestion.ques + "\n" +
								pfoQaQuestion.ans + "\n\n"
								i++
							}
							if (null != reviewRecord?.strength) {
								var strengthStr = ""
								reviewRecord?.strength?.forEach { pfoStrengthAnswerList ->
									pfoStrengthAnswerList.questions.forEach { pfoStrengthAnswerItem ->
										if (pfoStrengthAnswerItem.selected == 1)
											strengthStr += getStrengthText(pfoStrengthAnswerItem.id) + "／"
									}
								}
								// Drops the trailing separator: "A／B／" becomes "A／B".
								strengthStr = if(strengthStr == "") "" else strengthStr.substring(0, strengthStr.length - 1)
								if(strengthStr != "") {
									detail += i.toString() + ".これまでの学校生活を振り返り、自身の強みだと思う項目を選択しましょう。\n" +
												strengthStr + "\n\n"
									i++
								}
							}
							if (null != reviewRecord?.evaluation) {
								// Evaluation keys other than 2, 1 and 0 add only the heading.
								detail += i.toString() + ".これらの活動に対する取り組みの姿勢として、当てはまるものを選んでください。\n" + (selfEvaluation[reviewRecord?.evaluation] ?: "")
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the text of the first template question whose id matches, or empty text when
	 * templates are missing or nothing matches.
	 */
	fun getStrengthText(id : String) : String {
		val strengthTmp = pfoContext().strengthTemplates
		if (null != strengthTmp) {
			if (strengthTmp.tmplates.isNotEmpty()) {
				val templates = strengthTmp.tmplates
				for (i in templates.indices) {
					val questions = templates[i].questions
					for (j in questions.indices) {
						if (questions[j].id == id) {
							return questions[j].text
						}
					}
				}
			}
		}
		return ""
	}
}

private val selfEvaluation = mapOf("2" to "◎：「自ら考えて」取り組めていることがある",
							"1" to "〇：「周囲からの指示に沿って」取り組めていることがある",
							"0" to "△：どちらとも言えない")
