/*
 * Fragment kinds with fixed integer codes from 0 to 5; NONE is 0.
 */
package jp.co.norvivel.manabi.home

/**
 * Fragmentの種類
 */
enum class FragmentType(var fragmentType: Int) {
    NONE(0),

    TOP(1),
    SEISEKI(2),
    SEARCH(3),
    SHINRO(4),
    APPS(5)
}
