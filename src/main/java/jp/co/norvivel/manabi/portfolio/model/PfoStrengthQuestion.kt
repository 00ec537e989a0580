/*
 * Template question; getStrengthText matches its id and returns its text.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrengthQuestion {
	//１：単一回答　0：複数回答
	var single = 0
	var text = ""
	var id = ""
	var delete = 0
}
