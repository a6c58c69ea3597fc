/*
 * Starts a profile image change. It receives a signed upload URL and the final image URL from the
 * server, then uploads activity.selectedImageFile to the signed URL. progressDialog closes on any
 * outcome. On success, uploadProgressDialog opens and the upload callback carries the image URL
 * onward, while HTTP errors and failures only toast.
 */
package app.ui.profile.callback

import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.ui.profile.ProfileActivity
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileSignedUrlCallback(val activity: ProfileActivity) : Callback<ResponseBody> {
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        activity.progressDialog.dismiss()
        if (response.isSuccessful) {
            // The body must be JSON with the string keys urls and img_url. getString throws
            // JSONException if either key is missing.
            val responseBody = JSONObject(response.body()!!.string())
            val signedUrl = responseBody.getString("urls")
            val imageUrl = responseBody.getString("img_url")
            // uploadProgressDialog stays up during the upload and is closed by ProfileImageUploadCallback on every
            // outcome.
            activity.uploadProgressDialog.show()
            // upload the selected file to the signed URL, then report the image URL
            val fileBody = ProgressRequestBody(activity.selectedImageFile, activity)
            // enqueue runs the upload asynchronously, so this method returns before the upload
            // completes, with the dialog still showing.
            activity
                .apiService
                .uploadToUrl(
                    signedUrl,
                    fileBody
                )
                .enqueue(ProfileImageUploadCallback(activity, imageUrl))
        } else {
            // For an HTTP error, no upload starts, and only the parsed error message is shown.
            val errorResponse = ErrorResponse.from(response)
            Toast.makeText(
                activity.applicationContext,
                errorResponse.message,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        activity.progressDialog.dismiss()
        Toast.makeText(
            activity.applicationContext,
            t.message.toString(),
            Toast.LENGTH_LONG
        ).show()
    }
}
