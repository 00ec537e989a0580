/*
 * One answer; setup reads only items whose selected equals 1.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrengthAnswerItem {
	//回答選択
	var selected = 0

	//回答ＩＤ、質問ＩＤ
	var id = ""
}
