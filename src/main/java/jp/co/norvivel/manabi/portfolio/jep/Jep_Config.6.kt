package jp.co.norvivel.manabi.portfolio.jep

/**
 * 学校等の訪問の目的のラベル
 */
val jepVisitPurpose = mapOf(
	"P511"	to "実験",
	"P512"	to "見学",
	"P513"	to "指導",
	"P514"	to "その他"
)

/**
 * 単著・共著のラベル
 */
val jepCollaborationSole = mapOf(
	"1"		to "単著",
	"2"		to "共著"
)

/**
 * 英語の論文のラベル
 */
val jepEnglishThesis = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 論文指導のラベル
 */
val jepThesisGuidance = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 事前審査の有無のラベル
 */
val jepPreelectionExamination = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 団体・個人
 */
val jepTeamSole = mapOf(
	"1"		to "団体",
	"2"		to "個人"
)

/**
 * 集団規模のラベル
 */
val jepGroupScale = mapOf(
	"P515"		to "全校",
	"P516"		to "学年",
	"P517"		to "学級",
	"P518"		to "その他"
)

/**
 * 当選
 */
val jepElected = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 単独・共同
 */
val jepSoleTeam = mapOf(
	"1"		to "単独",
	"2"		to "共同"
)

/**
 * 選考の有無
 */
val jepPresenceOfSelection = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 選抜の有無
 */
val jepStudyProgramSelect = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 活動単位
 */
val jepActivityUnit = mapOf(
	"1"			to "団体所属",
	"2"			to "個人"
)

/**
 * 有効期限の有無
 */
val jepExpirationDatePresence = mapOf(
	"1"	to "有",
	"2"	to "無"
)

/**
 * 「JAPAN e-Portfolio」連携状況のメッセージ
 */
val jepStatus = mapOf(
	"jepBasisLinkInfo" to mapOf(
		"1" to "「JAPAN e-Portfolio」にデータを連携中です。",
		"2" to "「JAPAN e-Portfolio」へのデータ連携が完了しました。",
		"9" to "ただし、「JAPAN e-Portfolio」へのデータ連携は失敗しました。時間をおいてもう一度保存してください。",
		"locked" to "ただし、「JAPAN e-Portfolio」へのデータ連携は失敗しました。<br>対象データは「JAPAN e-Portfolio」上で「承認」もしくは「承認依頼中」のため、更新・保存できませんでした。対象データの状態を解除して再度保存をしてください。"
	),
	"jepEventLinkInfo" to mapOf(
		"1" to "「JAPAN e-Portfolio」にデータを連携中です。",
		"2" to "「JAPAN e-Portfolio」へのデータ連携が完了しました。",
		"9" to "ただし、「JAPAN e-Portfolio」へのデータ連携は失敗しました。時間をおいてもう一度保存してください。",
		"locked" to "ただし、「JAPAN e-Portfolio」へのデータ連携は失敗しました。<br>対象データは「JAPAN e-Portfolio」上で「承認」もしくは「承認依頼中」のため、更新・保存できませんでした。「JAPAN e-Portfolio」で対象データの状態を解除して、再度保存をしてください。",
		"required" to "ただし、「JAPAN e-Portfolio」へのデータ連携は失敗しました。この「成果の記録」は、親となる「基本情報」を先に「JAPAN e-Portfolio」に連携する必要があります。「基本情報」を連携後、「成果の記録」の連携を行ってください。"
	),
	"jepBulkLinkInfo" to mapOf(
		// %d は総件数、完了件数の順
		"1" to "「JAPAN e-Portfolio」に「成果の記録」データを一括連携中です。<br>【進行状況】%d件中%d件完了。<br>※進行状況を更新するには画面を再読み込みしてください。<br>※完了するまで「成果の記録」の保存はしないでください。",
		"2" to "「JAPAN e-Portfolio」への「成果の記録」データの一括連携が完了しました。",
		"9" to "「JAPAN e-Portfolio」への「成果の記録」データの一括連携が失敗しました。もう一度、連携をしてください。<br><a href='/portfolio/achievement/datalink/'>一括連携はこちらから</a>",
		"locked" to "「JAPAN e-Portfolio」への「成果の記録」データの一括連携が失敗しました。<br>対象のデータのなかに、「JAPAN e-Portfolio」上で「承認」もしくは「承認依頼中」のものがあり、更新・保存できませんでした。「JAPAN e-Portfolio」で対象データの状態を解除して、再度保存をしてください。"
	),
	"jepBulkLink" to mapOf(
		"confirm" to "「JAPAN e-Portfolio」に「成果の記録」データを一括連携します。よろしいですか？",
		"confirmSub" to "※「JAPAN e-Portfolio」への連携の状況や結果はタイムラインで確認してください。連携データ数が多い場合は、時間がかかることがあります。",
		"locked" to "現在、「JAPAN e-Portfolio」に「成果の記録」データを一括連携中です。もう一度連携する場合は、完了後に実施してください。",
		"lockedAchievement" to "現在、「JAPAN e-Portfolio」に「成果の記録」データを一括連携中です。記録の追加や編集は、一括連携完了後に実施してください。",
		"lockedSub" to "※「JAPAN e-Portfolio」への連携の状況や結果はタイムラインで確認してください。連携データ数が多い場合は、時間がかかることがあります。",
		"failed" to "「JAPAN e-Portfolio」への連携に失敗しました。\r\n時間をおいてもう一度連携してください。"
	)
)

