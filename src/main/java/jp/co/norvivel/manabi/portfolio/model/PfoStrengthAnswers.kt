/*
 * Wraps an array of answer lists; empty by default.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrengthAnswers {
	var strength = arrayOf<PfoStrengthAnswerList>()
}
