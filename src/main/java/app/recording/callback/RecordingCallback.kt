/*
 * Handles the reply to a recording lookup for RecordingActivity. On a 200 response it scans the
 * JSON body's recording_files array for the first shared_screen_with_gallery_view entry, stores
 * its play_url in the activity's pendingUrl and loads that URL into the WebView player. When no
 * URL results, or the reply is not a plain 200, the server message goes into errorTv and the
 * no-recording layout replaces the player. Every view change goes through findViewById on the
 * activity passed in, so that activity's layout must already be set when the call completes.
 */
package app.recording.callback

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.recording.RecordingActivity
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RecordingCallback(val activity: RecordingActivity):Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // The body is read into a string once here, and both the 200 and non-200 branches
            // reuse responseJson, for recording_files or for message.
            val responseJson = JSONObject(response.body()!!.string())
            // isSuccessful accepts any 2xx code, but only exactly 200 counts as success; a 201 or
            // 204, for example, falls to the else branch and shows the body's message.
            if (response.raw().code() == 200) {
                //success
                val recordingFiles = responseJson.getJSONArray("recording_files")
                // The range runs 1..length and each step subtracts one, so a three-item array
                // visits indices 0, 1 and 2; an empty array gives the range 1..0 and the loop body
                // never runs.
                for (obj in 1..recordingFiles.length()) {
                    val jsonObject: JSONObject = recordingFiles.getJSONObject(obj-1)
                    if(jsonObject.getString("recording_type").equals("shared_screen_with_gallery_view")){
                        activity.pendingUrl = jsonObject.getString("play_url")
                        // Stops at the first match, so a later entry of the same type never
                        // replaces the URL.
                        break
                    }
                }
                // pendingUrl is read from the activity rather than from a local, so a value it
                // held before this response also counts here.
                if(activity.pendingUrl != ""){
                    activity.findViewById<LinearLayout>(R.id.noRecordingLayout).visibility = View.GONE
                    val url: String = activity.pendingUrl
                    activity.findViewById<WebView>(R.id.webview_player_view).visibility = View.VISIBLE
                    // The clients and settings are applied before loadUrl, so the first page load
                    // already runs through them with zoom and JavaScript on.
                    activity.findViewById<WebView>(R.id.webview_player_view).webChromeClient = activity.ProgressChromeClient()
                    activity.findViewById<WebView>(R.id.webview_player_view).webViewClient = activity.PlayerWebViewClient()
                    activity.findViewById<WebView>(R.id.webview_player_view).getSettings().setSupportZoom(true);
                    activity.findViewById<WebView>(R.id.webview_player_view).getSettings().setJavaScriptEnabled(true);
                    activity.findViewById<WebView>(R.id.webview_player_view).loadUrl(url)
                }else{
                    activity.findViewById<TextView>(R.id.errorTv).text = responseJson.getString("message")
                    activity.findViewById<LinearLayout>(R.id.noRecordingLayout).visibility = View.VISIBLE
                    activity.findViewById<WebView>(R.id.webview_player_view).visibility = View.GONE
                }
            } else {
                //failed
                activity.findViewById<TextView>(R.id.errorTv).text = responseJson.getString("message")
                activity.findViewById<LinearLayout>(R.id.noRecordingLayout).visibility = View.VISIBLE
                activity.findViewById<WebView>(R.id.webview_player_view).visibility = View.GONE
            }
        }else{
            // The parsed error message is used twice: as a toast, and as the errorTv text shown
            // under the no-recording layout.
            val errorModel = ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, errorModel.message, Toast.LENGTH_LONG).show()
            activity.findViewById<LinearLayout>(R.id.noRecordingLayout).visibility = View.VISIBLE
            activity.findViewById<WebView>(R.id.webview_player_view).visibility = View.GONE
            activity.findViewById<TextView>(R.id.errorTv).text = errorModel.message
            activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        }
    }

    /**
     * A transport failure only toasts and logs; the views keep whatever state they had.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : ${t.message}")
    }
}
