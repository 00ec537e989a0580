/*
 * Holds the shared endpoint settings and the site-section URL filters that the search request
 * classes use to build their JSON bodies.
 */
package jp.co.norvivel.manabi.search

/**
 * KKSearch Api定数
 */

private const val domain = "portal.example/"

/**
 * The request classes append searchUid and then a path such as /hits or /records to this base URL.
 */
val searchEndpoint = "https://api.geniee-search.net/v1/"
val searchUid = "YOUR_SEARCH_UID"


/**
 * Five groups of PF_ADDR values; SearchRecordHits turns every group into one OR filter, while
 * SearchRecords picks only group tabId - 1, so tab 1 uses the first group.
 */
val attributesList = listOf(
        listOf(
                "PF_ADDR:${domain}daigaku/school",
                "PF_ADDR:${domain}daigaku/OpenCampusSearch",
                "PF_ADDR:${domain}daigaku/report",
                "PF_ADDR:${domain}daigaku/topics"
        ),
        listOf(
                "PF_ADDR:${domain}senmon/school",
                "PF_ADDR:${domain}senmon/calendarSearch.html"
        ),
        listOf(
                "PF_ADDR:${domain}shokugaku/learning/system"
        ),
        listOf(
                "PF_ADDR:${domain}shokugaku",
                "PF_ADDR:${domain}senmon/feature",
                "PF_ADDR:${domain}shokugaku/manga"
        ),
        listOf(
                "PF_ADDR:${domain}daigaku/nyushi/student"
        )
)

//利用できるパラメータ
//pf_addr: URL

//_searchKeyword: テキスト検索用 検索キーワード
//_method: リクエストのメソッド
//query: クエリ
//order 【複数可】: wordweightも利用可
