/*
 * A list section that holds either a header string or one StudyItem.
 */
package jp.co.norvivel.manabi.timer

import aws.model.StudyItem
import com.chad.library.adapter.base.entity.SectionEntity

class TimerStudyItemSection : SectionEntity<StudyItem> {
    constructor(isHeader: Boolean, header: String) : super(isHeader, header)
    constructor(t: StudyItem) : super(t)
}
