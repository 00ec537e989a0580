/*
 * Gives six screen kinds integer codes; the setter reassigns a constant's code for the whole
 * process.
 */
package jp.co.norvivel.manabi.timer

enum class FragmentType(private var fragmentType: Int) {

    NONE(0),
    TOP(1),
    STOPWATCH(2),
    HISTORY(3),
    REPORT(4),
    REMINDER(5);

    fun getFragmentType(): Int {
        return fragmentType
    }

    fun setFragmentType(fragmentType: Int) {
        this.fragmentType = fragmentType
    }
}
