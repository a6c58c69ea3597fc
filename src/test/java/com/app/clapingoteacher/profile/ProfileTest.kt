/*
 * Exercises the profile screen and the home drawer entries that lead to it, under Robolectric
 * against the test backend: support queries, bio edits, picture picking and upload, navigation
 * rows and logout, and how refused connections, gateway pages and injected failures are reported.
 * The helpers build on one another: picked writes a real PNG and exposes it through a content Uri,
 * pick feeds a result back as the picker's reply, and upload chains both with the tick button.
 * failing replaces ApiClient's shared OkHttp client, so its interceptor applies to the app's
 * requests after the call.
 */
package com.app.clapingoteacher.profile

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.model.Teacher
import app.network.ApiClient
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.login.ChangePassword
import com.app.clapingoteacher.ui.login.LoginActivity
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.app.clapingoteacher.ui.profile.UploadImage
import com.app.clapingoteacher.ui.slot.SlotActivity
import com.google.gson.Gson
import imagepicker.ImagePickerActivity
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.IOException

class ProfileTest : AppTestBase() {
    /**
     * Reads the teacher the app keeps as Gson JSON under the clapingo_teacher preference, to check
     * what was saved on the device rather than what the backend holds.
     */
    private fun stored() = Gson().fromJson(prefs.getString("clapingo_teacher", null), Teacher::class.java)

