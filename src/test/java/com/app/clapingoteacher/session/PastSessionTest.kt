/*
 * Covers what happens after a session ends: opening its recording in a WebView, the no-recording
 * and missing-meeting messages, and the feedback form's checks and submissions. recording launches
 * the recording screen for a meeting id. feedback fills in and submits the form on a fresh screen,
 * using the caller's Intent when one is given so that a screen started by the app can be driven.
 * It returns the screen so that its views can be checked.
 */
package com.app.clapingoteacher.session

import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.RatingBar
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.feedback.SessionFeedback
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.recording.RecordingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PastSessionTest : AppTestBase() {
    private fun recording(meetingId: String) =
        launch(RecordingActivity::class.java, Intent(context, RecordingActivity::class.java).putExtra("meetingId", meetingId))

    private fun feedback(sessionId: String, stars: Float, text: String, intent: Intent? = null) =
        launch(SessionFeedback::class.java, intent ?: Intent(context, SessionFeedback::class.java).putExtra("sessionId", sessionId)).apply {
            findViewById<RatingBar>(R.id.ratingBar).rating = stars
            findViewById<EditText>(R.id.feedbackEt).setText(text)
            findViewById<android.view.View>(R.id.submitBtn).performClick()
            settle()
        }

    @Test
    fun pastSessionWithRecordingPlaysTheGalleryView() {
        signIn()
        val home = launch(MainActivity::class.java)
        clickRow(home.findViewById(R.id.pastSessionsRecyclerView), home.pastSessions.indexOfFirst { it.id == "s6" }, R.id.recordingBtn)
        val screen = launch(RecordingActivity::class.java, started(home, RecordingActivity::class.java))
        val web = shadowOf(screen.findViewById<WebView>(R.id.webview_player_view))
        // The meeting's gallery-view recording must be loaded from the backend's recordings path.
        assertEquals(backend.base + "/files/recordings/85000000006/shared_screen_with_gallery_view", web.lastLoadedUrl)
        assertTrue(web.webViewClient is RecordingActivity.PlayerWebViewClient)
        assertTrue(web.webChromeClient is RecordingActivity.ProgressChromeClient)
        assertFalse(visible(screen, R.id.noRecordingLayout))
    }

    @Test
    fun pastSessionWithoutRecordingSendsFeedbackFromTheList() {
        signIn()
        val list = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 2))
        clickRow(list.findViewById(R.id.recyclerView), list.sessions.indexOfFirst { it.id == "s7" }, R.id.recordingBtn)
        // For a session without a recording, the recording button opens the feedback form, and the
        // Intent names s7.
        val screen = feedback("", 4f, "  Clear and kind.  ", started(list, SessionFeedback::class.java))
        // The stored feedback holds the trimmed text and the four-star rating.
        assertEquals("s7 4 Clear and kind.", backend.feedbacks.single().run { "$sessionId $rating $text" })
        assertEquals("Thanks for the Valuable Feedback :)", toast())
        started(screen, MainActivity::class.java)
    }

    @Test
    fun recordingChoiceAndFeedbackChecks() {
        signIn()
        launch(MainActivity::class.java) // stores the Zoom token the recordings request carries
        val audioOnly = recording("85000000008")
        assertTrue(visible(audioOnly, R.id.noRecordingLayout))
        assertEquals("No gallery view recording for this meeting", text(audioOnly, R.id.errorTv))
        // A meeting id with no recordings on the backend shows the does-not-exist message.
        assertEquals("This recording does not exist.", text(recording("81000000003"), R.id.errorTv))
        feedback("s8", 3f, "   ")
        assertEquals("Please fill it out to continue", toast())
        feedback("s8", 0f, "Good")
        assertEquals("Please fill it out to continue", toast())
        feedback("nope", 2f, "Good")
        assertEquals("Session not found", toast())
        // None of the refused submissions reaches the backend: blank text, zero stars and an
        // unknown session.
        assertTrue(backend.feedbacks.isEmpty())
        // A gateway's error page shows its status; with no reply at all the form can be sent again.
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        feedback("s8", 2f, "Good")
        assertEquals("Bad Gateway", toast())
        backend.stop()
        val offline = feedback("s8", 2f, "Good")
        // The form is back in its idle state, with submit shown and the progress bar hidden.
        assertTrue(visible(offline, R.id.submitBtn))
        assertFalse(visible(offline, R.id.progressBar))
    }
}
