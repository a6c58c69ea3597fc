/*
 * Handles the server's reply to a profile update and refreshes the cached teacher. progressDialog
 * closes on every outcome, and success is judged by HTTP status alone. The returned teacher, with
 * its name taken from the cached copy, is stored as JSON under clapingo_teacher along with the
 * logged-in flag. An HTTP error or a failure shows a short generic toast.
 */
package app.ui.profile.callback

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.model.ApiResponse
import app.model.Teacher
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileUpdateCallback(val activity: ProfileActivity) : Callback<ApiResponse> {

    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            val res = response.body()!!
            val teacher = res.teacher
            // This step requires a teacher already cached under clapingo_teacher. Otherwise Gson
            // yields null and reading .name fails.
            val sharedPref =
                activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            sharedPref.edit()
            // keep the stored name
            teacher.name = Gson().fromJson(sharedPref.getString("clapingo_teacher", null),
                Teacher::class.java).name
            // commit writes the merged teacher and the logged-in flag synchronously, before the
            // success toast.
            val editor = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).edit()
            editor.putString("clapingo_teacher", Gson().toJson(teacher))
            editor.putBoolean("bookingapp-is_use_logged_in", true)
            editor.commit()

            Toast.makeText(activity.applicationContext, "Profile updated successfully!", Toast.LENGTH_LONG).show()
        } else {
            // The error body is not read, so every non-2xx status shows the same message.
            Toast.makeText(activity, "Please try again later!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        activity.progressDialog.dismiss()
        Toast.makeText(activity, "Please contact admin!", Toast.LENGTH_SHORT).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
