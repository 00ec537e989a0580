package jp.co.norvivel.manabi.portfolio.jep

/**
 * Keys repeat in runs of three (最優秀賞, 優秀賞, その他), so one label maps to many codes and cannot be
 * turned back into a single code. mapOf keeps the written order when iterated, so P001 to P003
 * come after P024.
 */
val jepMVPCommendation = mapOf(
    "P004" to "最優秀賞",
    "P005" to "優秀賞",
    "P006" to "その他",
    "P007" to "最優秀賞",
    "P008" to "優秀賞",
    "P009" to "その他",
    "P010" to "最優秀賞",
    "P011" to "優秀賞",
    "P012" to "その他",
    "P013" to "最優秀賞",
    "P014" to "優秀賞",
    "P015" to "その他",
    "P016" to "最優秀賞",
    "P017" to "優秀賞",
    "P018" to "その他",
    "P019" to "最優秀賞",
    "P020" to "優秀賞",
    "P021" to "その他",
    "P022" to "最優秀賞",
    "P023" to "優秀賞",
    "P024" to "その他",
    "P001" to "最優秀賞",
    "P002" to "優秀賞",
    "P003" to "その他",
    "P025" to "最優秀賞",
    "P026" to "優秀賞",
    "P027" to "その他"
)

/**
 * Most runs have six levels, but the runs from P666 on add 学校, giving seven. Code ranges are
 * therefore not all the same width.
 */
val jepRepresentativeLevel = mapOf(
    "P648" to "全国",
    "P649" to "ブロック（東北・関東・近畿・九州等）",
    "P650" to "都道府県",
    "P651" to "地区",
    "P652" to "市区町村",
    "P653" to "その他",
    "P654" to "全国",
    "P655" to "ブロック（東北・関東・近畿・九州等）",
    "P656" to "都道府県",
    "P657" to "地区",
    "P658" to "市区町村",
    "P659" to "その他",
    "P660" to "全国",
    "P661" to "ブロック（東北・関東・近畿・九州等）",
    "P662" to "都道府県",
    "P663" to "地区",
    "P664" to "市区町村",
    "P665" to "その他",
    "P666" to "全国",
    "P667" to "ブロック（東北・関東・近畿・九州等）",
    "P668" to "都道府県",
    "P669" to "地区",
    "P670" to "市区町村",
    "P671" to "学校",
    "P672" to "その他",
    "P673" to "全国",
    "P674" to "ブロック（東北・関東・近畿・九州等）",
    "P675" to "都道府県",
    "P676" to "地区",
    "P677" to "市区町村",
    "P678" to "学校",
    "P679" to "その他",
    "P680" to "全国",
    "P681" to "ブロック（東北・関東・近畿・九州等）",
    "P682" to "都道府県",
    "P683" to "地区",
    "P684" to "市区町村",
    "P685" to "学校",
    "P686" to "その他"
)

/**
 * P731 to P733 are a separate three-entry set placed ahead of the 段/級 runs. Each 段/級 run is
 * sixteen codes, from 十段 down to その他.
 */
