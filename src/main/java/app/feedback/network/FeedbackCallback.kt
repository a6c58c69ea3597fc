/*
 * Handles the reply to a feedback submission made from the SessionFeedback screen and reports the
 * outcome with a toast. Both the response path and the failure path first restore the progress bar
 * and submit button. On a successful HTTP reply, the statusCode inside the JSON body decides the
 * result. On 201 the task's activities are cleared and MainActivity starts. Any other code shows
 * the body's message field.
 */
package app.feedback.network

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.feedback.SessionFeedback
import com.app.clapingoteacher.ui.home.MainActivity
import app.model.ErrorResponse
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackCallback(private val activity: SessionFeedback) : Callback<ResponseBody> {

    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

        // Hides the spinner and shows submit again before parsing, so the form is usable after any
        // reply; onFailure does the same.
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        activity.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE

        if (response.isSuccessful) {

            // The body stream is read once here into a string. The JSON must hold an integer
            // statusCode, and a string message when that code is not 201, or JSONObject throws.
            val jsonObject = JSONObject(response.body()!!.string())
            // Success is judged by the body's own statusCode, not the HTTP status: an HTTP 200
            // reply carrying statusCode 400 takes the message branch below.
            if (jsonObject.getInt("statusCode") == 201) {

                Toast.makeText(
                    activity.applicationContext,
                    "Thanks for the Valuable Feedback :)",
                    Toast.LENGTH_LONG
                ).show()

                // finishAffinity closes this activity and those below it in its task, so back from
                // the new MainActivity does not return to the feedback form.
                activity.finishAffinity()
                val intent = Intent(activity.applicationContext, MainActivity::class.java)
                activity.startActivity(intent)


            } else {

                Toast.makeText(
                    activity.applicationContext, jsonObject.getString("message"), Toast.LENGTH_LONG
                ).show()
            }

        } else {

            // Non-2xx responses are parsed as ErrorResponse JSON from the error body; a body that is
            // not (a gateway's page, none) shows the HTTP status message.
            val message: ErrorResponse =
                ErrorResponse.from(response)

            Toast.makeText(activity.applicationContext, message.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        activity.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
        // This path is reached only when no HTTP response arrived at all, such as on a lost
        // connection or a timeout.
        Log.e("LoginFrag", "Failed : ${t.message}")
        Toast.makeText(activity.applicationContext, "${t.message}", Toast.LENGTH_LONG).show()
    }

}
