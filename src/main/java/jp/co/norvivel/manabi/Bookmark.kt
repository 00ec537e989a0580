/*
 * Holds a mutable url and title, both non-null strings that start empty.
 */
package jp.co.norvivel.manabi

/**
 * ブラウザで保存したブックマーク
 */
class Bookmark {
    var url: String = ""
    var title: String = ""
}
