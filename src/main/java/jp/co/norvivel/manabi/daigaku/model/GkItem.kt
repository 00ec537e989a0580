/*
 * Holds one Int array, pc, empty by default, never null.
 */
package jp.co.norvivel.manabi.daigaku.model

class GkItem { // データ構造
    var pc: Array<Int> = arrayOf()
}
