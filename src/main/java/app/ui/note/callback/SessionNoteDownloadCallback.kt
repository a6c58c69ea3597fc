/*
 * Handles the reply to a request for a session note and sets up a remote PDF pager for it. Every
 * outcome hides the progress bar. A successful HTTP reply whose JSON statusCode is 200 shows the
 * download progress layout and assigns a new RemotePdfViewPager to note.viewPager. A non-200 body
 * status, an HTTP error or a network failure shows the no-content layout instead, and the last two
 * also raise a toast.
 */
package app.ui.note.callback

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toast
import app.model.ErrorResponse
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.note.SessionNote
import pdfviewer.RemotePdfViewPager
import okhttp3.ResponseBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SessionNoteDownloadCallback(val note: SessionNote) : Callback<ResponseBody> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (response.isSuccessful) {
            note.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            // The body is read once as a string and parsed. If the statusCode or note key is
            // missing, getInt or getJSONObject throws JSONException.
            val responseBody = JSONObject(response.body()!!.string())
            val statusCode = responseBody.getInt("statusCode")
            if (statusCode == 200) {
                note.findViewById<LinearLayout>(R.id.pdfDownloadProgress).visibility = View.VISIBLE
                // split("=")[1] takes the text between the first and second "=". For "...?id=abc"
                // that is "abc". A link with no "=" throws IndexOutOfBoundsException.
                val noteObject = responseBody.getJSONObject("note")
                // the part of the note link after "=" is handed to the pager
                note.viewPager = RemotePdfViewPager(
                    note.applicationContext,
                    noteObject.getString("noteLink").split("=")[1],
                    note
                )
            } else {
                note.findViewById<LinearLayout>(R.id.noContentLayout).visibility = View.VISIBLE
            }
        } else {
            note.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            note.findViewById<LinearLayout>(R.id.noContentLayout).visibility = View.VISIBLE
            val errorResponse = ErrorResponse.from(response)
            Toast.makeText(note.applicationContext, errorResponse.message, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * A network or conversion failure gets the same layout change as an HTTP error, plus a toast
     * and a log entry with the throwable's message.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        note.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        note.findViewById<LinearLayout>(R.id.noContentLayout).visibility = View.VISIBLE
        Toast.makeText(note.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : " + t.message)
    }
}
