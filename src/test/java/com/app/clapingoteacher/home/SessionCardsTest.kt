/*
 * Drives the session cards on MainActivity and the per-type SessionActivity screens against the
 * TeacherBackend that AppTestBase starts for each test. Each test signs in, opens a screen, taps a
 * card or button and calls settle so the reply is handled before it checks the toast, the
 * backend's record and the activity's own session lists. Failures come in two kinds: setting
 * backend.gatewayPage makes the backend answer with an HTML error page whose status should be
 * toasted, and backend.stop leaves a request with no reply at all, after which the progress dialog
 * must still close.
 */
package com.app.clapingoteacher.home

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.home.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SessionCardsTest : AppTestBase() {
    /**
     * Lays the list out first, because findViewHolderForAdapterPosition only finds rows that exist
     * as views; the !! fails the test if pos is not among the laid-out rows.
     */
    fun card(a: Activity, list: Int, pos: Int): View =
        rows(a.findViewById(list)).findViewHolderForAdapterPosition(pos)!!.itemView

    /**
     * Reduces sessions to their ids so order and content can be compared as plain lists.
     */
    fun ids(list: ArrayList<app.model.Session>) = list.map { it.id }

    /**
     * Clicks an entry on home, checks that it started SessionActivity and launches that screen
     * with the very intent home built, so whatever extras pick the list type carry over.
     */
    fun openList(home: MainActivity, entry: Int): SessionActivity {
        home.findViewById<View>(entry).performClick()
        return launch(SessionActivity::class.java, started(home, SessionActivity::class.java))
    }

    @Test
    fun acceptOnHomeAndDeclineOnPendingList() {
        signIn()
        val home = launch(MainActivity::class.java)
        // Pending card 0 is s1. After the accept, pending keeps only s2, and s1 joins upcoming in
        // second place, between s3 and s4.
        card(home, R.id.pendingRecyclerView, 0).findViewById<View>(R.id.acceptBtn).performClick()
        settle()
        assertEquals("Session Accepted", toast())
        assertEquals("accepted", backend.session("s1").status)
        assertEquals(listOf("s2"), ids(home.pendingRequests))
        assertEquals(listOf("s3", "s1", "s4", "s5"), ids(home.upcomingSessions))

        // Set before the pending screen opens so that its fetch includes s9, which is then still
        // there to accept once the backend is stopped.
        backend.session("s9").status = "pending"
        val pending = openList(home, R.id.view_all_1)
        fun answer(id: String, button: Int) {
            // Finds the row by session id rather than by a fixed position, since the backend
            // decides the order; clickRow scrolls it into view and lays it out first.
            clickRow(pending.findViewById(R.id.recyclerView), pending.sessions.indexOfFirst { it.id == id }, button)
            settle()
        }
        // A gateway's error page: its status shows and the dialog closes.
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        answer("s2", R.id.declineBtn)
        assertEquals("Bad Gateway", toast())
        assertFalse(pending.progressDialog.isShowing)
        backend.gatewayPage = null
        answer("s2", R.id.declineBtn)
        assertEquals("Session Declined", toast())
        assertEquals("declined", backend.session("s2").status)
        // A successful decline starts MainActivity; started fails the test if any other activity
        // comes next.
        started(pending, MainActivity::class.java)
        // No reply at all: the dialog closes too.
        backend.stop()
        // With the backend stopped the accept gets no reply, and the dialog still has to be
        // dismissed.
        answer("s9", R.id.acceptBtn)
        assertFalse(pending.progressDialog.isShowing)
    }

    @Test
    fun sessionListScreensPerType() {
        signIn()
        val home = launch(MainActivity::class.java)
        // Each triple gives the home entry to click, the title the screen must show and the
        // session ids it must load.
        for ((entry, title, shown) in listOf(Triple(R.id.view_all_2, "Upcoming Sessions", listOf("s3", "s4", "s5")),
                Triple(R.id.psLin, "Past Sessions", listOf("s6", "s7", "s8")),
                Triple(R.id.view_all_1, "Pending Requests", listOf("s1", "s2")))) {
            val screen = openList(home, entry)
            assertEquals(title, text(screen, R.id.nav_title))
            // Every list screen shows its cards in a two-column grid.
            assertEquals(2, (screen.findViewById<RecyclerView>(R.id.recyclerView).layoutManager as GridLayoutManager).spanCount)
            // Laying the rows out can ask for a page; settle lets that request finish before the
            // sessions are counted.
            rows(screen.findViewById(R.id.recyclerView))
            settle()
            // Comparing as a set leaves the order free, and the size check beside it catches a
            // session loaded twice.
            assertEquals(shown.toSet(), ids(screen.sessions).toSet())
            assertEquals(shown.size, screen.sessions.size)
        }
        // The past list loads the blocked learners first.
        assertEquals(setOf("l4"), openList(home, R.id.view_all_3).blockedLearnerMap.keys)
    }

    @Test
    fun listScreenPagesShowsEmptyLayoutAndError() {
        backend.sessions.addAll(copies("s5", "u", 1))
        signIn()
        // Extra id 1 opens the upcoming list directly. The backend now has 13 upcoming sessions,
        // s3 to s5 plus u1 to u10, and the first page brings 10.
        val upcoming = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 1))
        assertEquals(10, upcoming.sessions.size)
        // An 800 px tall list is short enough that scrolling down reaches its end and asks for the
        // next page.
        val list = rows(upcoming.findViewById(R.id.recyclerView), 800)
        list.scrollBy(0, 100000)
        // Reaching the end again while that page loads asks for no further page.
        list.scrollBy(0, -100000)
        list.scrollBy(0, 100000)
        settle()
        // 10 from page 1 plus the 3 left on page 2 make 13.
        assertEquals(13, upcoming.sessions.size)
        // The page counter stays at 2, so the second end reach requested no extra page.
        assertEquals(2, upcoming.page)

        // The second teacher has no sessions; its password is set on the backend so signIn can use
        // it.
        backend.teacher("9123456780").password = "pw"
        signIn("9123456780", "pw")
        val empty = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 1))
        assertTrue(visible(empty, R.id.noSessionsLayout))
        assertFalse(visible(empty, R.id.list_layout))

        // Revoking the token makes the backend reject the past list request (id 2), and the screen
        // toasts its load error.
        backend.teacher("9123456780").token = "revoked"
        launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 2))
        assertEquals("Unable to load session list!", toast())
    }

    @Test
    fun tapOnCardMarksAttended() {
        signIn()
        val home = launch(MainActivity::class.java)
        // Tapping an upcoming card opens a confirmation dialog, and its yes button marks the
        // session attended.
        card(home, R.id.upcomingSessionsRecyclerView, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        settle()
        assertEquals("Session marked as attended", toast())
        assertTrue(backend.session("s3").sessionAttended)
        // s3 leaves the upcoming list and becomes the first past session.
        assertEquals(listOf("s4", "s5"), ids(home.upcomingSessions))
        assertEquals("s3", home.pastSessions[0].id)

        // Counts the dialogs shown so far, to prove that tapping an already attended past card
        // opens none.
        val dialogs = ShadowDialog.getShownDialogs().size
        card(home, R.id.pastSessionsRecyclerView, 1).performClick()
        assertEquals("Already mark as Joined", toast())
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)

        // A gateway's error page, then no reply at all: the status shows and "Marking..." closes.
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        // With s3 moved, upcoming card 0 is now s4.
        card(home, R.id.upcomingSessionsRecyclerView, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        settle()
        assertEquals("Bad Gateway", toast())
        assertFalse(home.progressDialog.isShowing)
        backend.stop()
        card(home, R.id.upcomingSessionsRecyclerView, 0).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.yesBtn).performClick()
        settle()
        assertFalse(home.progressDialog.isShowing)
        // Neither failed attempt marked s4 attended.
        assertFalse(backend.session("s4").sessionAttended)
    }

    @Test
    fun linkButtonOpensSessionLink() {
        signIn()
        val home = launch(MainActivity::class.java)
        // The link button starts an ACTION_VIEW intent whose data is the session's meeting link.
        card(home, R.id.upcomingSessionsRecyclerView, 0).findViewById<View>(R.id.linkBtn).performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse("https://meet.lessons.example/s3"), intent.data)
    }
}
