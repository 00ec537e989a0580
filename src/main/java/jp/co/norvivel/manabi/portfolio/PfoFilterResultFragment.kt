/*
 * Timeline fragment that lists posts filtered by the tag ids in tags and passes them to
 * PfoRequestTopInfo for both the first load and paging. load does nothing while tags is empty, so
 * a filter has to be set first. filterTag does this by replacing the list with a single id.
 * txt_no_result is shown on failure or an empty result and hidden when data is cleared.
 */
package jp.co.norvivel.manabi.portfolio

import android.view.View
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import jp.co.norvivel.manabi.R

open class PfoFilterResultFragment:PfoTimelineFragment() {
    var tags:ArrayList<String> = arrayListOf()
    override fun onInited() {
        // Pull-to-refresh is switched off; reloads come only through load.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_layout).isEnabled = false
        shouldShowOpenCampusShown = false
    }
    override fun load(){
        if(tags.isEmpty()){
            return
        }

        super.load()
    }
    override fun requestData(){
        // respTopInfo handles the first page, and respLoadMore handles later pages fetched with
        // nextPage.
        val task =  PfoRequestTopInfo (respTopInfo, activity)
        task.tags = tags
        task.execute()
    }
    override fun onLoadMoreRequested() {
        val task = PfoRequestTopInfo (respLoadMore, activity)
        task.page = nextPage
        task.tags = tags
        task.execute()
    }

    override fun onLoadFailed() {
        requireView().findViewById<TextView>(R.id.txt_no_result).visibility = View.VISIBLE
    }
    override fun onDataLoaded() {
        if(adapter.data.isEmpty()){
            requireView().findViewById<TextView>(R.id.txt_no_result).visibility = View.VISIBLE
        }else{
            requireView().findViewById<TextView>(R.id.txt_no_result).visibility = View.GONE
        }
    }
    override fun clearData(){
        super.clearData()
        requireView().findViewById<TextView>(R.id.txt_no_result).visibility = View.GONE
    }

    override fun filterTag(tagId:String?){
        if(tagId != null){
            tags = arrayListOf()
            tags.add(tagId)
            load()
        }
    }
}
