/*
 * Handles the server's reply to the request that records an uploaded profile image, and refreshes
 * the locally cached teacher. In onResponse, progressDialog closes first. On every outcome,
 * finishingDialog, which the upload step showed, is dismissed. When the body's statusCode is 200,
 * the cached teacher JSON in shared preferences is rewritten with the new image URL, and the app
 * moves to MainActivity. Any other outcome only shows a toast.
 */
package app.ui.profile.callback

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.model.ApiResponse
import app.model.ErrorResponse
import app.model.Teacher
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.google.gson.Gson
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * imageUrl is the URL that the signed-URL step returned, and it is written into the stored teacher
 * on success.
 */
class ProfileImageUpdateCallback(val activity: ProfileActivity,val imageUrl : String) : Callback<ApiResponse> {

    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            val res = response.body()!!
            // HTTP success is not enough; the body's statusCode picks the branch, and finishingDialog, shown
            // by ProfileImageUploadCallback, is dismissed in both.
            when (res.statusCode) {
                200 -> {
                    activity.finishingDialog.dismiss()
                    // The returned teacher becomes the new cached profile. Only its name is
                    // replaced from the cache, and its imageUrl is set below.
                    val teacher = res.teacher
                    // This step requires a teacher already cached under clapingo_teacher. With
                    // none, Gson returns null for the null string and reading .name fails.
                    val sharedPref =
                        activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                    sharedPref.edit()
                    // keep the stored name, take the new image URL
                    teacher.name = Gson().fromJson(sharedPref.getString("clapingo_teacher", null),
                        Teacher::class.java).name
                    teacher.imageUrl = imageUrl
                    // A second editor on the same preferences file stores the merged teacher and
                    // the logged-in flag. commit writes synchronously, before the activity switch.
                    val editor = activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).edit()
                    editor.putString("clapingo_teacher", Gson().toJson(teacher))
                    editor.putBoolean("bookingapp-is_use_logged_in", true)
                    editor.commit()

                    Toast.makeText(activity.applicationContext, "Image Updated Successfully ", Toast.LENGTH_LONG).show()

                    // After MainActivity starts, finishAffinity closes ProfileActivity and the
                    // activities below it in the task that share its affinity, so Back does not
                    // return to the profile screen.
                    activity.startActivity(Intent(activity.applicationContext, MainActivity::class.java))
                    activity.finishAffinity()
                }
                else -> {
                    activity.finishingDialog.dismiss()
                    Toast.makeText(
                        activity.applicationContext,
                        "Failed ",
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } else {
            // For an HTTP error, the message parsed from the error body is toasted.
            activity.finishingDialog.dismiss()
            val errorResponse = ErrorResponse.from(response)
            Toast.makeText(
                activity.applicationContext,
                errorResponse.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        activity.finishingDialog.dismiss()
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
