/*
 * Handles the reply to a password update that ends on the home screen. A JSON body statusCode of
 * 201 shows a success toast, clears the task and starts MainActivity. Other codes and HTTP errors
 * only show a toast. Every reply first restores the update button and hides the spinner.
 */
package app.network.login

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.login.ChangePassword
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordUpdateHomeCallback(private val changePassword: ChangePassword): Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        changePassword.findViewById<Button>(R.id.updateBtn).visibility = View.VISIBLE
        changePassword.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        if (response.isSuccessful) {
            val responseData = response.body()!!.string()
            val jsonResponse = JSONObject(responseData)

            // Success depends on the body's statusCode, not the HTTP status, so an HTTP 200 reply
            // with statusCode 400 shows the error toast.
            if (jsonResponse.getInt("statusCode") == 201) {
                Toast.makeText(changePassword.applicationContext,
                    "Password Updated Successfully", Toast.LENGTH_LONG).show()
                // finishAffinity() runs before startActivity. The finished activity can still
                // launch MainActivity, which then starts with no login screens under it for Back
                // to reach.
                changePassword.finishAffinity()
                changePassword.startActivity(Intent(changePassword.applicationContext,
                    MainActivity::class.java))
            } else {
                Toast.makeText(changePassword.applicationContext,
                    "Some Error Occurred !!", Toast.LENGTH_LONG).show()
            }
        } else {
            // The error body can be read only once; one that is not ErrorResponse JSON shows the status text.
            val error = ErrorResponse.from(response)
            Toast.makeText(changePassword.applicationContext, error.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Transport and conversion failures show the throwable's message and log it; a null message
     * appears as the text "null".
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(changePassword.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
