/*
 * Completes a password login by saving the returned teacher as the logged-in user and opening
 * MainActivity. On a 2xx reply, the teacher from the ApiResponse is written to shared preferences
 * as JSON together with a logged-in flag. The whole task is then closed, so the login screens
 * cannot be returned to. HTTP errors and transport failures show a toast and leave the login form
 * in place.
 */
package app.network.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.login.LoginActivity
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginSuccessCallback(private val loginActivity: LoginActivity) : Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        // The form and spinner are reset before branching so that a failed login can be retried.
        loginActivity.findViewById<LinearLayout>(R.id.loginLin).visibility = View.VISIBLE
        loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        if (response.isSuccessful) {

            // Uses the same preferences file and keys as OtpVerificationCallback, so either path
            // leaves the same logged-in state.
            val pref =
                loginActivity.applicationContext.getSharedPreferences(
                    "deathnote-bookingapp-userapp",
                    Context.MODE_PRIVATE
                )
            val editor = pref.edit()
            val teacher = response.body()!!.teacher
            // Gson turns the teacher object into a JSON string; a null teacher is stored as the
            // text "null".
            editor.putString("clapingo_teacher", Gson().toJson(teacher))
            editor.putBoolean("bookingapp-is_use_logged_in", true)
            // commit() writes synchronously, so both values are saved before MainActivity is
            // started.
            editor.commit()

            loginActivity.startActivity(
                Intent(
                    loginActivity.applicationContext,
                    MainActivity::class.java
                )
            )
            // finishAffinity() closes this activity and the ones below it in the task, so pressing
            // Back from MainActivity does not lead back to login.
            loginActivity.finishAffinity()

        } else {
            // login failed
            val error =
                ErrorResponse.from(response)
            Toast.makeText(loginActivity.applicationContext, error.message, Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        // failed
        loginActivity.findViewById<LinearLayout>(R.id.loginLin).visibility = View.VISIBLE
        loginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        Toast.makeText(loginActivity.applicationContext, t.message.toString(), Toast.LENGTH_LONG)
            .show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
