/*
 * Downloads the teacher's note PDF for one session and lets the user page through it. onCreate
 * reads the stored teacher JSON to get its token, posts the session count from the intent to
 * findTeacherNoteByCount, and hands the call to SessionNoteDownloadCallback along with this
 * activity, which implements DownloadListener. The three listener methods drive the screen:
 * onProgressUpdate fills the progress bar, onSuccess builds the pdf pager and its controls, and
 * onFailure swaps in the no-content layout. The next and previous arrows step the pager and grey
 * out at the ends, and onDestroy frees the adapter's bitmaps and renderer.
 */
package com.app.clapingoteacher.ui.note

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.app.clapingoteacher.R
import app.model.Teacher
import app.network.ApiClient
import app.network.TeacherApi
import app.ui.note.callback.NotePageChangeListener
import app.ui.note.callback.SessionNoteDownloadCallback
import app.util.AppUtils
import pdfviewer.RemotePdfViewPager
import pdfviewer.DownloadListener
import pdfviewer.PdfBitmapCache
import pdfviewer.PdfPagerAdapter
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import java.util.HashMap

class SessionNote : AppCompatActivity(), DownloadListener {
    lateinit var viewPager: RemotePdfViewPager
    /**
     * Stays null until onSuccess, so onDestroy skips cleanup when no PDF was ever shown.
     */
    var pdfAdapter: PdfPagerAdapter? = null
    lateinit var nextButton: ImageView
    lateinit var previousButton: ImageView
    lateinit var pageNoText : TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_session_note)

        pageNoText = findViewById(R.id.pdf_page_no)
        nextButton = findViewById(R.id.next_pdf_page)
        previousButton = findViewById(R.id.previous_pdf_page)

        findViewById<ImageView>(R.id.back_button)
            .setOnClickListener(this::onBackClicked)

        val map = HashMap<String, String>()

        val preferences = applicationContext
            .getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE);

        preferences.edit()
        // The teacher is stored as a JSON string; a missing key gives null before parsing.
        val userStr = preferences.getString("clapingo_teacher", null)
        val user = AppUtils.fromJsonString(userStr, Teacher::class.java)

        val token = user.token
        // The token is sent as the x-access-token header; the !! throws if the stored teacher has
        // no token.
        map.put("x-access-token", token!!)

        val dataObj = JSONObject()

        // Defaults to 0 when the extra is absent, in which case the body is {"sessionCount":0}.
        dataObj.putOpt("sessionCount", intent.getIntExtra("sessionCount", 0))

        val body = RequestBody.create(
            MediaType.parse("application/json"),
        dataObj.toString());

        Log.e("Request", body.toString())

        ApiClient.buildRetrofit()
            .create(TeacherApi::class.java)
            .findTeacherNoteByCount(map, body)
            .enqueue(SessionNoteDownloadCallback(this))
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    private fun onBackClicked(view: View) {
        // Routes the on-screen back arrow through the same path as the system back key.
        onBackPressed()
    }

    override fun onSuccess(filePath: String?, webUrl: String?) {
        findViewById<LinearLayout>(R.id.pdfDownloadProgress)
            .visibility = View.GONE
        findViewById<LinearLayout>(R.id.pdfView)
            .visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.pdf_controls)
            .visibility = View.VISIBLE
        // The adapter is built from webUrl, not from the local filePath.
        pdfAdapter = PdfPagerAdapter(this, webUrl)
        viewPager.setAdapter(pdfAdapter)
        findViewById<LinearLayout>(R.id.pdfView)
            .addView(
                viewPager, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )

        // currentItem is zero-based, so the first page of a five-page note reads "Page No.\n1/5".
        pageNoText.text =
            "Page No.\n${viewPager.currentItem + 1}/${viewPager.adapter!!.count}"
        // Because of the else-if, a one-page note greys only the previous arrow, since page 0
        // matches the first test.
        if (viewPager.currentItem == 0) {
            previousButton.setColorFilter(resources.getColor(R.color.grey))
        } else if ((viewPager.currentItem + 1) == viewPager.adapter?.count!!) {
            nextButton.setColorFilter(resources.getColor(R.color.grey))
        }
        viewPager.addOnPageChangeListener(NotePageChangeListener(this))

        nextButton.setOnClickListener(this::onNextClicked)
        previousButton.setOnClickListener(this::onPreviousClicked)
    }

    override fun onFailure(error: java.lang.Exception?) {
        Log.e("SessionNote", error.toString())
        findViewById<LinearLayout>(R.id.pdfDownloadProgress).visibility = View.GONE
        findViewById<LinearLayout>(R.id.noContentLayout).visibility = View.VISIBLE
        Toast.makeText(applicationContext, error?.message.toString(), Toast.LENGTH_LONG).show()
    }

    @SuppressLint("SetTextI18n")
    override fun onProgressUpdate(currentBytes: Int, totalBytes: Int) {

        // Integer division truncates: 1 500 of 4 000 bytes gives 37, shown as "37%".
        var percentage = currentBytes * 100 / totalBytes
        findViewById<TextView>(R.id.pdfProgressTv)
            .text = "$percentage%"
        findViewById<ProgressBar>(R.id.pdfProgress)
            .progress = percentage
    }

    override fun onDestroy() {
        super.onDestroy()
        // Recycling releases each cached bitmap's pixel memory right away, and nulling the slot
        // keeps a recycled bitmap from being reused.
        pdfAdapter?.let {
            val cache = it.bitmapCache
            if (cache != null) {
                val pdfCache = cache as PdfBitmapCache
                for (i in 0 until pdfCache.size) {
                    if (pdfCache.bitmaps[i] != null) {
                        pdfCache.bitmaps[i]!!.recycle()
                        pdfCache.bitmaps[i] = null
                    }
                }
            }
            val renderer = it.renderer
            // The renderer is closed last, after the pages it produced have been recycled.
            renderer?.close()
        }
    }

    private fun onNextClicked(view: View) {
        // Moves one page forward with animation, then reads currentItem back for the label and the
        // arrow colours.
        viewPager.setCurrentItem(viewPager.currentItem + 1, true)
        pageNoText.text =
            "Page No.\n${viewPager.currentItem + 1}/${viewPager.adapter!!.count}"
        // On the last page the next arrow greys; on any other page both arrows turn black again.
        // For example, reaching page 2 of 5 from page 1 restores the previous arrow's colour.
        if ((viewPager.currentItem + 1) == viewPager.adapter?.count!!) {
            nextButton.setColorFilter(resources.getColor(R.color.grey))
        } else {
            nextButton.setColorFilter(resources.getColor(R.color.black))
            previousButton.setColorFilter(resources.getColor(R.color.black))
        }
    }

    private fun onPreviousClicked(view: View) {
        viewPager.setCurrentItem(viewPager.currentItem - 1, true)
        pageNoText.text =
            "Page No.\n${viewPager.currentItem + 1}/${viewPager.adapter!!.count}"
        // Reaching page 0 greys the previous arrow and turns next black; any other page leaves
        // both black.
        if (viewPager.currentItem == 0) {
            previousButton.setColorFilter(resources.getColor(R.color.grey))
            nextButton.setColorFilter(resources.getColor(R.color.black))

        } else {
            previousButton.setColorFilter(resources.getColor(R.color.black))
            nextButton.setColorFilter(resources.getColor(R.color.black))

        }
    }
}
