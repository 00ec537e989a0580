/*
 * Two string fields, both empty until set, with no checks on either.
 */
package jp.co.norvivel.manabi.home.model

/**
 * イメージリンク情報
 */
class ImageLinkItem {
    var id: String = ""
    var imagelink: String = ""
}
