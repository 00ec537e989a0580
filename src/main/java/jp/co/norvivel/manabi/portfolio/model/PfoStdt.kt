/*
 * Holds a student's paging flag, IDs, grade, registrations, event info lists and exams, all
 * defaulting to empty.
 */
package jp.co.norvivel.manabi.portfolio.model

//生徒機能
class PfoStdt {
	//次のページがあるか
	var nextPage = 0
	//ユーザ稼働用デジタルＩＤ
	var dgtlId = ""
	//代表コード
	var daihyoCode = ""
	//学年
	var gr = 0
	var stdtRegs = listOf<PfoStdtReg>()
	var jepBasisInfos = listOf<PfoJepEventInfo>()
	var jepEventInfos = listOf<PfoJepEventInfo>()
	var shikenList = arrayOf<PfoShiken>()//付与済み試験
}
