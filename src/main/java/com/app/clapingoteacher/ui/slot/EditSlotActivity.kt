/*
 * Lets a teacher pick weekly working hours as hourly slots per weekday and uploads them. onCreate
 * builds seven identical slot lists (an N/A entry followed by hours 10 to 24) and wraps them in
 * weeks in Monday-to-Sunday order. It then wires a four-column day picker fed by weekNames and a
 * vertical WeekAdapter list fed by weeks and weekList, and onDayClick tells WeekAdapter which day
 * to show. onSubmitClick reads the selected flags from weeks and builds a JSON body keyed by day
 * name. The "id" extra (1 or absent means new) chooses between the create and update endpoints,
 * and EditSlotCallback receives the result.
 */
package com.app.clapingoteacher.ui.slot

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import com.app.clapingoteacher.R
import app.network.ApiClient
import app.network.TeacherApi
import app.util.AppUtils
import app.model.WeekDay
import app.model.Teacher
import app.model.TimeSlot
import app.schedule.adapter.DayAdapter
import app.schedule.adapter.WeekAdapter
import app.slot.callback.EditSlotCallback
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import org.json.JSONArray
import org.json.JSONObject
import java.util.TimeZone

class EditSlotActivity : AppCompatActivity(), View.OnClickListener, DayAdapter.OnDayClickListener {
    /**
     * Per-day slot lists, all filled the same way in onCreate; each is wrapped into one WeekDay in
     * weeks, in Monday-to-Sunday order.
     */
    var mondaySlots = ArrayList<TimeSlot>()
    var tuesdaySlots = ArrayList<TimeSlot>()
    var wednesdaySlots = ArrayList<TimeSlot>()
    var thursdaySlots = ArrayList<TimeSlot>()
    var fridaySlots = ArrayList<TimeSlot>()
    var saturdaySlots = ArrayList<TimeSlot>()
    var sundaySlots = ArrayList<TimeSlot>()
    /**
     * Index 0 is Monday and index 6 is Sunday; onSubmitClick hard-codes indices 0 to 6 to the JSON
     * day keys, so reordering days here must be matched there.
     */
    var weeks = ArrayList<WeekDay>()
    /**
     * Rebuilt on every submit and used only to check that each day has at least one selected slot.
     */
    var selectedWeeks = ArrayList<WeekDay>()
    var weekNames = ArrayList<String>()
    lateinit var weekTimeAdapter: WeekAdapter
    /**
     * Per-day data handed to WeekAdapter: in add mode it holds seven references to the single
     * emptyWeek list, and in edit mode it is the "weekList" extra.
     */
    var weekList = ArrayList<ArrayList<String>>()
    var emptyWeek = ArrayList<String>()
    /**
     * Captured when the activity is created; its id, such as "Europe/London", is sent as the
     * timeZone field.
     */
    var timeZone = TimeZone.getDefault()

