package com.app.clapingoteacher.home

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.model.Teacher
import app.zoom.ZoomManager
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import us.zoom.sdk.ZoomSDK
import java.util.TimeZone

class HomeSignedInTest : AppTestBase() {
    fun count(a: MainActivity, id: Int) = a.findViewById<RecyclerView>(id).adapter!!.itemCount

    @Test
    fun signedInHomeShowsTeacherListsAndStartsZoom() {
        // The Zoom SDK is one per process: start this test from an uninitialised one.
        ZoomSDK::class.java.getDeclaredField("isInitialized").apply { isAccessible = true }.setBoolean(ZoomSDK.getInstance(), false)
        ZoomSDK.getInstance().zoomUIService.enableMinimizeMeeting(false)
        signIn()
        prefs.edit().putString("clapingo_teacher", prefs.getString("clapingo_teacher", null)!!
            .replace("\"isLoggedIn\":true", "\"isLoggedIn\":false")).commit()
        val home = launch(MainActivity::class.java)
        assertEquals("Asha Rao", text(home, R.id.nameTv))
        assertEquals("9876543210", text(home, R.id.phoneTv))
        assertTrue(visible(home, R.id.realPicIv))
        assertTrue(visible(home, R.id.pendingRequestLin))
        assertEquals(2, count(home, R.id.pendingRecyclerView))
        assertEquals(3, count(home, R.id.upcomingSessionsRecyclerView))
        assertEquals("INR 500", text(home, R.id.earningsTv))
        assertEquals("3", text(home, R.id.upcomingTv))
        assertEquals(2, count(home, R.id.videoRecyclerView))
        assertEquals(setOf("l4"), home.blockedLearnerMap.keys)
        assertEquals(3, count(home, R.id.pastSessionsRecyclerView))
        assertEquals("2", text(home, R.id.classesTakenTv))
        for (link in listOf(R.id.view_all_1, R.id.view_all_2, R.id.view_all_3)) assertTrue(visible(home, link))
        // Zoom credentials stored, the SDK initialised and MainActivity's init callback applied.
        assertEquals("zoom-key-local", prefs.getString("zoom_key", null))
        assertTrue(ZoomSDK.getInstance().isInitialized)
        assertSame(home, ZoomManager.activity)
        assertTrue(ZoomSDK.getInstance().zoomUIService.minimizeMeetingEnabled)
        // Working hours not yet synced: isTeacherSync with the device zone, then stored as logged in.
        val t = backend.teacher("9876543210")
        assertTrue(t.timeSynced)
        assertEquals(TimeZone.getDefault().id, t.timeZone)
        assertTrue(Gson().fromJson(prefs.getString("clapingo_teacher", null), Teacher::class.java).isLoggedIn)
    }

    @Test
    fun emptyListsShowEmptyLayoutsAndNoTimeSync() {
        backend.teacher("9123456780").password = "pw"
        signIn("9123456780", "pw")
        val home = launch(MainActivity::class.java)
        // The pending section (title, view all, list) hides as a whole.
        assertFalse(home.findViewById<View>(R.id.pendingRecyclerView).isShown)
        assertFalse(home.findViewById<View>(R.id.view_all_1).isShown)
        assertFalse((home.findViewById<View>(R.id.view_all_1).parent as View).isShown)
        assertTrue(home.findViewById<View>(R.id.noPendingRequestsLayout).isShown)
        assertTrue(visible(home, R.id.noUpcomingSessionLayout))
        assertFalse(visible(home, R.id.view_all_2))
        assertTrue(visible(home, R.id.noPastSessionsLayout))
        assertFalse(visible(home, R.id.view_all_3))
        assertFalse(backend.teacher("9123456780").timeSynced)
    }

    @Test
    fun listsPageInOrderAndRefreshStartsAgainFromPageOne() {
        backend.sessions.addAll(copies("s5", "u", 1) + copies("s8", "p", -1))
        signIn()
        val home = launch(MainActivity::class.java)
        val list = rows(home.findViewById(R.id.upcomingSessionsRecyclerView))
        assertEquals(10, list.adapter!!.itemCount)
        list.scrollBy(100000, 0)
        assertEquals(11, list.adapter!!.itemCount) // the loading row
        settle()
        assertEquals(13, list.adapter!!.itemCount)
        assertEquals(listOf("u9", "u10"), home.upcomingSessions.takeLast(2).map { it.id })
        rows(list).scrollBy(100000, 0)
        settle()
        assertTrue(home.upcomingEnded)
        assertEquals(13, list.adapter!!.itemCount)
        rows(list).scrollBy(-100000, 0)
        rows(list).scrollBy(100000, 0)
        assertEquals(13, list.adapter!!.itemCount) // paging ended: no loading row
        assertEquals(3, home.upcomingPage)
        // The past list keeps each page, in order, and an empty page ends its paging.
        val past = rows(home.findViewById(R.id.pastSessionsRecyclerView))
        past.scrollBy(100000, 0)
        settle()
        rows(past).scrollBy(100000, 0)
        settle()
        rows(past)
        assertEquals(listOf("s6", "s7", "s8") + (1..10).map { "p$it" }, home.pastSessions.map { it.id })
        assertEquals(13, past.adapter!!.itemCount)
        assertTrue(home.pastSessionsEnded)
        // Pull to refresh: the progress bar covers the reload, which shows the backend's new state
        // and the first page of each list again.
        backend.session("s9").status = "pending"
        home.onRefresh()
        assertTrue(visible(home, R.id.progressBar))
        settle()
        assertTrue(visible(home, R.id.swipeRefreshLayout))
        assertEquals(3, count(home, R.id.pendingRecyclerView))
        // Both lists start again from their first page and page on to their ends, each card once.
        rows(list).scrollBy(100000, 0)
        rows(past).scrollBy(100000, 0)
        settle()
        assertEquals(listOf("s3", "s4", "s5") + (1..10).map { "u$it" }, home.upcomingSessions.map { it.id })
        assertEquals(listOf("s6", "s7", "s8") + (1..10).map { "p$it" }, home.pastSessions.map { it.id })
    }

    @Test
    fun failedRepliesLeaveHomeUsable() {
        backend.sessions.addAll(copies("s5", "u", 1) + copies("s8", "p", -1))
        signIn()
        val home = launch(MainActivity::class.java)
        fun query() {
            home.findViewById<View>(R.id.srQLin).performClick()
            ShadowDialog.getLatestDialog().run {
                findViewById<EditText>(R.id.input_review).setText("Where is my note?")
                findViewById<View>(R.id.blockBtn).performClick()
            }
            settle()
            assertFalse(home.progressDialog.isShowing)
        }
        // A gateway's error page: its status shows, and the past list asks for the page again.
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        val past = rows(home.findViewById(R.id.pastSessionsRecyclerView))
        past.scrollBy(100000, 0)
        settle()
        assertEquals("Bad Gateway", toast())
        query()
        assertEquals("Bad Gateway", toast())
        backend.gatewayPage = null
        rows(past).scrollBy(-100000, 0)
        rows(past).scrollBy(100000, 0)
        settle()
        assertEquals(listOf("s6", "s7", "s8") + (1..10).map { "p$it" }, home.pastSessions.map { it.id })
        // No reply at all: the upcoming list drops its loading row and the query dialog closes.
        backend.stop()
        val list = rows(home.findViewById(R.id.upcomingSessionsRecyclerView))
        list.scrollBy(100000, 0)
        settle()
        assertEquals(10, list.adapter!!.itemCount)
        assertFalse(home.upcomingLoading)
        query()
    }
}
