/*
 * Pins the behaviour of the shared AppUtils helpers with fixed inputs. The first test covers the
 * arithmetic, JSON parsing of a response body, the verification-failure callback, phone-number
 * cleanup, and the toast and dialog helpers, which need a live screen and its fragment manager.
 * The second test covers edge cases: null text, a null JSON string, and the bounds of getFromEnd.
 */
package com.app.clapingoteacher.util

import android.widget.EditText
import android.widget.Toast
import app.model.Teacher
import app.util.AppUtils
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.profile.UploadImage
import com.google.gson.Gson
import com.truecaller.android.sdk.TrueException
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import us.zoom.androidlib.widget.ZMAlertDialog

class AppUtilsTest : AppTestBase() {
    @Test
    fun helpersDoWhatTheySay() {
        assertEquals(10f, AppUtils.lerpFloat(5f, 2f, 3f, 1f))
        val body = ResponseBody.create(MediaType.parse("application/json"), "{\"name\":\"Asha\",\"token\":\"t\"}")
        assertEquals("Asha", (AppUtils.parseJsonResponse(body, Gson(), Teacher::class.java, "teacher") as Teacher).name)
        var failure: Pair<Int, TrueException>? = null
        AppUtils.sendVerificationFailure(3, "timed out", { code, e -> failure = code to e }, 7)
        // The callback receives the last argument (7) as its code, while the TrueException carries
        // the first argument (3) as its type, along with the message.
        assertEquals(listOf(7, 3, "timed out"), listOf(failure!!.first, failure!!.second.type, failure!!.second.message))

        val screen = launch(UploadImage::class.java)
        // Spaces and the dash are removed, and the leading plus stays.
        assertEquals("+919876543210", AppUtils.getPhoneNumber(EditText(screen).apply { setText(" +91 98765-43210") }))
        AppUtils.showToastFromContext(screen, R.string.app_name, context, Toast.LENGTH_SHORT)
        assertEquals(context.getString(R.string.app_name), toast())
        AppUtils.showWaitingDialog(R.string.drawerOpen, false, screen.supportFragmentManager, "wait")
        settle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        AppUtils.showNegativeDialog(ZMAlertDialog.Builder(screen), R.string.drawerClose, null, true)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun truncationNullTextAndFromEndBounds() {
        assertEquals(11, AppUtils.scaleAndOffset(7, 3, 2, 1))
        assertEquals(-3, AppUtils.scaleAndOffset(-7, 1, 2, 0))
        assertEquals(5, AppUtils.lengthWithOffset(null, 1))
        // A null first part becomes the text null when two strings are joined, but the
        // three-string form throws instead.
        assertEquals("nullb", AppUtils.concatStrings(null, "b"))
        assertThrows(NullPointerException::class.java) { AppUtils.concatThreeStrings(null, "b", "c") }
        assertNull(AppUtils.fromJsonString(null, Teacher::class.java))
        val list = listOf("a", "b", "c")
        // Counting starts at 1 from the end: 1 gives the last item and 3 the first of three, while
        // 0 and 4 fall outside and throw.
        assertEquals(listOf("c", "a"), listOf(AppUtils.getFromEnd(list, 1), AppUtils.getFromEnd(list, 3)))
        assertThrows(IndexOutOfBoundsException::class.java) { AppUtils.getFromEnd(list, 0) }
        assertThrows(IndexOutOfBoundsException::class.java) { AppUtils.getFromEnd(list, 4) }
    }
}
