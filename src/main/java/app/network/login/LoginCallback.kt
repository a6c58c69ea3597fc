/*
 * Handles the first login step, in which the typed mobile number is checked. The JSON body's
 * statusCode chooses what happens next. A code of 200 reveals and focuses the password field on
 * this same screen. A code of 201 means an OTP was sent, and the verification screen opens with
 * the trimmed number. Any other code, HTTP error or transport failure shows a toast and leaves the
 * login form visible for another try.
 */
package app.network.login

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.login.LoginActivity
import com.app.clapingoteacher.ui.login.VerificationScreen
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(private val loginActivity: LoginActivity) : Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        // The login layout is shown again on every reply before branching, and onFailure does the
        // same, so the form is never left hidden.
        loginActivity.findViewById<LinearLayout>(R.id.loginLin).visibility = View.VISIBLE
        if (response.isSuccessful) {
            val responseData = response.body()!!.string()
            // The body is read once as a string and parsed by hand, because this call is typed as
            // a raw ResponseBody rather than a model class.
            val jsonResponse = JSONObject(responseData)
            // statusCode comes from the JSON, not from the HTTP status. For example, an HTTP 200
            // reply with statusCode 201 takes the OTP branch below.
            if (jsonResponse.getInt("statusCode") == 200) {
                // registered user, ask password and login
                loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                loginActivity.findViewById<EditText>(R.id.passwordEt).visibility = View.VISIBLE
                // Focus moves to the password field so the user can type as soon as it appears.
                loginActivity.findViewById<EditText>(R.id.passwordEt).requestFocus()
            } else if (jsonResponse.getInt("statusCode") == 201) {
                // OTP sent, go on to verification
                loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toast.makeText(
                    loginActivity.applicationContext,
                    "OTP Sent !!",
                    Toast.LENGTH_SHORT
                ).show()
                // VerificationScreen receives the number under the mobile extra; this screen is
                // not finished, so it stays in the back stack.
                loginActivity.startActivity(
                    Intent(
                        loginActivity.applicationContext,
                        VerificationScreen::class.java
                    ).putExtra(
                        "mobile",
                        loginActivity.findViewById<EditText>(R.id.mobileEt).text.toString().trim()
                    )
                )
            } else {
                loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                Toast.makeText(loginActivity.applicationContext, "Some Error Occurred !", Toast.LENGTH_SHORT).show()
            }
        } else {
            // some error
            loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // The error body can be read only once; one that is not ErrorResponse JSON shows the status text.
            val error = ErrorResponse.from(response)
            Toast.makeText(loginActivity.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        // failed
        loginActivity.findViewById<LinearLayout>(R.id.loginLin).visibility = View.VISIBLE
        loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        Toast.makeText(loginActivity.applicationContext, t.message.toString(), Toast.LENGTH_LONG)
            .show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
