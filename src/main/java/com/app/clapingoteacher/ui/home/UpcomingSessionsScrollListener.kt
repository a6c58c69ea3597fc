/*
 * Asks for the next upcoming-sessions page when the horizontal list reaches its end. It requests
 * nothing while upcomingLoading or upcomingEnded is set. Otherwise it shows the adapter's loading
 * item, increments upcomingPage and calls loadUpcomingSessions.
 */
package com.app.clapingoteacher.ui.home

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class UpcomingSessionsScrollListener(
    private val layoutManager: LinearLayoutManager,
    private val activity: MainActivity
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val totalItemCount = layoutManager.itemCount
        val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        if (!activity.upcomingLoading && !activity.upcomingEnded) {
            // A list with fewer items than upcomingLimit never pages. With limit 10, ten items,
            // first visible 6 and 4 children reach 10 and trigger a request.
            if ((layoutManager.childCount + firstVisibleItem) >= totalItemCount && firstVisibleItem >= 0 && totalItemCount >= activity.upcomingLimit) {
                activity.upcomingAdapter.showLoading()
                activity.upcomingPage++
                MainActivity.loadUpcomingSessions(activity)
            }
        }
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }
}
