/*
 * Step four turns a deviation range (hensachiF/T) or a level range (gtzF/T, shown through
 * master-data labels) into a tagged fragment, roughly "deviation",{"from": "50", "to": "60"}. Zero
 * means that end is unset. setUp applies deviation, then gtz, then undecided, each later one
 * replacing selectedStr. So undecided beats gtz and gtz beats deviation, and any of the three
 * marks the step finished.
 */
package jp.co.norvivel.manabi.monshin.model

import jp.co.norvivel.manabi.appContext

class MonshinStepFour {
    var isFinished = false
    var hensachiF = 0           // 偏差値from
    var hensachiT = 0           // 偏差値to
    var gtzF = 0        // レベルfrom
    var gtzT = 0        // レベルto
    var undecided: String? = null

    var selectedStr: String = "" // 選択値を連結させたやつ

    fun setUp()
    {
        isFinished = false
        selectedStr = ""

        // 指定選択
        if (hensachiF != 0 || hensachiT != 0) {
            isFinished = true
            if (hensachiF != 0) {
                selectedStr = """
                    "from": "$hensachiF"
                """
            }
            // With hensachiF 0 and hensachiT 60, only "to": "60" goes inside the braces; with both
            // set, the to part is appended after a comma.
            if (hensachiT != 0) {
                if (selectedStr.isNotBlank())
                    selectedStr += """
                        , "to": "$hensachiT"
                    """
                else
                    selectedStr = """
                        "to": "$hensachiT"
                    """
            }
            selectedStr = """
                "deviation",{$selectedStr}
            """
        }
        if (gtzF != 0 || gtzT != 0) {
            isFinished = true
            if (gtzF != 0) {
                selectedStr = """
                    "from": "${getGtzLabel(gtzF.toString())}"
                """
            }
            if (gtzT != 0) {
                // Tests gtzF rather than selectedStr, because selectedStr may still hold the
                // deviation fragment when gtzF is 0; the else branch then overwrites it.
                if (gtzF != 0)
                    selectedStr += """
                        , "to": "${getGtzLabel(gtzT.toString())}"
                    """
                else
                    selectedStr = """
                        "to": "${getGtzLabel(gtzT.toString())}"
                    """
            }
            selectedStr = """
                "gtz",{$selectedStr}
            """
        }

        // 未定は単独選択
        if (!undecided.isNullOrBlank()) {
            isFinished = true
            selectedStr = """
                "undecided"
            """
        }

    }

    /**
     * Looks up the display label for a gtz value in the app's master data. It scans every entry,
     * so the last match wins, and a blank or unmatched key yields "". The master data is fetched
     * before the blank check.
     */
    fun getGtzLabel(key: String): String
    {
        val myApp = appContext()
        val existMst = myApp.daigakuMstData

        if (key.isBlank()) return ""
        var label = ""
        for (item in existMst.gtz) {
            if (item.value == key) {
                label = item.label
            }
        }
        return label
    }
}
