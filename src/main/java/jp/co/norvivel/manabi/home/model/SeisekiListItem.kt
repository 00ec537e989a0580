/*
 * Holds one named exam entry with its SuiiScoreItem rows. In the sample there is one row per
 * subject plus total rows, and the keys inside each row come in no fixed order.
 */
package jp.co.norvivel.manabi.home.model

class SeisekiListItem {

//    {"name":"支部本校","examId":"1","suiiScores":[
//        {"kkn":122,"exmKmk10S":"国","suiiKjn":0,"subScores":[]},
//        {"exmKmk10S":"数","kkn":69,"suiiKjn":0,"subScores":[]},
//        {"exmKmk10S":"社","kkn":58,"suiiKjn":0,"subScores":[]},
//        {"kkn":55,"exmKmk10S":"理","suiiKjn":0,"subScores":[]},
//        {"exmKmk10S":"英L","kkn":131,"suiiKjn":0,"subScores":[]},
//        {"kkn":182,"exmKmk10S":"英R","suiiKjn":0,"subScores":[]},
//        {"subScores":[],"kkn":0,"exmKmk10S":"５科合計","suiiKjn":0},
//        {"subScores":[],"kkn":617,"exmKmk10S":"９科合計","suiiKjn":0}
//        ]
//    }

    var examId: String = ""
    var name: String = ""
    /**
     * Starts empty. In the sample, the total rows sit in this same array beside the subject rows.
     */
    var suiiScores: Array<SuiiScoreItem> = emptyArray()
}
