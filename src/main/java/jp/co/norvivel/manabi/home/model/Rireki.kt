/*
 * Wraps the ShikenItem entries sent under shikenList; a new instance holds an empty array.
 */
package jp.co.norvivel.manabi.home.model

class Rireki {
/*
    {
        "shikenList":[
                {
                "prevYear":2016,
                "testKindCd":1,
                "prevKai":1
            }
        ]
    }
*/
    var shikenList: Array<ShikenItem> = arrayOf()
}
