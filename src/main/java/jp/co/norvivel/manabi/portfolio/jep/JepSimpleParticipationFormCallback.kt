/*
 * Maps a raw participation_form value to display text through the jepParticipationForm table.
 */
package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

internal object JepSimpleParticipationFormCallback : JepDetailCallbackAlgorithm {
    override fun invoke(value: String, info: PfoJepEventInfo): String? {
        return jepParticipationForm[value]
    }
}
