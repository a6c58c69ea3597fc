/*
 * Handles the reply to an unblock request for BlockedLearnerActivity. On HTTP success it shows the
 * server's message, or fixed text if that message is empty, and then reloads the blocked list.
 * HTTP errors and network failures only show a toast.
 */
package app.session.list

import android.widget.Toast
import com.app.clapingoteacher.ui.category.BlockedLearnerActivity
import app.model.ApiResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BlockedLearnerCallback(private val activity: BlockedLearnerActivity) : Callback<ApiResponse> {
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            // message() is the HTTP reason phrase, which can be empty (HTTP/2 carries none), hence
            // the fallback text.
            if (response.message().isNotEmpty())
                Toast.makeText(activity, response.message(), Toast.LENGTH_SHORT).show()
            else
                Toast.makeText(activity, "Learner un-blocked!", Toast.LENGTH_SHORT).show()
            BlockedLearnerActivity.refreshBlockedLearners(activity)
        } else
            Toast.makeText(activity, "Please try again later!", Toast.LENGTH_SHORT).show()
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        Toast.makeText(activity, t.message, Toast.LENGTH_SHORT).show()
    }
}
