/*
 * Holds one recommended entry's identifier, title, links, image and summary as strings.
 */
package jp.co.norvivel.manabi.search.model

class SearchRecommendsItem {

    var id = ""
    var title = ""
    var link = ""
    var url = ""
    var image = ""
    var summary = ""

}
