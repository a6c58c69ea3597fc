/*
 * Handles the reply to a password update made from ChangePassword and closes only that screen on
 * success. The button and spinner are reset first on every outcome. Only a JSON body statusCode of
 * 201 counts as success. In that case a toast is shown and finish() returns to the screen beneath.
 * PasswordUpdateHomeCallback differs here: it clears the task and opens MainActivity instead.
 */
package app.network.login

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.login.ChangePassword
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PasswordUpdateFinishCallback(private val changePassword: ChangePassword): Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        changePassword.findViewById<Button>(R.id.updateBtn).visibility = View.VISIBLE
        changePassword.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

        if (response.isSuccessful) {
            // The raw body is read once into a string and parsed as JSON to get statusCode.
            val responseData = response.body()!!.string()
            val jsonResponse = JSONObject(responseData)

            // 201 is the only success code here. For example, statusCode 200 inside an HTTP 200
            // reply still shows the error toast.
            if (jsonResponse.getInt("statusCode") == 201) {
                Toast.makeText(
                    changePassword.applicationContext,
                    "Password Updated Successfully",
                    Toast.LENGTH_LONG
                ).show()
                // finish() closes only this screen and returns to the previous one in the back
                // stack.
                changePassword.finish()
            } else {
                Toast.makeText(
                    changePassword.applicationContext, "Some Error Occured !!",
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            val error = ErrorResponse.from(response)
            Toast.makeText(
                changePassword.applicationContext,
                error.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        changePassword.findViewById<Button>(R.id.updateBtn).visibility = View.VISIBLE
        changePassword.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        Toast.makeText(
            changePassword.applicationContext,
            t.message.toString(),
            Toast.LENGTH_LONG
        ).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
