/*
 * Calls the category builders jep_A to jep_G in order; dateSlash returns its input unchanged.
 */
package jp.co.norvivel.manabi.portfolio.jep

import unnamed.jep_A

object JepCommon {

    /**
     * 全カテゴリを初期化する.
     */
    fun initBuilders() {
        jep_A()
        jep_B()
        jep_C()
        jep_D()
        jep_E()
        jep_F()
        jep_G()
    }

    fun dateSlash(src: String): String {
        return src
    }

}
