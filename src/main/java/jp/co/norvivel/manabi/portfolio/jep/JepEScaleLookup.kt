package jp.co.norvivel.manabi.portfolio.jep

import jp.co.norvivel.manabi.portfolio.model.PfoJepEventInfo

// 大会規模
internal val JepEScaleLookup = pfo@{ it: String, _: PfoJepEventInfo ->
    jepTournamentScale[it]
}
