package app.teacher.core.callback

import android.app.Activity
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reply to unBlockLearner: shows the message, then reloads the screen as BlockLearnerCallback does.
 */
class UnblockLearnerCallback(private val activity: Activity) : Callback<ApiResponse> {
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            Toast.makeText(activity.applicationContext, response.body()!!.message, Toast.LENGTH_LONG).show()
            reloadScreen(activity)
        } else {
            val error = Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java)
            Toast.makeText(activity.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
    }
}
