/*
 * Requests the next page of sessions in SessionActivity when the last loaded session becomes fully
 * visible during scrolling.
 */
package app.session.list

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.ui.category.SessionActivity

class SessionScrollListener(private val activity: SessionActivity) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager: RecyclerView.LayoutManager? =
            recyclerView.layoutManager as LinearLayoutManager?
        if (!activity.isLoading && activity.hasSessions && activity.sessionType != 3) {
            if (layoutManager != null &&
                (layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == activity.sessions!!.size - 1
            ) {
                activity.page++
                activity.isLoading = true
                SessionActivity.setLoadMoreVisible(activity, true)
                activity.fetchSessions()
            }
        }
    }
}
