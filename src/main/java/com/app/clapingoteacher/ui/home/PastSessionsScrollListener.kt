/*
 * Asks for the next past-sessions page when the horizontal list reaches its end. It requests
 * nothing while the activity's pastLoading or pastSessionsEnded flag is set. Otherwise it shows
 * the adapter's loading item, increments pastPage and calls loadPastSessions.
 */
package com.app.clapingoteacher.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PastSessionsScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val activity: MainActivity

) : RecyclerView.OnScrollListener() {
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        if (!activity.pastLoading && !activity.pastSessionsEnded) {
            // With pastLimit 10, ten items, first visible 7 and 3 children give 10 >= 10, so the
            // next page is requested.
            if ((layoutManager.childCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= activity.pastLimit) {
                activity.pastAdapter.showLoading()
                activity.pastPage++
                MainActivity.loadPastSessions(activity)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
