package app.teacher.home.network

import android.annotation.SuppressLint
import android.util.Log
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.ui.home.MainActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuerySubmitCallback(val activity: MainActivity) : Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Dismissed on any HTTP response, as in onFailure.
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            Toast.makeText(
                activity.applicationContext,
                "Query Submitted. We will be back to you soon :)",
                Toast.LENGTH_LONG
            )
                .show()

        } else {
            // An error body is expected as ErrorResponse JSON; its message is shown to the user, or
            // the HTTP status message for any other body.
            val errorResponse =
                    ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, errorResponse.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.progressDialog.dismiss()
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