val jepTechnicalRank = mapOf(
    "P731" to "代表メンバー",
    "P732" to "強化指定選手",
    "P733" to "その他",
    "P192" to "十段",
    "P193" to "九段",
    "P194" to "八段",
    "P195" to "七段",
    "P196" to "六段",
    "P197" to "五段",
    "P198" to "四段",
    "P199" to "三段",
    "P200" to "二段",
    "P201" to "初段",
    "P202" to "１級",
    "P203" to "２級",
    "P204" to "３級",
    "P205" to "４級",
    "P206" to "５級",
    "P207" to "その他",
    "P208" to "十段",
    "P209" to "九段",
    "P210" to "八段",
    "P211" to "七段",
    "P212" to "六段",
    "P213" to "五段",
    "P214" to "四段",
    "P215" to "三段",
    "P216" to "二段",
    "P217" to "初段",
    "P218" to "１級",
    "P219" to "２級",
    "P220" to "３級",
    "P221" to "４級",
    "P222" to "５級",
    "P223" to "その他",
    "P224" to "十段",
    "P225" to "九段",
    "P226" to "八段",
    "P227" to "七段",
    "P228" to "六段",
    "P229" to "五段",
    "P230" to "四段",
    "P231" to "三段",
    "P232" to "二段",
    "P233" to "初段",
    "P234" to "１級",
    "P235" to "２級",
    "P236" to "３級",
    "P237" to "４級",
    "P238" to "５級",
    "P239" to "その他",
    "P240" to "十段",
    "P241" to "九段",
    "P242" to "八段",
    "P243" to "七段",
    "P244" to "六段",
    "P245" to "五段",
    "P246" to "四段",
    "P247" to "三段",
    "P248" to "二段",
    "P249" to "初段",
    "P250" to "１級",
    "P251" to "２級",
    "P252" to "３級",
    "P253" to "４級",
    "P254" to "５級",
    "P255" to "その他"
)

/**
 * Runs of four codes, declared out of numeric order. P711 and P715 say 部長・主将 where the others say
 * 部長.
 */
val jepPostName = mapOf(
    "P711" to "部長・主将（など組織の長）",
    "P712" to "副部長・副主将（など組織の副長）",
    "P713" to "パートリーダー（など組織内のパート・グループの長）",
    "P714" to "その他（上記に当てはまらない場合）",
    "P687" to "部長（など組織の長）",
    "P688" to "副部長（など組織の副長）",
    "P689" to "パートリーダー（など組織内のパート・グループの長）",
    "P690" to "その他（上記に当てはまらない場合）",
    "P691" to "部長（など組織の長）",
    "P692" to "副部長（など組織の副長）",
    "P693" to "パートリーダー（など組織内のパート・グループの長）",
    "P694" to "その他（上記に当てはまらない場合）",
    "P695" to "部長（など組織の長）",
    "P696" to "副部長（など組織の副長）",
    "P697" to "パートリーダー（など組織内のパート・グループの長）",
    "P698" to "その他（上記に当てはまらない場合）",
    "P715" to "部長・主将（など組織の長）",
    "P716" to "副部長・副主将（など組織の副長）",
    "P717" to "パートリーダー（など組織内のパート・グループの長）",
    "P718" to "その他（上記に当てはまらない場合）",
    "P699" to "部長（など組織の長）",
    "P700" to "副部長（など組織の副長）",
    "P701" to "パートリーダー（など組織内のパート・グループの長）",
    "P702" to "その他（上記に当てはまらない場合）",
    "P703" to "部長（など組織の長）",
    "P704" to "副部長（など組織の副長）",
    "P705" to "パートリーダー（など組織内のパート・グループの長）",
    "P706" to "その他（上記に当てはまらない場合）",
    "P707" to "部長（など組織の長）",
    "P708" to "副部長（など組織の副長）",
    "P709" to "パートリーダー（など組織内のパート・グループの長）",
    "P710" to "その他（上記に当てはまらない場合）"
)

/**
 * Keys are strings, so a numeric value must be turned into text before the lookup. Any key other
 * than "1" or "2" gives null.
 */
val jepSoleTeam = mapOf(
    "1" to "単独",
    "2" to "共同"
)

val jepDispatchParticipation = mapOf(
    "P499" to "福祉法人",
    "P500" to "ＮＰＯ法人",
    "P501" to "ボランティアグループ・サークル",
    "P502" to "財団法人",
    "P503" to "企業",
    "P504" to "その他",
    "P505" to "福祉法人",
    "P506" to "ＮＰＯ法人",
    "P507" to "ボランティアグループ・サークル",
    "P508" to "財団法人",
    "P509" to "企業",
    "P510" to "その他"
)

/**
 * Same string-key rule as jepSoleTeam: "1" is 有, "2" is 無, and anything else gives null.
 */
val jepPresenceOfSelection = mapOf(
    "1" to "有",
    "2" to "無"
)
