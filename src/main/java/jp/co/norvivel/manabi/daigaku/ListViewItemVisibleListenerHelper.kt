/*
 * Tracks the range of visible rows in a RecyclerView that uses a LinearLayoutManager, and after
 * each scroll reports the rows that left or entered that range. The previous range is kept in
 * firstPos and lastPos, which start at -1, so the first scroll reports every visible row as
 * entered.
 */
package jp.co.norvivel.manabi.daigaku

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerViewの行が画面に入った・出たことを通知する
 */
class ListViewItemVisibleListenerHelper {

    interface OnScrollStatusListener {
        fun onSelectEnterPosition(postion: Int)
        fun onSelectExitPosition(postion: Int)
    }

    private var listener: OnScrollStatusListener? = null
    private var firstPos = -1
    private var lastPos = -1

    fun setOnScrollStatusListener(l: OnScrollStatusListener) {
        listener = l
    }

    fun setRecyclerScrollListener(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // With any other layout manager the listener does nothing.
                val manager = recyclerView.layoutManager as? LinearLayoutManager ?: return
                val first = manager.findFirstVisibleItemPosition()
                // For an empty list both positions are -1, the second loop skips them through i >=
                // 0, and all rows in the old range are reported as exited.
                val last = manager.findLastVisibleItemPosition()
                // 表示外になった行
                for (i in firstPos..lastPos) {
                    if (i >= 0 && (i < first || i > last)) listener?.onSelectExitPosition(i)
                }
                // 表示内になった行
                for (i in first..last) {
                    if (i >= 0 && (i < firstPos || i > lastPos)) listener?.onSelectEnterPosition(i)
                }
                firstPos = first
                lastPos = last
            }
        })
    }
}
