/*
 * Groups answer items under one id for setup to iterate.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrengthAnswerList {
	//質問種別ＩＤ
	var id = ""
	//質問群
	var questions = arrayOf<PfoStrengthAnswerItem>()
}
