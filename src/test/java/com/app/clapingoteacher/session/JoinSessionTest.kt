/*
 * Checks when and how a teacher can join an accepted session, with the default time zone pinned so
 * that the app's clock shows a known time. Before each test, the backend's session dates are set
 * relative to today. times rewrites one session's window, status and date. A successful join shows
 * up as the backend's joiningTime falling within the pinned minutes. Depending on the SDK type
 * that home stored, a join either hands a meeting URI to another app or opens the session's web
 * URL.
 */
package com.app.clapingoteacher.session

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.home.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

class JoinSessionTest : AppTestBase() {
    /**
     * Kept so that restoreZone can bring back the zone that was the default before pinClock ran.
     */
    private val zone = TimeZone.getDefault()
    private var hour = 0

    /** Pins the device zone so the clock reads 10:30 to 10:39 while the test runs, far from any hour or date edge. */
    @Before fun pinClock() {
        // The minutes from the current UTC time of day to 10:30; at 14:00 UTC, for example, 630 -
        // 840 = -210 gives the zone GMT-03:30, whose local time is 10:30.
        val minutes = 10 * 60 + 30 - (System.currentTimeMillis() / 60_000 % (24 * 60)).toInt()
        TimeZone.setDefault(TimeZone.getTimeZone("GMT%s%02d:%02d".format(if (minutes < 0) "-" else "+", abs(minutes) / 60, abs(minutes) % 60)))
        // Read after the zone change, so this is the pinned local hour that session times are
        // built from.
        hour = Calendar.getInstance()[Calendar.HOUR_OF_DAY]
        // Dates are set after pinning, so LocalDate.now() reads the day in the pinned zone.
        backend.sessions.forEach { it.sessionDate = LocalDate.now().plusDays(it.dayOffset.toLong()).toString() }
        signIn()
    }

    @After fun restoreZone() = TimeZone.setDefault(zone)

    private fun times(id: String, start: String, end: String, utc: Boolean = false) = backend.session(id).run {
        startTime = start; endTime = end; isUtcTime = utc; status = "accepted"; sessionDate = LocalDate.now().toString()
    }

    /**
     * joiningTime must show the pinned hour with minutes 30 to 39, the moment of the join; the
     * hour is not zero-padded.
     */
    private fun joinedAt(id: String) = assertTrue(backend.session(id).joiningTime.matches(Regex("$hour:3\\d")))

    @Test
    fun joinFromHomeHandsTheMeetingToZoom() {
        times("s3", "%02d:00".format(hour), "%02d:59".format(hour))
        val home = launch(MainActivity::class.java)
        // Finds s3's row by id rather than by position, since the app decides the list order.
        clickRow(home.findViewById(R.id.upcomingSessionsRecyclerView), home.upcomingSessions.indexOfFirst { it.id == "s3" }, R.id.joinBtn)
        settle()
        joinedAt("s3")
        val uri = shadowOf(home).nextStartedActivity.data!!
        // The meeting URI must carry the session's meeting number, password and teacher name as
        // query parameters.
        assertEquals("zoommtg", uri.scheme)
        assertEquals("81000000003", uri.getQueryParameter("confno"))
        assertEquals("pw3", uri.getQueryParameter("pwd"))
        assertEquals("Asha Rao", uri.getQueryParameter("uname"))
    }

    @Test
    fun joinWindowOnTheUpcomingList() {
        val h = "%02d".format(hour)
        times("s1", "$h:00", "$h:10")                              // ended this hour
        times("s2", "%02d:00".format((hour + 1) % 24), "%02d:59".format((hour + 1) % 24)) // other hour
        times("s3", "$h:40", "$h:50")                              // later this hour
        times("s9", "%02d:50".format(hour - 1), "$h:45")           // began last hour
        val utc = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Today at the start of the local hour; in UTC this can fall on any minute because the
        // pinned offset need not be whole hours, e.g. 10:00 at GMT-03:30 is 13:30 UTC.
        val start = Calendar.getInstance().apply { set(Calendar.MINUTE, 0) }
        times("s4", utc.format(start.time), utc.format(start.time.time + 59 * 60_000), utc = true) // this hour, in UTC
        backend.zoomSdkType = "WEB_SDK"
        launch(MainActivity::class.java) // home stores the SDK type from the upcoming reply
        val list = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 1))
        val recycler = list.findViewById<RecyclerView>(R.id.recyclerView)
        fun join(id: String) { clickRow(recycler, list.sessions.indexOfFirst { it.id == id }, R.id.joinBtn); settle() }
        // s5 keeps the date pinClock gave it, and the app refuses it with the scheduled-date
        // message.
        join("s5")
        assertEquals("Please join your session on the scheduled date and time.", toast())
        join("s1")
        assertEquals("Meeting is over", toast())
        join("s2")
        assertEquals("Please Join at the meeting Time", toast())
        join("s3")
        assertEquals("Please Join at the meeting Time", toast())
        // None of the refused joins may start an activity.
        assertEquals(null, shadowOf(list).nextStartedActivity)
        join("s9")
        joinedAt("s9")
        // With WEB_SDK stored, a join opens the session's web URL instead of a meeting app URI.
        assertEquals(backend.session("s9").webUrl, shadowOf(list).nextStartedActivity.dataString)
        join("s4")
        joinedAt("s4")
        assertEquals(backend.session("s4").webUrl, shadowOf(list).nextStartedActivity.dataString)
    }

    @Test
    fun utcTimesTakeTheOffsetOfTheSessionDate() {
        // Singapore and Kathmandu are 30 and 15 minutes ahead of their 1970 offsets; one of them is
        // far from midnight now.
        TimeZone.setDefault(listOf("Asia/Singapore", "Asia/Kathmandu").map { TimeZone.getTimeZone(it) }
            .first { Calendar.getInstance(it)[Calendar.HOUR_OF_DAY] in 1..22 })
        val utc = SimpleDateFormat("HH:mm").apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        // The window runs from ten minutes before now to ten minutes after, given in UTC; because
        // the chosen zone's hour is within 1 to 22, the whole window stays on today's date.
        times("s3", utc.format(now - 10 * 60_000), utc.format(now + 10 * 60_000), utc = true)
        val list = launch(SessionActivity::class.java, Intent(context, SessionActivity::class.java).putExtra("id", 1))
        clickRow(list.findViewById(R.id.recyclerView), list.sessions.indexOfFirst { it.id == "s3" }, R.id.joinBtn)
        settle()
        assertTrue(backend.session("s3").joiningTime != null)
    }
}