    /** Types into the open query dialog and presses its send button. */
    private fun sendQuery(text: String): Dialog {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.input_review).setText(text)
        dialog.findViewById<View>(R.id.blockBtn).performClick()
        settle()
        return dialog
    }

    /** The picker's result for a real PNG left in the cache dir. Robolectric's image decoder
     *  reads no file descriptors, so the preview Uri is served as a stream. */
    private fun picked(name: String): Intent {
        val image = java.awt.image.BufferedImage(48, 48, java.awt.image.BufferedImage.TYPE_INT_RGB)
        // Every pixel's colour comes from its coordinates, so the PNG is not uniform and its bytes
        // can be compared with the copy the backend receives.
        for (x in 0 until 48) for (y in 0 until 48) image.setRGB(x, y, x * 7919 + y * 104729)
        val file = File(context.cacheDir, name).also { javax.imageio.ImageIO.write(image, "png", it) }
        val uri = Uri.parse("content://picker/$name")
        // The content Uri is only a key: each read of it gets a fresh stream over the cached file,
        // while extra.file_path hands the same file's path to the app.
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        return Intent().setData(uri).putExtra("extra.file_path", file.path)
    }

    /** Starts the picker from [entry] and hands back what it returns. */
    private fun pick(profile: ProfileActivity, entry: Int, code: Int, result: Intent?) {
        profile.findViewById<View>(entry).performClick()
        // started gives the Intent that launched ImagePickerActivity; the result is then delivered
        // to the profile screen with the given code, as if the picker had returned.
        shadowOf(profile).receiveResult(started(profile, ImagePickerActivity::class.java), code, result)
    }

    /** Answers the app's requests to paths ending in [path] with [code] and an empty body, or with
     *  a network failure for code 0. */
    private fun failing(path: String, code: Int) {
        // newBuilder keeps the current client's settings and interceptors, and this interceptor is
        // added after them.
        ApiClient.httpClient = ApiClient.httpClient.newBuilder().addInterceptor { chain ->
            val request = chain.request()
            // Paths are matched by suffix, so .png catches any image path; requests that don't
            // match go through unchanged.
            if (!request.url().encodedPath().endsWith(path)) chain.proceed(request)
            else if (code == 0) throw IOException("timeout")
            else Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(code).message("Bad Gateway")
                .body(ResponseBody.create(null, "")).build()
        }.build()
    }

    /**
     * Picks p.png through the edit entry and confirms with the tick button; each call rewrites the
     * same cache file.
     */
    private fun upload(profile: ProfileActivity) {
        pick(profile, R.id.editTv, Activity.RESULT_OK, picked("p.png"))
        profile.findViewById<View>(R.id.tickBtn).performClick()
        settle()
    }

    @Test
    fun queryFromHomeDrawerAndProfileReachesBackend() {
        signIn()
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.srQLin).performClick()
        sendQuery("Notes for session 3 are missing")
        assertEquals("Query Submitted. We will be back to you soon :)", toast())
        val profile = launch(ProfileActivity::class.java)
        profile.findViewById<View>(R.id.srQLin).performClick()
        sendQuery("Please call me")
        assertEquals("Query Submitted. We will be back to you soon :)", toast())
        // The backend stores both queries in sending order under the signed-in teacher's id, t1.
        assertEquals(listOf("t1" to "Notes for session 3 are missing", "t1" to "Please call me"),
            backend.queries.map { it.teacherId to it.text })
    }

    @Test
    fun profileFromDrawerShowsTeacherAndSavesBio() {
        signIn()
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.accountLin).performClick()
        // The profile is launched with the exact Intent home started, so any extras home added are
        // kept.
        val profile = launch(ProfileActivity::class.java, started(home, ProfileActivity::class.java))
        assertEquals("Asha Rao", text(profile, R.id.nameTv))
        assertEquals("9876543210", text(profile, R.id.phoneTv))
        assertTrue(visible(profile, R.id.realPicIv))
        // Home shows the same earnings figure with an INR prefix; the upcoming and classes-taken
        // counts match as shown.
        assertEquals(text(home, R.id.earningsTv), "INR " + text(profile, R.id.earningsTv))
        assertEquals(text(home, R.id.upcomingTv), text(profile, R.id.upcomingTv))
        assertEquals(text(home, R.id.classesTakenTv), text(profile, R.id.classesTakenTv))
        assertEquals("Your Working Hours", text(profile, R.id.timeSlotTv))

        profile.findViewById<View>(R.id.editBioBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        val bio = dialog.findViewById<EditText>(R.id.teacher_bio)
        assertEquals("Spoken English teacher, 6 years.", bio.text.toString())
        bio.setText("IELTS coach")
        dialog.findViewById<View>(R.id.submit_btn).performClick()
        settle()
        assertEquals("Profile updated successfully!", toast())
        // A saved bio must reach both the backend record and the teacher stored on the device.
        assertEquals("IELTS coach", backend.teacher("9876543210").bio)
        assertEquals("IELTS coach", stored().bio)
    }

    @Test
    fun pickedPictureIsUploadedWithProgressAndHomeShowsIt() {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        val result = picked("picked.png")
        pick(profile, R.id.editTv, Activity.RESULT_OK, result)
        assertTrue(visible(profile, R.id.tickBtn))
        profile.findViewById<View>(R.id.tickBtn).performClick()
        settle()
        // The upload progress dialog must have reached 100 once the request has completed.
        assertEquals(100, profile.uploadProgressDialog.progress)
        assertEquals("Image Updated Successfully ", toast())
        val url = backend.teacher("9876543210").imageUrl
        // The URL must name a six-character alphanumeric file under /files/images ending in .png;
        // the message argument prints the URL on failure.
        assertTrue(url, url.matches(Regex("http://.*/files/images/[A-Za-z0-9]{6}\\.png")))
        // The backend's bytes equal the PNG that picked wrote, so the file arrives without being
        // re-encoded.
        assertArrayEquals(File(result.getStringExtra("extra.file_path")!!).readBytes(), backend.files[url.substringAfter("/files/")])
        assertEquals(url, stored().imageUrl)
        val home = launch(MainActivity::class.java, started(profile, MainActivity::class.java))
        assertTrue(visible(home, R.id.realPicIv))
        assertFalse(visible(home, R.id.profileImageIv))
    }

    @Test
    fun pickerResultsQueryChecksAndStoredTeacherUpdates() {
        // With no picture URL on the server, the profile shows the placeholder view instead of the
        // real picture.
        backend.teacher("9876543210").imageUrl = null
        signIn()
        val profile = launch(ProfileActivity::class.java)
        assertFalse(visible(profile, R.id.realPicIv))
        assertTrue(visible(profile, R.id.profileImageIv))
        // A code that is neither OK nor cancelled, carrying extra.error, has that text shown as a
        // toast.
        pick(profile, R.id.profileImageIv, 64, Intent().putExtra("extra.error", "Not an image"))
        assertEquals("Not an image", toast())
        pick(profile, R.id.profileImageIv, Activity.RESULT_CANCELED, null)
        assertEquals("Task Cancelled", toast())
        // A cancelled pick leaves the tick button hidden; only an OK result shows it, along with
        // the preview.
        assertFalse(visible(profile, R.id.tickBtn))
        pick(profile, R.id.profileImageIv, Activity.RESULT_OK, picked("p.png"))
        assertTrue(visible(profile, R.id.realPicIv))
        assertTrue(visible(profile, R.id.tickBtn))

        profile.findViewById<View>(R.id.srQLin).performClick()
        // A whitespace-only query is refused with a toast, and the dialog stays open until cancel
        // closes it, with nothing sent.
        val dialog = sendQuery("   ")
        assertEquals("Please fill it out to rate ", toast())
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.cancelBtn).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(backend.queries.isEmpty())

        // the stored name is kept over the server's; the new picture's URL is stored
        backend.teacher("9876543210").name = "Server Name"
        profile.findViewById<View>(R.id.editBioBtn).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.submit_btn).performClick()
        settle()
        assertEquals("Asha Rao", stored().name)
        // The tick is still visible from the OK pick above, so pressing it uploads p.png.
        profile.findViewById<View>(R.id.tickBtn).performClick()
        settle()
        assertEquals("Asha Rao", stored().name)
        assertEquals(backend.teacher("9876543210").imageUrl, stored().imageUrl)
    }

    @Test
    fun profileRowsOpenTheirScreensAndLogOut() {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        fun open(row: Int, cls: Class<out Activity>): Intent {
            profile.findViewById<View>(row).performClick()
            return started(profile, cls)
        }
        // The upcoming, past and pending rows all open SessionActivity and differ only in the id
        // extras 1, 2 and 3.
        assertEquals(1, open(R.id.usLin, SessionActivity::class.java).getIntExtra("id", 0))
        assertEquals(2, open(R.id.psLin, SessionActivity::class.java).getIntExtra("id", 0))
        assertEquals(3, open(R.id.pendingRequestLin, SessionActivity::class.java).getIntExtra("id", 0))
        open(R.id.timeSlotLin, SlotActivity::class.java)
        assertEquals(1, open(R.id.changePassLin, ChangePassword::class.java).getIntExtra("id", 0))
        open(R.id.logoutLin, LoginActivity::class.java)
        // Logout empties every stored preference and finishes the profile as it opens the login
        // screen.
        assertTrue(prefs.all.isEmpty())
        assertTrue(profile.isFinishing)
    }

    @Test
    fun uploadImageScreenShowsItsLayout() {
        val screen = launch(UploadImage::class.java)
        // The second child of the layout root must be the title TextView.
        val root = screen.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as android.view.ViewGroup
        assertEquals("Upload image", (root.getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun failedProfileRequestsCloseTheirDialogs() {
        signIn()
        val offline = launch(ProfileActivity::class.java)
        // With the backend stopped, requests cannot connect; each failure must still dismiss
        // progressDialog.
        backend.stop()
        offline.findViewById<View>(R.id.srQLin).performClick()
        sendQuery("Please call me")
        assertFalse(offline.progressDialog.isShowing)
        assertTrue(toast()!!.startsWith("Failed to connect"))
        upload(offline)
        assertFalse(offline.progressDialog.isShowing)

        // Image requests ending in .png now get an empty 502, which the screen reports as No
        // Connection while still closing finishingDialog.
        startBackend(); failing(".png", 502)
        val profile = launch(ProfileActivity::class.java)
        upload(profile)
        assertEquals("No Connection", toast())
        assertFalse(profile.finishingDialog.isShowing)
        // Requests ending in profilesetup now throw an IOException, and its message, timeout, is
        // shown as the toast.
        startBackend(); failing("profilesetup", 0)
        val timeout = launch(ProfileActivity::class.java)
        upload(timeout)
        assertEquals("timeout", toast())
        assertFalse(timeout.finishingDialog.isShowing)
    }

    @Test
    fun signedOutProfileFromAStaleHomeDrawerSendsToLogin() {
        signIn()
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.accountLin).performClick()
        val profile = launch(ProfileActivity::class.java, started(home, ProfileActivity::class.java))
        profile.findViewById<View>(R.id.logoutLin).performClick()
        started(profile, LoginActivity::class.java)
        // Back from the login screen shows that home again, its drawer still the signed-in one.
        home.findViewById<View>(R.id.accountLin).performClick()
        // This profile opens with the preferences already cleared: rows that need the teacher lead
        // to login, the query never reaches the backend, and both dialogs still close.
        val signedOut = launch(ProfileActivity::class.java, started(home, ProfileActivity::class.java))
        signedOut.findViewById<View>(R.id.timeSlotLin).performClick()
        started(signedOut, LoginActivity::class.java)
        signedOut.findViewById<View>(R.id.editBioBtn).performClick()
        started(signedOut, LoginActivity::class.java)
        signedOut.findViewById<View>(R.id.srQLin).performClick()
        sendQuery("Please call me")
        assertFalse(signedOut.progressDialog.isShowing)
        assertTrue(backend.queries.isEmpty())
        upload(signedOut)
        assertFalse(signedOut.finishingDialog.isShowing)
    }

    @Test
    fun gatewayPagesOnProfileRequestsToastTheStatus() {
        signIn()
        val profile = launch(ProfileActivity::class.java)
        // With gatewayPage set, the backend answers with that HTML page, and the app must show the
        // Bad Gateway status instead of the page body.
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        profile.findViewById<View>(R.id.srQLin).performClick()
        sendQuery("Please call me")
        assertEquals("Bad Gateway", toast())
        upload(profile)
        assertEquals("Bad Gateway", toast())
        // With the page cleared, an empty 502 on profilesetup gives the same toast through the
        // made-up status message.
        backend.gatewayPage = null; failing("profilesetup", 502)
        val update = launch(ProfileActivity::class.java)
        upload(update)
        assertEquals("Bad Gateway", toast())
        assertFalse(update.finishingDialog.isShowing)
    }
}
