/*
 * Callback contract for reporting a click on a list item's view together with its adapter
 * position.
 */
package jp.co.norvivel.manabi.portfolio

import android.view.View

interface RecyclerItemClickListener {
    fun onItemClickListener(v: View?, position: Int)
}
