package jp.co.norvivel.manabi.portfolio.model

class PfoCampus {
    /// json input
    var nme_h: String? = ""
    var value: String = ""   // prefectures code
    var label: String = ""   // prefectures name
    var up: String = ""      // univ group code
    var nme_n: String = ""   // univ group name
    var uc: String = ""      // univ code

    /// generated in setup()

    var nme_h_value: String = ""
    var campus = arrayOf<String /*campus code*/>()
    /**
     * lateinit, so reading this before setup() throws.
     */
    lateinit var namesForSearch: Array<String /*nme_h, value, label, nme_n parts*/>

    fun setup() {
        // A null nme_h becomes "".
        nme_h_value = if (nme_h != null) nme_h!! else ""

        // Three fixed slots plus one per comma part; "札幌校," splits into two parts, giving five
        // entries, the last being "".
        namesForSearch = Array<String>(nme_n.split(",").size + 3, { _ -> "" })
        namesForSearch[0] = nme_h_value
        namesForSearch[1] = value
        namesForSearch[2] = label
        for (i in nme_n.split(",").indices) {
            namesForSearch[3 + i] = nme_n.split(",")[i].trim()
        }
        campus = namesForSearch.drop(3).filter { it.isNotEmpty() }.toTypedArray()
    }
}
