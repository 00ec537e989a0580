/*
 * Holds the reasonCd codes as text, starting as an empty array.
 */
package jp.co.norvivel.manabi.home.model

class ScchReason {

//    {
//        "reasonCd": ["1", "2", "301", "601", "6012"]
//    }

    var reasonCd: Array<String> = emptyArray()
}
