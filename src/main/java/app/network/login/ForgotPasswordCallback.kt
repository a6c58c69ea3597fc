/*
 * Handles the reply to a password-reset OTP request sent from the ForgotPassword screen. Every
 * outcome first restores the submit button and hides the progress bar, so the user can try again.
 * A 2xx reply is parsed as raw JSON, and only a body statusCode of 201 counts as sent. In that
 * case the verification screen opens with the trimmed mobile number. Other codes, HTTP errors and
 * failures end in a toast.
 */
package app.network.login

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.login.ForgotPassword
import com.app.clapingoteacher.ui.login.VerificationScreen
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForgotPasswordCallback(private val forgotPassword: ForgotPassword): Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // Runs before any branching, so no path below leaves the button hidden or the spinner
        // showing.
        forgotPassword.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
        forgotPassword.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        if (response.isSuccessful) {
            // string() reads the whole body in one pass, so it is parsed into a JSONObject
            // straight away rather than kept as a stream.
            val responseData = response.body()!!.string()
            val jsonResponse = JSONObject(responseData)

            if (jsonResponse.getInt("statusCode") == 201) {
                Toast.makeText(
                    forgotPassword.applicationContext,
                    "OTP Sent !!",
                    Toast.LENGTH_SHORT
                ).show()
                // The number is read from the field when the reply arrives, so the text in the
                // field at that moment is what gets passed under the mobile extra.
                forgotPassword.startActivity(
                    Intent(forgotPassword.applicationContext,
                        VerificationScreen::class.java).putExtra(
                        "mobile",
                        forgotPassword.findViewById<EditText>(R.id.mobileEt).text.toString().trim()
                    )
                )
            } else {
                Toast.makeText(
                    forgotPassword.applicationContext,
                    "Some Error Occurred !",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            val error = ErrorResponse.from(response)
            Toast.makeText(forgotPassword.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Resets the button and spinner in the same way as onResponse, then shows and logs the
     * throwable's message.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        forgotPassword.findViewById<Button>(R.id.submitBtn).visibility = View.VISIBLE
        forgotPassword.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        Toast.makeText(forgotPassword.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
