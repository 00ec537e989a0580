/*
 * Holds a single hit count as a string, defaulting to "0".
 */
package jp.co.norvivel.manabi.search.model

class HitsItem {
    var count = "0"

}
