package app.teacher.home.network

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles one page of past sessions: pastPage is 1 for the first page and higher for later pages.
 */
class PastSessionsCallback(val activity: MainActivity) : Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {

        // Only later pages show the adapter's loading footer, so only they hide it.
        if (activity.pastPage > 1)
            activity.pastAdapter.hideLoading()

        when (response.code()) {
            200 -> {

                val classesTakenTv = activity.findViewById<TextView>(R.id.classesTakenTv)
                classesTakenTv.text = response.body()!!.getClassesTaken()
                if (response.body() != null) {
                    activity.pastSessions.addAll(response.body()!!.getSessions())

                    // An empty first page means there are no past sessions at all: show the empty
                    // layout, hide "view all" and stop paging.
                    if (response.body()!!.getSessions()
                            .isEmpty() && activity.pastPage == 1
                    ) {
                        activity.findViewById<View>(R.id.pastSessionsRecyclerView)
                            .visibility = View.GONE
                        activity.findViewById<View>(R.id.noPastSessionsLayout)
                            .visibility = View.VISIBLE
                        activity.findViewById<View>(R.id.view_all_3).visibility = View.GONE
                        activity.pastSessionsEnded = true
                    } else {
                        // On later pages, an empty page by itself ends paging; otherwise the list
                        // is redrawn and paging stays open.
                        if (response.body()!!.getSessions().isEmpty()) {
                            activity.pastSessionsEnded = true
                        } else {
                            activity.pastAdapter.notifyDataSetChanged()
                            activity.findViewById<View>(R.id.pastSessionsRecyclerView)
                                .visibility = View.VISIBLE
                            activity.findViewById<View>(R.id.view_all_3).visibility =
                                View.VISIBLE
                            activity.findViewById<View>(R.id.noPastSessionsLayout)
                                .visibility = View.GONE
                            activity.findViewById<View>(R.id.pastSessionsRecyclerView)
                                .visibility = View.VISIBLE
                            activity.pastSessionsEnded = false
                        }
                    }
                    // Cleared after a 200 response with a body, and on the failure paths below.
                    activity.pastLoading = false
                }
            }
            else -> {
                pageFailed()
                // A non-200 body is read as ErrorResponse JSON; its message (or, for any other
                // body, the HTTP status message) is both shown and logged.
                val errorResponse =
                    ErrorResponse.from(response)
                Toast.makeText(
                    activity.applicationContext,
                    errorResponse.message,
                    Toast.LENGTH_LONG
                ).show()
                Log.e("Past Session :", errorResponse.message)
            }
        }
        // Runs for every HTTP response, but not from onFailure.
        activity.showSessionList()
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        activity.pastAdapter.hideLoading()
        pageFailed()
        Toast.makeText(
            activity.applicationContext,
            t.message.toString(),
            Toast.LENGTH_LONG
        ).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }

    /** Ends this load and steps the page back, so the failed page is asked for again on the next scroll. */
    private fun pageFailed() {
        if (activity.pastPage > 1) activity.pastPage--
        activity.pastLoading = false
    }
}
