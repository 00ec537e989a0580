/*
 * Turns a university search's conditions and result codes into an extras object and hands it to
 * TaskAudienceOne. Nothing is sent unless the search returned at least one school.
 */
package jp.co.norvivel.manabi.daigaku

import aws.model.AudienceOneExtras

import jp.co.norvivel.manabi.daigaku.model.DaigakuQueryParams
import jp.co.norvivel.manabi.daigaku.model.SearchResult
import jp.co.norvivel.manabi.home.TaskAudienceOne

/**
 * 大学　- 検索条件をAudienceOneに送信
 */
fun sendDaigakuAudienceOne(param: DaigakuQueryParams, searchResult: SearchResult?) {
    // 検索の配列を編集
    val areaList = ArrayList<String>()
    val gakumonList = ArrayList<String>()

    // 地域を編集
    if(param.pc.isNotEmpty()){
        for(area in param.pc){
            // 1桁の場合は先頭に0を付ける
            if(area.length == 1) {
                // Single-character area codes get a leading zero, so "1" is sent as "01" while
                // "13" stays.
                areaList.add("0${area}")
            } else {
                areaList.add(area)
            }
        }
    }
    // 学問を編集
    if(param.kt.isNotEmpty()){
        gakumonList.addAll(param.kt)
    }

    val univInfoList = searchResult?.result?.toList()
    val univNameList = ArrayList<String>()
    // 検索結果がある場合
    if(univInfoList!=null && univInfoList.isNotEmpty()){
        for(univInfo in univInfoList){
            univNameList.add(univInfo.uc)
        }

        if(univNameList.isNotEmpty())
            daigakuSearchResultAudienceOne(
                areaList,
                gakumonList,
                univNameList.toList()
            )
    }
}

/**
 * 検索条件と検索結果の大学コードをAudienceOneに送信する
 */
private fun daigakuSearchResultAudienceOne(areaList: List<String>, gakumonList: List<String>, univCodeList: List<String>) {
    val extras = AudienceOneExtras()
    // Empty condition lists leave their extras fields unset, while the university code list is
    // always assigned.
    if (areaList.isNotEmpty()) {
        extras.manabiactSearchArea = areaList
    }
    if (gakumonList.isNotEmpty()) {
        extras.manabiactSearchGakumonkeitou = gakumonList
    }
    extras.manabiactSearchUnivname = univCodeList
    TaskAudienceOne(extras).execute()
}
