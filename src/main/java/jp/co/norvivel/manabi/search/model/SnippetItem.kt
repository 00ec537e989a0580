/*
 * Holds the title and search text strings of a result snippet.
 */
package jp.co.norvivel.manabi.search.model

class SnippetItem {

    var title: String = ""
    var searchtext: String = ""
}
