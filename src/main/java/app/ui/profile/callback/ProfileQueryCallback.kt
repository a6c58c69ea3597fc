package app.ui.profile.callback

import android.annotation.SuppressLint
import android.util.Log
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.ui.profile.ProfileActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles a query sent from the profile screen. On a server response, only the toast differs
 * between success and error.
 */
class ProfileQueryCallback(val activity: ProfileActivity) : Callback<ResponseBody> {

    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Dismissed first so the dialog closes on any HTTP response, as onFailure does.
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            Toast.makeText(
                activity.applicationContext,
                "Query Submitted. We will be back to you soon :)",
                Toast.LENGTH_LONG
            ).show()
        } else {
            // The error body is parsed as ErrorResponse, and its message (else the status text) is what
            // the user sees.
            val errorResponse = ErrorResponse.from(response)
            Toast.makeText(
                activity.applicationContext,
                errorResponse.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.progressDialog.dismiss()
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
