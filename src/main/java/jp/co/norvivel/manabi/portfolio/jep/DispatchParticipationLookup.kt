package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

/**
 * The match on その他 is exact equality; every other value, empty included, takes the mapped-label
 * branch.
 */
object DispatchParticipationLookup : (String, PfoJepEventInfo) -> String? {
    operator override fun invoke(value: String, info: PfoJepEventInfo): String? {
        // "Other" shows the free-text entry instead of the mapped label
        return if (value == "その他") info.detail("dispatch_type_text")
               else                  jepDispatchParticipation[info.detail("dispatch_participation")]
    }
}
