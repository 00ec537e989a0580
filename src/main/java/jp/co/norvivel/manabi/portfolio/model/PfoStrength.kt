/*
 * Template group whose questions getStrengthText scans for label text.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrength {
	var id = ""
	var text = ""
	var questions = arrayOf<PfoStrengthQuestion>()
}
