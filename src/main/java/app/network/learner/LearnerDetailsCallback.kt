/*
 * Receives the result of a learner lookup and updates the LearnerDetails screen from it. A
 * successful HTTP reply is checked again using the statusCode field inside the ApiResponse body. A
 * code of 200 stores the learner on the screen and fills the detail views. Any other code shows
 * the no-learner layout with the body's message. HTTP errors and transport failures also end on
 * the no-learner layout with a toast, and each of these paths hides the progress bar.
 */
package app.network.learner

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.learner.LearnerDetails
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Holds the screen only to reach its views, its application context and its learner field; both
 * handlers write to it directly.
 */
class LearnerDetailsCallback(private val learnerDetails: LearnerDetails): Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            learnerDetails.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // A 2xx reply can still carry a non-200 statusCode in its body. For example, HTTP 200
            // with statusCode 404 takes this branch and shows the body's message.
            if (response.body()!!.statusCode != 200){
                // no such entry exists
                learnerDetails.findViewById<LinearLayout>(R.id.noLearnerLayout).visibility = View.VISIBLE
                Toast.makeText(
                    learnerDetails.applicationContext,
                    response.body()!!.message,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                // The learner is stored on the screen first, so the rest of LearnerDetails can
                // read it; the local value below is read back from that field.
                learnerDetails.learner = response.body()!!.learner
                val learner = learnerDetails.learner
                learnerDetails.findViewById<LinearLayout>(R.id.noLearnerLayout).visibility = View.GONE
                learnerDetails.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                // linLayout holds the detail fields and stays hidden until a learner has been
                // loaded.
                learnerDetails.findViewById<LinearLayout>(R.id.linLayout).visibility = View.VISIBLE

                // fill layout with details
                learnerDetails.findViewById<TextView>(R.id.nameTv).text = learner.name ?: "Unknown"
                learnerDetails.findViewById<TextView>(R.id.cityTv).text = learner.city ?: "Unknown"
                learnerDetails.findViewById<TextView>(R.id.professionTv).text = learner.profession ?: "Unknown"
                learnerDetails.findViewById<TextView>(R.id.levelTv).text = learner.level ?: "Unknown"
                // Each null field falls back to placeholder text, so a partly filled learner still
                // renders; feedback uses a different placeholder from the other four fields.
                learnerDetails.findViewById<TextView>(R.id.feedbackTv).text = learner.feedback ?: "Not Found"

            }

        } else {
            learnerDetails.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            learnerDetails.findViewById<LinearLayout>(R.id.noLearnerLayout).visibility = View.VISIBLE
            // The error body can be read only once, and it must be JSON shaped like ErrorResponse
            // for its message to be shown; any other body shows the HTTP status message.
            val error = ErrorResponse.from(response)
            Toast.makeText(learnerDetails.applicationContext, error.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    /**
     * Network and conversion failures land here. The toast shows the throwable's message, and
     * toString() turns a null message into the text "null".
     */
    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        learnerDetails.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        learnerDetails.findViewById<LinearLayout>(R.id.noLearnerLayout).visibility = View.VISIBLE
        Toast.makeText(learnerDetails.applicationContext, t.message.toString(), Toast.LENGTH_LONG)
            .show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
