package jp.co.norvivel.manabi.portfolio.model

class PfoCampusDict {
    /* "beans" : [
         { "nme_h" : "総合大学",
           "value" : "",
           "label" : "",
           "up"    : "001",
           "nme_n" : "北海道大学",
           "uc"    : "001" },

         { "nme_h" : "",
           "value" : "001",
           "label" : "北海道",
           "up"    : "A001",
           "nme_n" : "札幌校,",
           "uc"    : "A001" },
    */
    var key = arrayOf<PfoCampus>()
    var dict = mutableMapOf<String /*uc*/, PfoCampus>() // ug

    fun setup() {
        for (campus in key) {
            campus.setup()
            // With a duplicate uc, the later campus replaces the earlier one.
            dict.put(campus.uc, campus)
        }
    }

    /**
     * Returns null for an unknown uc or before setup() has run.
     */
    fun findByUG(code: String /*uc*/) : PfoCampus? {
        return dict.get(code)
    }
}
