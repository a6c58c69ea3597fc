package app.teacher.core.callback

import android.app.Activity
import android.view.View
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to blockLearner (and unBlockLearner): shows the message, then reloads the screen (home or the past list) so
 * the card's block toggle follows.
 */
class BlockLearnerCallback(private val activity: Activity) : Callback<ApiResponse> {
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            Toast.makeText(activity.applicationContext, response.body()!!.message, Toast.LENGTH_LONG).show()
            reloadScreen(activity)
        } else {
            val error = ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
    }
}

/**
 * Home hides its list and reloads everything from the pending requests on, blocked map included.
 * Any other screen (the past list) is recreated, which loads its map and list afresh.
 */
internal fun reloadScreen(activity: Activity) {
    if (activity is MainActivity) {
        activity.findViewById<View>(R.id.swipeRefreshLayout).visibility = View.GONE
        activity.findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
        activity.loadPendingRequests()
    } else {
        activity.recreate()
    }
}
