/*
 * Holds one attachment's number and the URL where the file is stored.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoAttachedFile {
    // 添付番号(1から)
    var fileNo = 0
    var fileStoreUrl = ""
}
