/*
 * Handles the login-status reply. When the body reports status 201, it loads the teacher saved as
 * JSON in shared preferences, sets isLoggedIn and saves the teacher back along with a separate
 * logged-in flag. A failed call shows and logs the throwable's message; other outcomes change
 * nothing.
 */
package app.teacher.home.network

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast
import app.model.ErrorResponse
import app.model.Teacher
import com.app.clapingoteacher.ui.home.MainActivity
import com.google.gson.Gson
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginStatusCallback(val activity: MainActivity) : Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            val resp = JSONObject(response.body()!!.string())
            // statusCode is read from the JSON body as text; getString converts numbers, so both
            // "201" and 201 match, while an HTTP 200 carrying any other code leaves preferences
            // unchanged.
            if (resp.getString("statusCode") == "201") {
                val prefClap =
                    activity.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        Activity.MODE_PRIVATE
                    ).getString("clapingo_teacher", null)
                val teacher =
                        Gson().fromJson(prefClap, Teacher::class.java)

                teacher.isLoggedIn = true
                val editor =
                    activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                        .edit()
                editor.putString(
                    "clapingo_teacher",
                    Gson().toJson(teacher)
                )
                editor.putBoolean("bookingapp-is_use_logged_in", teacher.isLoggedIn)
                // commit writes synchronously, so both values are stored before onResponse
                // returns.
                editor.commit()
            }
        } else {
            // the error body is parsed but not shown
            val errorResponse =
                ErrorResponse.from(response)
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(
            activity.applicationContext,
            t.message.toString(),
            Toast.LENGTH_LONG
        ).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }

}
