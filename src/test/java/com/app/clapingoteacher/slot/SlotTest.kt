/*
 * Android screen tests of the working-hours flow against the test backend: adding hours from the
 * home drawer, showing them, editing them, and the slot-picking rules of the edit screen. Each
 * test sets the device zone to UTC+5:30 and restores it afterwards, so the UTC ranges the backend
 * stores read 5:30 later on screen. The private helpers reach into the edit screen's nested lists.
 * choose opens a day's tab and taps slot positions in that day's grid, and selected reads back
 * which positions the screen's model marks.
 */
package com.app.clapingoteacher.slot

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.DaySchedule
import app.model.Teacher
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.app.clapingoteacher.ui.slot.EditSlotActivity
import com.app.clapingoteacher.ui.slot.SlotActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import java.util.TimeZone

class SlotTest : AppTestBase() {
    private val phone = "9876543210"
    /**
     * This is captured when JUnit builds the instance for each test, before deviceZone runs, so
     * restoreZone puts back whatever zone the JVM had before the test.
     */
    private val zone = TimeZone.getDefault()

    // UTC+5:30 all year, so the UTC hours the backend keeps read 5:30 later on the device
    @Before fun deviceZone() = TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"))
    @After fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * Decodes the Teacher the app saved in shared preferences under clapingo_teacher. With no
     * entry, Gson is given null and returns null.
     */
    private fun stored() = Gson().fromJson(prefs.getString("clapingo_teacher", null), Teacher::class.java)
    private fun grid(a: Activity, id: Int) =
        rows(a.findViewById(id)).let { l -> (0 until l.childCount).map { (l.getChildAt(it) as TextView).text.toString() } }
    /**
     * Finds the grid of hour slots inside the day's row of the edit screen's weekday list. The !!
     * fails the test when that row has no view holder.
     */
    private fun slots(edit: EditSlotActivity, day: Int): RecyclerView =
        rows(rows(edit.findViewById(R.id.weekdayReyclerView)).findViewHolderForAdapterPosition(day)!!
            .itemView.findViewById(R.id.weekTimeRecyclerView))
    /**
     * Reads the selection from the screen's weeks model rather than from views, so it also covers
     * days whose grid is not laid out.
     */
    private fun selected(edit: EditSlotActivity, day: Int) = edit.weeks[day].timings.indices.filter { edit.weeks[day].timings[it].selected }

    private fun tap(edit: EditSlotActivity, day: Int, position: Int) =
        slots(edit, day).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /** Opens the day's tab, then taps the given slots of its grid (0 is N/A). */
    private fun choose(edit: EditSlotActivity, day: Int, vararg positions: Int) {
        rows(edit.findViewById(R.id.weeksRecyclerView)).findViewHolderForAdapterPosition(day)!!.itemView.performClick()
        // The result is dropped. The call is kept so that a day whose grid cannot be found fails
        // here through !!, even when no position is tapped.
        slots(edit, day)
        for (p in positions) tap(edit, day, p)
    }

