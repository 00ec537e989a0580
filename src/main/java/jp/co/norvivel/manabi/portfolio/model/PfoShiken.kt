/*
 * Plain string holder for one exam entry; every field defaults to empty.
 */
package jp.co.norvivel.manabi.portfolio.model

//付与済み志望校
class PfoShiken {
	var examId = ""
	var gakkaCd = ""
	var name = ""
	var releaseDay = ""
	var shoriexamId = ""
	var shortName = ""
	var status = ""
	var kijutsuUmu = ""
	var engSpeakingUmu = ""
}
