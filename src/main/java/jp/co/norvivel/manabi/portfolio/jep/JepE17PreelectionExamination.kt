/*
 * Maps a preliminary-round code to its text through jepPreelectionExamination and ignores info;
 * JepE2PreelectionExamination does the same lookup.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

object JepE17PreelectionExamination : JepDetailCallbackContentCallback {
  override fun invoke(value: String, info: PfoJepEventInfo): String? {
    return jepPreelectionExamination.get(value)
  }
}
