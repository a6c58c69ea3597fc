/*
 * Handles the reply to a request made behind the activity's progress dialog, and every outcome
 * dismisses that dialog. A successful HTTP reply is parsed as JSON and its message shown as a
 * toast. When the JSON statusCode is 201, the refresh layout is hidden, the progress bar is shown
 * and pending requests are loaded again. HTTP errors show the ErrorResponse message, and transport
 * failures show and log the throwable's message.
 */
package app.teacher.home.network

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgressResponseCallback(val activity: MainActivity) : Callback<ResponseBody> {

    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            activity.progressDialog.dismiss()
            // string() consumes the response body, so it is read only this once.
            val `object` = JSONObject(response.body()!!.string())
            // The branch follows the JSON statusCode, not the HTTP code: an HTTP 200 whose JSON
            // says 400 takes the else branch and only shows the message.
            when (`object`.getInt("statusCode")) {
                201 -> {
                    activity.findViewById<View>(R.id.swipeRefreshLayout).visibility =
                        View.GONE
                    activity.findViewById<View>(R.id.progressBar).visibility =
                        View.VISIBLE
                    activity.loadPendingRequests()
                    Toast.makeText(activity.applicationContext, `object`.getString("message"), Toast.LENGTH_LONG)
                        .show()
                }
                else -> {
                    Toast.makeText(activity.applicationContext, `object`.getString("message"), Toast.LENGTH_LONG)
                        .show()
                }
            }
        } else {
            activity.progressDialog.dismiss()
            val errorResponse =
                    ErrorResponse.from(response)
            // An error body is expected as ErrorResponse JSON; any other shows the HTTP status message.
            Toast.makeText(activity.applicationContext, errorResponse.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.progressDialog.dismiss()
        Toast.makeText(
            activity.applicationContext,
            t.message.toString(),
            Toast.LENGTH_LONG
        ).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }

}
