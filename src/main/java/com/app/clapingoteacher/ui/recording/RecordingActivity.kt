/*
 * Fetches a meeting's recordings and sets up the web player around them. onCreate builds a
 * TeacherApi from ApiClient, sends a bearer token read from shared preferences along with the
 * required "meetingId" extra, and passes the asynchronous result to RecordingCallback together
 * with this activity. The two inner clients control the loading UI: the progress bar is shown
 * while a page loads, and the player WebView is revealed once loading finishes.
 */
package com.app.clapingoteacher.ui.recording

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.app.clapingoteacher.R
import app.network.ApiClient
import app.network.TeacherApi
import app.recording.callback.RecordingCallback

class RecordingActivity : AppCompatActivity() {
    var pendingUrl: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recording)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackClick(it)
        }
        val retrofit = ApiClient.buildRetrofit()
        val service = retrofit.create(TeacherApi::class.java)
        val headerMap = HashMap<String, String>()

        val sharedPrefs =
                applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", 0)
        val editor = sharedPrefs.edit()
        // If "zoom_token" was never stored, the default is the literal text "null", so the header
        // becomes "Bearer null" rather than being left out.
        headerMap["Authorization"] = "Bearer " + sharedPrefs.getString(
                "zoom_token",
                "null"
        )

        // The !! throws if the activity was started without a "meetingId" extra.
        val meetingId = intent.getStringExtra("meetingId")!!
        service.getRecordings(headerMap, meetingId).enqueue(RecordingCallback(this))
    }

    fun onBackClick(view: View) {
        finish()
    }

    inner class ProgressChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            // This runs on every progress step, including 100, so it only ever shows the bar;
            // hiding it is left to onPageFinished.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        }
    }

    inner class PlayerWebViewClient : WebViewClient() {


        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            findViewById<WebView>(R.id.webview_player_view).visibility = View.VISIBLE
        }

        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Returning true after loading the URL here keeps followed links inside this same
            // WebView.
            view.loadUrl(url)
            return true
        }
    }

}
