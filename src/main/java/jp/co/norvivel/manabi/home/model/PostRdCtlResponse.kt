/*
 * Groups a RdCtlHeader, a RdCtlItem array and updDateTime, all preset, not null.
 */
package jp.co.norvivel.manabi.home.model

class PostRdCtlResponse {
    var header = RdCtlHeader()
    var rdCtl: Array<RdCtlItem> = emptyArray()
    var updDateTime: String = ""
}