    /*
    * Checks that every day has a selected timing, then uploads the week's timings
    * */
    fun onSubmitClick(view: View) {
        // Cleared first so repeated submit taps do not append to the previous attempt's result.
        selectedWeeks.clear()
        var isValid = false
        val validTime = ArrayList<TimeSlot>()
        for (i in weeks.indices) {
            // The one validTime list is emptied for each day and refilled with only that day's
            // selected slots.
            validTime.clear()
            for (j in weeks[i].timings.indices) {
                if (weeks[i].timings[j].selected) {
                    Log.e("List $i", weeks[i].timings[j].startTime)
                    validTime.add(weeks[i].timings[j])
                }
            }
            selectedWeeks.add(WeekDay(validTime))
            // Only the current day sets isValid, and the loop stops at the first day with nothing
            // selected. isValid therefore ends true only when all seven days have at least one
            // selection, with N/A counting as one, and it stays false if weeks is empty.
            isValid = selectedWeeks[i].timings.size > 0
            if (!isValid) break
            Log.e("Selected LIST $i", selectedWeeks[i].timings.size.toString())
        }
        Log.e("IsValid", isValid.toString())
        if (isValid) {
            // The spinner replaces the submit button while the request runs, so another upload
            // cannot be started by tapping again.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            findViewById<Button>(R.id.submitBtn).visibility = View.GONE
            val retrofit = ApiClient.buildRetrofit()
            val service = retrofit.create(TeacherApi::class.java)
            val headerMap = HashMap<String, String>()

            val sharedPrefs2 =
                    applicationContext.getSharedPreferences(
                            "deathnote-bookingapp-userapp",
                            MODE_PRIVATE
                    )
            val editor2 = sharedPrefs2.edit()
            val storedTeacher = AppUtils.fromJsonString(
                    sharedPrefs2.getString("clapingo_teacher",
                            null), Teacher::class.java
            )
            // The !! throws if the stored teacher has no token.
            headerMap["x-access-token"] = storedTeacher.token!!
            val jsonObject = JSONObject()
            jsonObject.putOpt("_id", storedTeacher.id)



            // Index 0 is the N/A slot: if it is selected the loop stops at once, so the day is
            // sent as ["N/A"] even when hours are also ticked. Otherwise each selected hour
            // becomes "start - end"; for example, ticking indices 1 and 3 gives ["10 - 11", "12 -
            // 13"]. The same pattern repeats for each day below.
            val monday = JSONArray()
            for (i in 0 until weeks[0].timings.size) {
                if (weeks[0].timings[i].selected) {
                    if (i == 0) {
                        monday.put("N/A")
                        break
                    }
                    monday.put(weeks[0].timings[i].startTime + " - " + weeks[0].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Monday", monday)


            val tuesday = JSONArray()
            for (i in 0 until weeks[1].timings.size) {
                if (weeks[1].timings[i].selected) {
                    if (i == 0) {
                        tuesday.put("N/A")
                        break
                    }
                    tuesday.put(weeks[1].timings[i].startTime + " - " + weeks[1].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Tuesday", tuesday)


            val wednesday = JSONArray()
            for (i in 0 until weeks[2].timings.size) {
                if (weeks[2].timings[i].selected) {
                    if (i == 0) {
                        wednesday.put("N/A")
                        break
                    }
                    wednesday.put(weeks[2].timings[i].startTime + " - " + weeks[2].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Wednesday", wednesday)
            val thursday = JSONArray()
            for (i in 0 until weeks[3].timings.size) {
                if (weeks[3].timings[i].selected) {
                    if (i == 0) {
                        thursday.put("N/A")
                        break
                    }
                    thursday.put(weeks[3].timings[i].startTime + " - " + weeks[3].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Thursday", thursday)
            val friday = JSONArray()
            for (i in 0 until weeks[4].timings.size) {
                if (weeks[4].timings[i].selected) {
                    if (i == 0) {
                        friday.put("N/A")
                        break
                    }
                    friday.put(weeks[4].timings[i].startTime + " - " + weeks[4].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Friday", friday)


            val saturday = JSONArray()
            for (i in 0 until weeks[5].timings.size) {
                if (weeks[5].timings[i].selected) {
                    if (i == 0) {
                        saturday.put("N/A")
                        break
                    }
                    saturday.put(weeks[5].timings[i].startTime + " - " + weeks[5].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Saturday", saturday)
            val sunday = JSONArray()
            for (i in 0 until weeks[6].timings.size) {
                if (weeks[6].timings[i].selected) {
                    if (i == 0) {
                        sunday.put("N/A")
                        break
                    }
                    sunday.put(weeks[6].timings[i].startTime + " - " + weeks[6].timings[i].endTime)
                }
            }
            jsonObject.putOpt("Sunday", sunday)

            // An id extra of 1, or none at all because of the default, marks a new schedule, which
            // also carries the stored teacher's isDemo flag.
            if (intent.getIntExtra("id", 1) == 1) {
                val sharedPrefs =
                        applicationContext.getSharedPreferences(
                                "deathnote-bookingapp-userapp",
                                MODE_PRIVATE
                        )
                val editor = sharedPrefs.edit()
                val storedTeacher = AppUtils.fromJsonString(
                        sharedPrefs.getString("clapingo_teacher",
                                null), Teacher::class.java
                )
                jsonObject.putOpt("isDemo", storedTeacher.isDemo)
            }

            jsonObject.putOpt("timeZone", timeZone.id)

            // The body is the JSON object's text, sent with an application/json media type.
            val body: RequestBody = RequestBody.create(
                MediaType.parse("application/json"),
                jsonObject.toString()
            )
            Log.e("Request Body", "" + jsonObject.toString())
            var call: Call<ResponseBody>? = null
            // The same id test as above picks the endpoint: setTeacherTiming for a new schedule
            // and updateTeacherAvailableTime otherwise.
            if (intent.getIntExtra("id", 1) == 1)
                call = service.setTeacherTiming(headerMap, body)
            else
                call = service.updateTeacherAvailableTime(headerMap, body)
            call.enqueue(EditSlotCallback(this))
        } else
            Toast.makeText(
                    applicationContext,
                    "Please Add Timing for each day. Select N/A in case of unavailability",
                    Toast.LENGTH_LONG
            )
                    .show()
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * The position comes from DayAdapter over weekNames, so 0 is Monday. emptyMode is set to 1 on
     * every tap, and the whole list is then redrawn so WeekAdapter picks up both fields.
     */
    override fun onDayClick(position: Int) {
        weekTimeAdapter.selectedDay = position
        weekTimeAdapter.emptyMode = 1
        Log.e("Adapter", position.toString())
        Log.e("Pos", position.toString())

        weekTimeAdapter.notifyDataSetChanged()
    }

    /**
     * No view id is matched, so clicks routed here have no effect; the !! throws if a null view is
     * passed.
     */
    override fun onClick(view: View?) {
        when (view!!.id) {

        }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_slot)
        // A missing id extra defaults to 1, which is the add mode.
        if (intent.getIntExtra("id", 1) == 1) {
            findViewById<TextView>(R.id.nav_title).text = "Add Your Working hours"
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
            weekList.add(emptyWeek)
        } else {
            findViewById<TextView>(R.id.nav_title).text = "Edit Working Hours"
            // This cast throws if the extra is missing or is not a list of string lists.
            weekList =
                    intent.getSerializableExtra("weekList") as ArrayList<ArrayList<String>>
        }
        // Index 0 of every day is the N/A choice, which onSubmitClick sends on its own as
        // unavailability.
        mondaySlots.add(TimeSlot("N/A", "", "pm", false))
        tuesdaySlots.add(TimeSlot("N/A", "", "pm", false))
        wednesdaySlots.add(TimeSlot("N/A", "", "pm", false))
        thursdaySlots.add(TimeSlot("N/A", "", "pm", false))
        fridaySlots.add(TimeSlot("N/A", "", "pm", false))
        saturdaySlots.add(TimeSlot("N/A", "", "pm", false))
        sundaySlots.add(TimeSlot("N/A", "", "pm", false))
        // One slot is appended for each hour from 10 through 23, each ending an hour later, so
        // every day holds 15 entries: index 1 is 10 to 11 and index 14 is 23 to 24. Both branches
        // add the same slots.
        for (i in 10 until 24) {
            if (i + 1 >= 12) {

                mondaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                tuesdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                wednesdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                thursdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                fridaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                saturdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                sundaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
            } else {
                mondaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                tuesdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                wednesdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                thursdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                fridaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                saturdaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
                sundaySlots.add(TimeSlot(i.toString(), (i + 1).toString(), "", false))
            }
        }

        weeks.add(WeekDay(mondaySlots))
        weeks.add(WeekDay(tuesdaySlots))
        weeks.add(WeekDay(wednesdaySlots))
        weeks.add(WeekDay(thursdaySlots))
        weeks.add(WeekDay(fridaySlots))
        weeks.add(WeekDay(saturdaySlots))
        weeks.add(WeekDay(sundaySlots))

        findViewById<Button>(R.id.submitBtn).setOnClickListener {
            onSubmitClick(it)
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackClick(it)
        }
        weekNames.add("Monday")
        weekNames.add("Tuesday")
        weekNames.add("Wednesday")
        weekNames.add("Thursday")
        weekNames.add("Friday")
        weekNames.add("Saturday")
        weekNames.add("Sunday")
        // Declared as LinearLayoutManager so the same variable can later hold the vertical
        // manager, since GridLayoutManager extends it. With four columns, the seven day names take
        // two rows.
        var layoutManager: LinearLayoutManager = GridLayoutManager(this,
                4)
        findViewById<RecyclerView>(R.id.weeksRecyclerView).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.weeksRecyclerView).itemAnimator =
                DefaultItemAnimator()
        val dayAdapter =
                DayAdapter(this, weekNames)
        findViewById<RecyclerView>(R.id.weeksRecyclerView).adapter = dayAdapter
        dayAdapter.setListener(this)
        layoutManager =
                LinearLayoutManager(this,
                        LinearLayoutManager.VERTICAL,
                        false)
        findViewById<RecyclerView>(R.id.weekdayReyclerView).layoutManager =
                layoutManager
        findViewById<RecyclerView>(R.id.weekdayReyclerView).itemAnimator =
                DefaultItemAnimator()
        // WeekAdapter receives the same weeks list that onSubmitClick later reads.
        weekTimeAdapter = WeekAdapter(this, weeks, weekList)
        findViewById<RecyclerView>(R.id.weekdayReyclerView).adapter = weekTimeAdapter
    }


}
