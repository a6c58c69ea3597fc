/*
 * Handles one page of the upcoming-sessions reply; on a 200 it also refreshes the home screen's
 * earnings, video list and Zoom setup. Zoom values from the body are saved to shared preferences
 * and read back, then used to initialise the shared ZoomManager's SDK while it is not yet
 * initialised. Sessions are appended to the activity's upcomingSessions list, and the empty, list
 * or end-of-paging state is set from the page number and whether the page is empty. upcomingPage
 * and upcomingLoading are shared with the activity's paging: failures step the page back and clear
 * the loading flag.
 */
package app.teacher.home.network

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiResponse
import app.model.ErrorResponse
import app.zoom.ZoomManager
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import us.zoom.sdk.ZoomSDKInitParams
import us.zoom.sdk.ZoomSDKRawDataMemoryMode

class UpcomingSessionsCallback(val activity: MainActivity) : Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {

        // The loading footer is hidden here only for pages after the first; onFailure hides it on
        // every page.
        if (activity.upcomingPage > 1)
            activity.upcomingAdapter.hideLoading()

        // Only HTTP 200 counts as success; a 201 or 204 goes to the error branch.
        when (response.code()) {
            200 -> {
                activity.earnings = response.body()!!.earnings.toInt()
                // Shows INR followed by the whole-number value, for example INR 1250.
                activity.findViewById<TextView>(R.id.earningsTv).text =
                    "INR ${activity.earnings}"

                // The earnings, video and Zoom steps run on every 200, including later pages, and
                // each time a fresh VideoAdapter with sourceType 1 replaces the previous one.
                activity.videos = response.body()!!.libraries()
                activity.findViewById<RecyclerView>(R.id.videoRecyclerView).setHasFixedSize(false)
                activity.findViewById<RecyclerView>(R.id.videoRecyclerView).layoutManager =
                    LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL, false
                    )
                val adapter = VideoAdapter(activity, activity.videos, 1)
                activity.findViewById<RecyclerView>(R.id.videoRecyclerView).adapter = adapter
                // The activity receives onVideoClick for each tapped video; VideoAdapter
                // dereferences this listener on click.
                adapter.listener = activity

                if (activity.videos.size > 0) {
                    activity.findViewById<RecyclerView>(R.id.videoRecyclerView).visibility =
                        View.VISIBLE
                    activity.findViewById<View>(R.id.noVideosLayout).visibility = View.GONE
                } else {
                    activity.findViewById<View>(R.id.videoRecyclerView).visibility =
                        View.GONE
                    activity.findViewById<View>(R.id.noVideosLayout).visibility = View.VISIBLE
                }

                val editor =
                    activity.applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        Context.MODE_PRIVATE
                    )
                        .edit()
                val zoomToken = response.body()!!.getZoomToken()
                val zoomKey = response.body()!!.getZoomKey()
                val zoomSecret = response.body()!!.getZoomSecret()
                val zoomSdkType = response.body()!!.getZoomSdkType()
                editor.putString("zoom_token", zoomToken)
                editor.putString("zoom_key", zoomKey)
                editor.putString("zoom_secret", zoomSecret)
                editor.putString("zoom_sdk_type", zoomSdkType)
                // commit writes synchronously, so the reads just below see these values.
                editor.commit()
                // initialise zoom sdk
                val zoom = ZoomManager.getInstance()
                val context = activity.applicationContext
                // If getZoomKey() returned null, putString with null removes the key, so appKey
                // falls back to the literal string "null".
                val appKey = activity.getSharedPreferences(
                    "deathnote-bookingapp-userapp",
                    Context.MODE_PRIVATE
                ).getString("zoom_key", "null")
                val appSecret = activity.getSharedPreferences(
                    "deathnote-bookingapp-userapp",
                    Context.MODE_PRIVATE
                ).getString("zoom_secret", "null")
                // Runs only while the SDK reports itself uninitialised, so later pages and
                // refreshes keep the first key and secret even if the server sends new ones.
                if (!zoom.sdk.isInitialized) {
                    zoom.activity = activity
                    val params = ZoomSDKInitParams()
                    params.appKey = appKey
                    params.appSecret = appSecret
                    params.enableLog = true
                    params.enableGenerateDump = true
                    params.logSize = 5
                    params.domain = "zoom.us"
                    params.videoRawDataMemoryMode = ZoomSDKRawDataMemoryMode.ZoomSDKRawDataMemoryModeStack

                    zoom.sdk.initialize(context, zoom, params)
                }

                activity.findViewById<TextView>(R.id.upcomingTv).text = response.body()!!.getClassesTaken().toString()


                if (response.body() != null) {
                    activity.upcomingSessions.addAll(response.body()!!.getSessions())

                    // Example: page 1 with no sessions shows the empty layout and ends paging;
                    // page 3 with none only ends paging, leaving rows from pages 1 and 2 on
                    // screen; any non-empty page redraws the whole list and reopens paging.
                    if (response.body()!!.getSessions()
                            .isEmpty() && activity.upcomingPage == 1
                    ) {
                        activity.findViewById<View>(R.id.upcomingSessionsRecyclerView)
                            .visibility = View.GONE
                        activity.findViewById<View>(R.id.noUpcomingSessionLayout)
                            .visibility = View.VISIBLE
                        activity.findViewById<View>(R.id.view_all_2).visibility = View.GONE
                        activity.upcomingEnded = true
                    } else {
                        if (response.body()!!.getSessions().isEmpty()) {
                            activity.upcomingEnded = true
                        } else {
                            activity.upcomingAdapter.notifyDataSetChanged()
                            activity.findViewById<View>(R.id.upcomingSessionsRecyclerView)
                                .visibility = View.VISIBLE
                            activity.findViewById<View>(R.id.view_all_2).visibility =
                                View.VISIBLE
                            activity.findViewById<View>(R.id.noUpcomingSessionLayout)
                                .visibility = View.GONE
                            activity.findViewById<View>(R.id.upcomingSessionsRecyclerView)
                                .visibility = View.VISIBLE
                            activity.upcomingEnded = false
                        }
                    }
                    // Cleared after a 200 response with a body, and on the failure paths below.
                    activity.upcomingLoading = false
                }
            }
            else -> {
                pageFailed()
                // A non-200 body is read as ErrorResponse JSON; its message (or, for any other
                // body, the HTTP status message) is shown and logged.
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

    }

    /**
     * Network and conversion failures land here; the footer is hidden on any page, unlike in
     * onResponse.
     */
    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        activity.upcomingAdapter.hideLoading()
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
        // Example: upcomingPage 3 becomes 2, so the next increment asks for page 3 again; page 1
        // stays at 1.
        if (activity.upcomingPage > 1) activity.upcomingPage--
        activity.upcomingLoading = false
    }
}
