/*
 * Handles the reply to an OTP check from VerificationScreen. A 2xx reply with a body statusCode of
 * 200 stores the returned teacher as the logged-in user. It then closes the verification task and
 * opens ChangePassword with an id extra of 2. Any other body statusCode shows the body's message.
 * HTTP errors show a toast, and transport failures only show a toast and log the error.
 */
package app.network.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.login.ChangePassword
import com.app.clapingoteacher.ui.login.VerificationScreen
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerificationCallback(private val verificationScreen: VerificationScreen): Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        // Restores the verify button and hides the spinner before the outcome is decided.
        verificationScreen.findViewById<Button>(R.id.verifyBtn).visibility = View.VISIBLE
        verificationScreen.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        if(response.isSuccessful){
            if (response.body()!!.statusCode != 200){
                Toast.makeText(
                    verificationScreen.applicationContext,
                    response.body()!!.message, Toast.LENGTH_LONG
                ).show()
            } else {
                val teacher = response.body()!!.teacher
                // jaw ko change password
                verificationScreen.finishAffinity()

                val pref =
                    verificationScreen.applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        Context.MODE_PRIVATE
                    )
                val editor = pref.edit()
                // Uses the same preferences file and keys as LoginSuccessCallback, so a user
                // verified by OTP already counts as logged in before the password is changed.
                editor.putString("clapingo_teacher", Gson().toJson(teacher))
                editor.putBoolean("bookingapp-is_use_logged_in", true)
                editor.commit()

                verificationScreen.startActivity(Intent(verificationScreen.applicationContext,
                    ChangePassword::class.java).putExtra("id", 2))
            }
        } else {
            val error =
                ErrorResponse.from(response)
            Toast.makeText(verificationScreen.applicationContext, error.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        Toast.makeText(verificationScreen.applicationContext, t.message.toString(), Toast.LENGTH_LONG)
            .show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
