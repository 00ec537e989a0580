/*
 * Name lookup over tags: findJepTagByName returns null until setup has filled jepTags.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoTagModal {
	var tags1 = arrayOf<PfoTag>()

	var jepTags = mutableMapOf<String, PfoTag>()

	//tag「1004」のtags2・tags3をタグ名で引けるように登録する
	fun setup() {
		tags1.forEach { pfoTag ->
			if (pfoTag.tag == "1004") {
				pfoTag.tags2.forEach { tag2 ->
					jepTags[tag2.tagName] = tag2
				}
				// A name repeated across tags2 and tags3 keeps the tags3 entry.
				pfoTag.tags3.forEach { tag3 ->
					jepTags[tag3.tagName] = tag3
				}
			}
		}
	}

	fun findJepTagByName(name: String) : PfoTag? {
		return jepTags[name]
	}
}
