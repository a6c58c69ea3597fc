package app.teacher.home.network

import android.annotation.SuppressLint
import android.util.Log
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.ui.home.MainActivity
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuerySubmitCallback(val activity: MainActivity) : Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Dismissed on any HTTP response; onFailure only logs, so the dialog stays up after a
        // network failure.
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            Toast.makeText(
                activity.applicationContext,
                "Query Submitted. We will be back to you soon :)",
                Toast.LENGTH_LONG
            )
                .show()

        } else {
            // An error body is expected as ErrorResponse JSON; its message is shown to the user.
            val errorResponse =
                    Gson().fromJson(
                        response.errorBody()!!.string(),
                        ErrorResponse::class.java
                    )
            Toast.makeText(activity.applicationContext, errorResponse.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
