/*
 * Tag with code, type, name and nested arrays tags2 and tags3.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoTag {
	var tag = ""
	var tagType = ""
	var tagName = ""
	var tags2 = arrayOf<PfoTag>()
	var tags3 = arrayOf<PfoTag>()
}
