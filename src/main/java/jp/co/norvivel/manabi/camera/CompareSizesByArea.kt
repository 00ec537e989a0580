/*
 * Orders Size values by width times height, for sorting them or picking the largest or smallest.
 */
package jp.co.norvivel.manabi.camera

import android.util.Size

/**
 * サイズを面積で比較する
 */
class CompareSizesByArea : Comparator<Size> {
    override fun compare(lhs: Size, rhs: Size): Int {
        // Long で計算して桁あふれを防ぐ
        return java.lang.Long.signum(lhs.width.toLong() * lhs.height - rhs.width.toLong() * rhs.height)
    }
}
