/*
 * Gathers blocked learners for SessionActivity before its sessions load. A successful reply
 * appends them to the activity's list and marks each id with 1 in blockedLearnerMap.
 * refreshSessions runs after HTTP success, HTTP error and network failure alike, so the session
 * list loads in every case.
 */
package app.session.list

import android.annotation.SuppressLint
import com.app.clapingoteacher.ui.category.SessionActivity
import app.model.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionLearnersCallback constructor(private val activity: SessionActivity) :
    Callback<ApiResponse> {
    @SuppressLint("NotifyDataSetChanged")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            val body = response.body()!!
            // Appends rather than replaces, so a repeated call keeps earlier entries in the list,
            // while the map simply overwrites a duplicate id.
            activity.blockedLearners.addAll(body.learners)
            if (activity.blockedLearners.isNotEmpty())
                for (learner in activity.blockedLearners)
                    activity.blockedLearnerMap[learner.id!!] = 1
        }
        SessionActivity.refreshSessions(activity)
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        t.printStackTrace()
        SessionActivity.refreshSessions(activity)
    }
}