/**
 * 成果の種類のラベル
 *
 * 例：成果の種類が"A","B","C",・・・・ => "探究活動","生徒会・委員会","学校行事"・・・・
 */
val jepAchievementType = mapOf(
	"A"			to "探究活動",
	"B"			to "生徒会・委員会",
	"C"			to "学校行事",
	"D"			to "部活動",
	"E"			to "学校以外の活動",
	"F"			to "留学・海外経験",
	"G"			to "表彰・顕彰",
	"H"			to "資格・検定"
)

/**
 * 成果の種類ごとの表示項目
 */
val jepDisplayItem = mapOf(
	"A001"		to "book_title",
	"A002"		to "experiment_content",
	"A003"		to "place",
	"A004"		to "place",
	"A005"		to "investigation_target",
	"A006"		to "thesis_theme",
	"A007"		to "place",
	"A008"		to "tournament_name_text",

	"B001"		to "place",
	"B002"		to "achievement_title",

	"C001"		to "event_name",
	"C002"		to "event_name",
	"C003"		to "event_name",
	"C004"		to "event_name",
	"C005"		to "tournament_name_text",
	"C006"		to "training_name",

	"D101"		to "tournament_name",
	"D102"		to "tournament_name",
	"D104"		to "record_content",
	"D106"		to "medium_name",
	"D201"		to "tournament_name",
	"D202"		to "tournament_name",
	"D204"		to "achievement_name",
	"D205"		to "record_content",
	"D207"		to "medium_name",
	"D301"		to "tournament_name",
	"D302"		to "tournament_name",
	"D303"		to "research_theme",
	"D304"		to "theme",
	"D306"		to "medium_name",
	"D401"		to "dispatch_name",
	"D403"		to "medium_name",
	"D404"		to "tournament_name",

	"E101"		to "tournament_name",
	"E102"		to "tournament_name",
	"E104"		to "record_content",
	"E106"		to "medium_name",
	"E201"		to "tournament_name",
	"E202"		to "tournament_name",
	"E204"		to "record_content",
	"E206"		to "medium_name",
	"E207"		to "day_of_recommendation",
	"E301"		to "tournament_name",
	"E302"		to "tournament_name",
	"E303"		to "research_theme",
	"E304"		to "theme",
	"E306"		to "medium_name",
	"E307"		to "seminar_training_name",
	"E401"		to "dispatch_name",
	"E403"		to "medium_name",
	"E404"		to "tournament_name",
	"E501"		to "activity_title",
	"E502"		to "tournament_name",

	"F001"		to "program_name",
	"F002"		to "program_name",
	"F003"		to "tournament_name_text",
	"F004"		to "place",
	"F005"		to "__stay_country"
)
