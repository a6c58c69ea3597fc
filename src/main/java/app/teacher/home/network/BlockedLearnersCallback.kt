/*
 * Handles the blocked-learners reply. On success it appends the returned learners to the
 * activity's blockedLearners list and marks each id in blockedLearnerMap. Then, on every outcome,
 * it starts the past-sessions load, so that load always follows this one.
 */
package app.teacher.home.network

import app.model.ApiResponse
import com.app.clapingoteacher.ui.home.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlockedLearnersCallback(val activity: MainActivity) : Callback<ApiResponse> {
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            activity.blockedLearners.addAll(response.body()!!.learners)
            if (!activity.blockedLearners.isEmpty()) {
                // The loop walks the whole list, including learners added by earlier calls, not
                // only this reply's.
                for (l in activity.blockedLearners) {
                    // Keyed by id so a lookup is one map access; a repeated id overwrites its
                    // entry.
                    activity.blockedLearnerMap.put(l.id, 1)
                }
            }
        }
        MainActivity.loadPastSessions(activity)
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        t.printStackTrace()
        MainActivity.loadPastSessions(activity)
    }

}
