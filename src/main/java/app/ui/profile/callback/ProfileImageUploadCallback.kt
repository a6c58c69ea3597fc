/*
 * Handles the reply to the upload of the image file to the signed URL. On HTTP success it shows
 * finishingDialog and passes imageUrl to ProfileActivity.uploadImage for the next request. An HTTP
 * error or a network failure only toasts. uploadProgressDialog is closed in every case.
 */
package app.ui.profile.callback

import android.widget.Toast
import com.app.clapingoteacher.ui.profile.ProfileActivity
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileImageUploadCallback(val activity: ProfileActivity, val imageUrl : String) : Callback<ResponseBody> {

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            activity.finishingDialog.show()
            ProfileActivity.uploadImage(activity, imageUrl)
        } else {
            // Any non-2xx status is reported as "No Connection", and the error body is not read.
            Toast.makeText(activity.application, "No Connection", Toast.LENGTH_LONG)
                .show()
        }
        // uploadProgressDialog covered the upload. finishingDialog then covers the profile update and is dismissed by
        // ProfileImageUpdateCallback.
        activity.uploadProgressDialog.dismiss()
        activity.uploadProgressDialog.cancel()
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(activity.application, t.localizedMessage, Toast.LENGTH_LONG)
            .show()
        activity.uploadProgressDialog.dismiss()
        activity.uploadProgressDialog.cancel()
    }
}
