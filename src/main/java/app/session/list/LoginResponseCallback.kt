/*
 * Reads a raw JSON reply for SessionActivity and uses its statusCode field to decide whether to
 * leave for the home screen. A status of 201 clears the task and opens MainActivity. Any other
 * status in a successful reply, and any HTTP error, only shows a message. A network failure shows
 * and logs the exception text.
 */
package app.session.list

import android.annotation.SuppressLint
import android.content.Intent
import android.util.Log
import android.widget.Toast
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.home.MainActivity
import app.model.ErrorResponse
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginResponseCallback(private val activity: SessionActivity) : Callback<ResponseBody?> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
        if (response.isSuccessful) {
            val body = response.body()!!
            // string() consumes the body, so it can be read only once; JSONObject then needs
            // statusCode and message keys, or the get calls throw.
            val json = JSONObject(body.string())
            if (json.getInt("statusCode") == 201) {
                // finishAffinity closes this activity and those below it in the task, so Back from
                // MainActivity cannot return to them; the toasts use the application context so
                // they still show after the activity ends.
                activity.finishAffinity()
                val applicationContext = activity.applicationContext
                activity.startActivity(Intent(applicationContext, MainActivity::class.java))
                Toast.makeText(
                    activity.applicationContext,
                    json.getString("message"),
                    Toast.LENGTH_LONG
                ).show()
            } else {
                Toast.makeText(
                    activity.applicationContext,
                    json.getString("message"),
                    Toast.LENGTH_LONG
                ).show()
            }
        } else {
            // Destructuring takes the first component of the parsed error model as the text to
            // show.
            val (message) = ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG)
            .show()

        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