    @Test
    fun addWorkingHoursFromDrawer() {
        // With no working hours and an empty schedule, the home row asks for a slot and the edit
        // screen opens in add mode (id 1).
        backend.teacher(phone).apply { workingHours = false; schedule = LinkedHashMap() }
        signIn()
        val home = launch(MainActivity::class.java)
        assertEquals("Provide Your Time Slot", text(home, R.id.timeSlotTv))
        home.findViewById<View>(R.id.timeSlotLin).performClick()
        val intent = started(home, EditSlotActivity::class.java)
        assertEquals(1, intent.getIntExtra("id", 0))
        val edit = launch(EditSlotActivity::class.java, intent)
        assertEquals("Add Your Working hours", text(edit, R.id.nav_title))
        val days = rows(edit.findViewById(R.id.weeksRecyclerView))
        assertEquals(7, days.adapter!!.itemCount)
        assertEquals(Color.WHITE, days.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.day).currentTextColor)
        // There are 15 positions, with N/A at 0. From the UTC ranges asserted below, position 1 is
        // 10 - 11 and position 5 is 14 - 15 on the device.
        assertEquals(15, slots(edit, 0).adapter!!.itemCount)
        choose(edit, 0, 1, 5)
        // Every other day gets N/A, because a submit needs a choice for each day.
        for (day in 1..6) choose(edit, day, 0)
        edit.findViewById<View>(R.id.submitBtn).performClick()
        settle()
        started(edit, SlotActivity::class.java)
        assertEquals("Timing Added Successfully", toast())
        // 10:00 and 14:00 at UTC+5:30 are 04:30 and 08:30 UTC, which is how the backend keeps
        // them.
        assertEquals(listOf("04:30-05:30", "08:30-09:30"), backend.teacher(phone).schedule["Monday"])
        assertEquals(listOf("N/A"), backend.teacher(phone).schedule["Sunday"])
        assertTrue(stored().workingHours)
        assertEquals("Your Working Hours", text(launch(ProfileActivity::class.java), R.id.timeSlotTv))
    }

    @Test
    fun workingHoursShownInDeviceTimeOrNoTimingLayout() {
        signIn()
        val home = launch(MainActivity::class.java)
        home.findViewById<View>(R.id.timeSlotLin).performClick()
        val slot = launch(SlotActivity::class.java, started(home, SlotActivity::class.java))
        assertTrue(visible(slot, R.id.nestedScrollView))
        assertEquals(listOf("10 - 11", "14 - 15"), grid(slot, R.id.mondayRecyclerView))
        assertEquals(listOf("N/A"), grid(slot, R.id.wednesdayRecyclerView))
        assertEquals(listOf("16 - 17"), grid(slot, R.id.thursdayRecyclerView))

        // An empty schedule makes the backend answer 204 with no body, and the screen must treat
        // that as having no timings.
        backend.teacher(phone).schedule = LinkedHashMap()
        val empty = launch(SlotActivity::class.java)
        assertTrue(visible(empty, R.id.noTimingLayout))
        assertFalse(visible(empty, R.id.nestedScrollView))
        empty.findViewById<View>(R.id.addTimeBtn).performClick()
        // From the empty screen, the add button opens the editor in add mode (id 1), the same as
        // the drawer; the edit icon below gives id 2.
        assertEquals(1, started(empty, EditSlotActivity::class.java).getIntExtra("id", 0))

        // a gateway error page, then no connection: the no-timing layout, not an endless spinner
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        val failed = launch(SlotActivity::class.java)
        assertEquals("Bad Gateway", toast())
        assertTrue(visible(failed, R.id.noTimingLayout))
        assertFalse(visible(failed, R.id.progressBar))
        // Once stopped, the backend's port is closed, so the next load fails to connect rather
        // than getting a reply.
        backend.stop()
        assertTrue(visible(launch(SlotActivity::class.java), R.id.noTimingLayout))
    }

    @Test
    fun editKeepsSavedRangesAndSendsChanges() {
        signIn()
        val slot = launch(SlotActivity::class.java)
        slot.findViewById<View>(R.id.editIv).performClick()
        val intent = started(slot, EditSlotActivity::class.java)
        assertEquals(2, intent.getIntExtra("id", 0))
        val edit = launch(EditSlotActivity::class.java, intent)
        assertEquals("Edit Working Hours", text(edit, R.id.nav_title))
        // Tapping position 5 turns Monday's saved 14 - 15 off and leaves 10 - 11. Tabs opened with
        // no taps (Tuesday, Thursday, Friday) keep their saved ranges.
        choose(edit, 0, 5)
        for (day in listOf(1, 3, 4)) choose(edit, day)
        for (day in listOf(2, 5, 6)) choose(edit, day, 0)
        backend.gatewayPage = "<html>502 Bad Gateway</html>"
        edit.findViewById<View>(R.id.submitBtn).performClick()
        settle()
        assertEquals("Bad Gateway", toast())
        // Clearing the page lets the same screen send again, so the failed first send must not
        // have left it stuck.
        backend.gatewayPage = null
        edit.findViewById<View>(R.id.submitBtn).performClick()
        settle()
        val after = launch(SlotActivity::class.java, started(edit, SlotActivity::class.java))
        assertEquals(listOf("10 - 11"), grid(after, R.id.mondayRecyclerView))
        assertEquals(listOf("10 - 11"), grid(after, R.id.tuesdayReyclerView))
        assertEquals(listOf("04:30-05:30"), backend.teacher(phone).schedule["Monday"])
    }

    @Test
    fun slotSelectionRulesAndGrouping() {
        signIn()
        // This is the weekList extra that edit mode takes: one list per day, Monday to Sunday.
        // Monday's 10 - 11 maps to position 1 of the grid.
        val saved = arrayListOf(arrayListOf("10 - 11"))
        repeat(6) { saved.add(ArrayList()) }
        val edit = launch(EditSlotActivity::class.java,
            Intent(context, EditSlotActivity::class.java).putExtra("id", 2).putExtra("weekList", saved))
        choose(edit, 0, 3)
        assertEquals(listOf(1, 3), selected(edit, 0))   // the saved range is preselected
        tap(edit, 0, 1)
        assertEquals(listOf(3), selected(edit, 0))      // after the first tap it stays off
        choose(edit, 0)
        assertEquals(listOf(3), selected(edit, 0))      // also once the day's grid is bound again
        tap(edit, 0, 0)
        choose(edit, 0)
        assertEquals(listOf(0), selected(edit, 0))      // N/A clears the rest
        tap(edit, 0, 2)
        assertEquals(listOf(2), selected(edit, 0))      // a slot clears N/A
        edit.findViewById<View>(R.id.submitBtn).performClick()
        settle()
        assertEquals("Please Add Timing for each day. Select N/A in case of unavailability", toast())
        // The rejected submit sent nothing, so Monday still holds the two ranges the backend had.
        assertEquals(2, backend.teacher(phone).schedule["Monday"]!!.size)
        for (day in 1..6) choose(edit, day, 0)
        backend.stop()
        edit.findViewById<View>(R.id.submitBtn).performClick()
        settle()
        assertTrue(visible(edit, R.id.submitBtn))       // no connection: the user can send again
        assertFalse(visible(edit, R.id.progressBar))

        val schedules: ArrayList<DaySchedule> = Gson().fromJson("""[
            {"day":"Monday","startTime":"09:00","endTime":"17:30"},{"day":"Tuesday","startTime":"N/A","endTime":"N/A"},
            {"day":"Monday","startTime":"18:00","endTime":"19:00"},{"day":"Monday","startTime":"09:00","endTime":"17:30"}]""",
            object : TypeToken<ArrayList<DaySchedule>>() {}.type)
        // Hours come out as given, with no shift for the UTC+5:30 device zone, and minutes are
        // dropped (17:30 gives 17). The repeated Monday range is kept, in input order.
        assertEquals(mapOf("Monday" to listOf("09 - 17", "18 - 19", "09 - 17"), "Tuesday" to listOf("N/A")),
            Robolectric.buildActivity(SlotActivity::class.java).get().groupSlotsByDay(schedules))
    }
}
