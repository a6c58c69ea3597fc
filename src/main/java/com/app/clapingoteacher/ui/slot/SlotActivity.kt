/*
 * Shows a teacher's weekly working hours and leads to the slot editor. On creation it reads the
 * saved teacher record from shared preferences, sends its token and its id plus the device time
 * zone to the timing endpoint, and hands the asynchronous response to a callback that is given
 * this activity. The public methods switch the screen to its empty state and group raw day entries
 * into hour ranges per day. The date extensions convert clock times between UTC and the local
 * zone. The edit and add actions both launch EditSlotActivity with a mode id and close this
 * screen.
 */
package com.app.clapingoteacher.ui.slot

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.appcompat.app.AppCompatActivity
import com.app.clapingoteacher.R
import app.network.ApiClient
import app.network.TeacherApi
import app.model.DaySchedule
import app.model.Teacher
import app.schedule.adapter.TimeAdapter
import app.slot.callback.SlotScheduleCallback
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.TimeZone

class SlotActivity : AppCompatActivity() {

    var timeAdapter1: TimeAdapter? = null
    var timeAdapter2: TimeAdapter? = null
    var timeAdapter3: TimeAdapter? = null
    var timeAdapter4: TimeAdapter? = null
    var timeAdapter5: TimeAdapter? = null
    var timeAdapter6: TimeAdapter? = null
    var timeAdapter7: TimeAdapter? = null
    val timeZone = TimeZone.getDefault()
    var slotsByDay = hashMapOf<String, ArrayList<String>>()
    /**
     * Sent as an extra to the editor in mode 2; an ArrayList of ArrayLists is Serializable, which
     * is what lets putExtra accept it.
     */
    var weekList = ArrayList<ArrayList<String>>()

    /**
     * Mode 2 opens the editor with the current weekList, and this screen then finishes, so going
     * back from the editor skips it.
     */
    private fun openEditSlot(view: View) {
        val editSlotIntent = Intent(applicationContext, EditSlotActivity::class.java).apply {
            putExtra("id", 2)
            putExtra("weekList", weekList)
        }
        startActivity(editSlotIntent)
        finish()
    }

    private fun closeScreen(view: View) {
        finish()
    }

    /**
     * Mode 1 carries no weekList. finish() only marks the activity to close, so the startActivity
     * call after it still runs.
     */
    private fun finishAndAddTime(view: View) {
        finish()
        val editSlotIntent = Intent(applicationContext, EditSlotActivity::class.java).apply {
            putExtra("id", 1)
        }
        startActivity(editSlotIntent)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_slot)
        findViewById<ImageView>(R.id.editIv).setOnClickListener(::openEditSlot)
        findViewById<ImageView>(R.id.backBtn).setOnClickListener(::closeScreen)
        findViewById<Button>(R.id.addTimeBtn).setOnClickListener(::finishAndAddTime)
        findViewById<TextView>(R.id.nav_title).text = "Your Working Hours"
        val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)

        val hashMap = HashMap<String, String>()
        // Both maps are filled from the same stored teacher JSON.
        val sharedPreferences = applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE)
        sharedPreferences.edit()
        hashMap["x-access-token"] =
            Gson().fromJson(sharedPreferences.getString("clapingo_teacher", null), Teacher::class.java).token
        val hashMap2 = HashMap<String, String>()
        hashMap2["teacherId"] =
            Gson().fromJson(sharedPreferences.getString("clapingo_teacher", null), Teacher::class.java).id
        // Uses the zone captured when the activity was constructed, not one read again here.
        hashMap2["timezone"] = timeZone.id
        // The call is asynchronous: onCreate returns before any response arrives, so the layout
        // stays as inflated until the callback acts.
        teacherApi.getTeacherTiming(hashMap, hashMap2)
            .enqueue(
                SlotScheduleCallback(
                    this
                )
            )
    }

    /**
     * Hides both the spinner and the scrolling content, so only the empty-state layout remains
     * visible.
     */
    fun showNoTimingState() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.GONE
        findViewById<LinearLayout>(R.id.noTimingLayout).visibility = View.VISIBLE
    }

    /**
     * Builds a map from day to hour ranges, keeping input order within each day and keeping
     * duplicates. For example, (Mon, 09:30, 11:45) then (Mon, N/A) gives Mon -> ["09 - 11",
     * "N/A"].
     */
    fun groupSlotsByDay(daySchedules: ArrayList<DaySchedule>): HashMap<String, ArrayList<String>> {
        val map = HashMap<String, ArrayList<String>>()

        daySchedules.forEach { daySchedule ->
            if (!map.containsKey(daySchedule.day)) {
                val arr = ArrayList<String>()
                // An N/A start time is stored as is, and endTime is not read at all.
                if (daySchedule.startTime == "N/A") {
                    arr.add("N/A")
                    map[daySchedule.day] = arr
                } else {
                    val splitStartTime = daySchedule.startTime.split(":")
                    val splitEndTime = daySchedule.endTime.split(":")

                    // Keeps only the text before the first colon of each time, so minutes are
                    // dropped: 09:30 to 11:45 becomes "09 - 11".
                    arr.add("${splitStartTime[0]} - ${splitEndTime[0]}")
                    map[daySchedule.day] = arr
                }
            } else {
                // The day already has a list, so the entry is appended to it rather than replacing
                // it.
                val arr = map[daySchedule.day]

                if (daySchedule.startTime == "N/A") {
                    arr?.add("N/A")
                } else {
                    val splitStartTime = daySchedule.startTime.split(":")
                    val splitEndTime = daySchedule.endTime.split(":")

                    arr!!.add("${splitStartTime[0]} - ${splitEndTime[0]}")
                }
            }
        }
        return map
    }

    /**
     * Parses a clock time as UTC by default. With only time fields present, the date falls on 1
     * January 1970, so "09:30" becomes 09:30 UTC on that day.
     */
    fun String.parseDate(
        dateFormat: String = "HH:mm",
        timeZone: TimeZone = TimeZone.getTimeZone("UTC")
    ): Date {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.parse(this)
    }

    /**
     * Formats in the device zone by default. In a UTC+5:30 zone,
     * "09:30".parseDate().formatDate("HH:mm") yields "15:00".
     */
    fun Date.formatDate(
        dateFormat: String,
        timeZone: TimeZone = TimeZone.getDefault()
    ): String {
        val formatter = SimpleDateFormat(dateFormat, Locale.getDefault())
        formatter.timeZone = timeZone
        return formatter.format(this)
    }
}
