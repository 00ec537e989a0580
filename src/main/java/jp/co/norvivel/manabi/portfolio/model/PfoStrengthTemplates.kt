/*
 * Holds template groups; when empty, getStrengthText returns empty text.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoStrengthTemplates {
	var tmplates = arrayOf<PfoStrength>()
}
