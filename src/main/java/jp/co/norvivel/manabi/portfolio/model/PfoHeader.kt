/*
 * Holds a numeric result code plus call and response date strings.
 */
package jp.co.norvivel.manabi.portfolio.model

class PfoHeader {
    var resultCode = 0
    var callDate = ""
    var responseDate = ""
}
