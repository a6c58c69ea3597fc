/*
 * Fills SlotActivity's weekly timetable from the schedule API. On a 200 reply, each
 * teacherSchedule entry has its start and end times rewritten to HH:mm unless the start is N/A,
 * and then the activity groups the entries by day name into slotsByDay. The seven day lists are
 * appended to weekList in Monday-to-Sunday order. Each list is shown in its own three-column grid
 * through a TimeAdapter kept in timeAdapter1 to timeAdapter7. Any other outcome, including other
 * 2xx codes, non-2xx replies and transport failures, falls back to the activity's
 * showNoTimingState.
 */
package app.slot.callback

import android.annotation.SuppressLint
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.ApiResponse
import app.model.ErrorResponse
import app.schedule.adapter.TimeAdapter
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.slot.SlotActivity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SlotScheduleCallback(val activity: SlotActivity):Callback<ApiResponse> {
    @SuppressLint("SetTextI18n")
    override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
        if (response.isSuccessful) {
            // Only exactly 200 fills the timetable; another 2xx code such as 204 goes to
            // showNoTimingState without a toast.
            if (response.raw().code() == 200) {
                //success
                val responseModel = response.body()!!
                val data = responseModel.teacherSchedule!!
                var startTime: String
                var endTime: String
                for (schedule in data) {
                    // Entries whose start is the N/A marker keep both fields unchanged; endTime is
                    // not checked separately, so a start that gets parsed needs a parseable end as
                    // well.
                    if (schedule.startTime != "N/A") {
                        // convert both times to HH:mm
                        startTime = schedule.startTime!!
                        // with(activity) puts the activity in scope as receiver so that its
                        // parseDate and formatDate helpers can be called on the string; the result
                        // is a 24-hour time, so a slot at 2:30 in the afternoon becomes 14:30.
                        startTime = with(activity) { startTime.parseDate().formatDate("HH:mm") }
                        endTime = schedule.endTime!!
                        endTime = with(activity) { endTime.parseDate().formatDate("HH:mm") }
                        // The converted values are written back into the same schedule objects, so
                        // the grouping below and the adapters see the HH:mm form.
                        schedule.startTime = startTime
                        schedule.endTime = endTime
                    }
                }
                // Each of the seven day-name lookups below uses !!, so the grouping must return a
                // key for every day from Monday to Sunday.
                activity.slotsByDay = activity.groupSlotsByDay(data)
                // weekList is appended to, not cleared, so index 0 is Monday and index 6 is Sunday
                // only when the list starts empty.
                activity.weekList.add(activity.slotsByDay!!["Monday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Tuesday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Wednesday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Thursday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Friday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Saturday"]!!)
                activity.weekList.add(activity.slotsByDay!!["Sunday"]!!)

                // Each day uses three columns, so a day with seven slots lays out as rows of 3, 3
                // and 1.
                val monday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.mondayRecyclerView).layoutManager = monday
                activity.findViewById<RecyclerView>(R.id.mondayRecyclerView).itemAnimator = DefaultItemAnimator()
                // Adapters are numbered by weekday, timeAdapter1 for Monday through timeAdapter7
                // for Sunday, and are stored on the activity rather than held locally.
                activity.timeAdapter1 = TimeAdapter(activity,activity.slotsByDay!!["Monday"])
                activity.findViewById<RecyclerView>(R.id.mondayRecyclerView).adapter = activity.timeAdapter1

                val tuesday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.tuesdayReyclerView).layoutManager = tuesday
                activity.findViewById<RecyclerView>(R.id.tuesdayReyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter2 = TimeAdapter(activity,activity.slotsByDay!!["Tuesday"])
                activity.findViewById<RecyclerView>(R.id.tuesdayReyclerView).adapter = activity.timeAdapter2

                val wednesday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.wednesdayRecyclerView).layoutManager = wednesday
                activity.findViewById<RecyclerView>(R.id.wednesdayRecyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter3 = TimeAdapter(activity,activity.slotsByDay!!["Wednesday"])
                activity.findViewById<RecyclerView>(R.id.wednesdayRecyclerView).adapter = activity.timeAdapter3

                val thursday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.thursdayRecyclerView).layoutManager = thursday
                activity.findViewById<RecyclerView>(R.id.thursdayRecyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter4 = TimeAdapter(activity,activity.slotsByDay!!["Thursday"])
                activity.findViewById<RecyclerView>(R.id.thursdayRecyclerView).adapter = activity.timeAdapter4

                val friday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.fridayRecyclerView).layoutManager = friday
                activity.findViewById<RecyclerView>(R.id.fridayRecyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter5 = TimeAdapter(activity,activity.slotsByDay!!["Friday"])
                activity.findViewById<RecyclerView>(R.id.fridayRecyclerView).adapter = activity.timeAdapter5

                val saturday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.saturdayRecyclerView).layoutManager = saturday
                activity.findViewById<RecyclerView>(R.id.saturdayRecyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter6 = TimeAdapter(activity,activity.slotsByDay!!["Saturday"])
                activity.findViewById<RecyclerView>(R.id.saturdayRecyclerView).adapter = activity.timeAdapter6

                val sunday = GridLayoutManager(activity,3)
                activity.findViewById<RecyclerView>(R.id.sundayRecyclerView).layoutManager = sunday
                activity.findViewById<RecyclerView>(R.id.sundayRecyclerView).itemAnimator = DefaultItemAnimator()
                activity.timeAdapter7 = TimeAdapter(activity,activity.slotsByDay!!["Sunday"])
                activity.findViewById<RecyclerView>(R.id.sundayRecyclerView).adapter = activity.timeAdapter7

                // The progress bar is hidden and the scroll view shown only after all seven grids
                // are bound, so a missing day above stops the method before the timetable appears.
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                activity.findViewById<NestedScrollView>(R.id.nestedScrollView).visibility = View.VISIBLE
            } else {
                //failed
                activity.showNoTimingState()
            }
        }else{
            // Non-2xx: the no-timing state, with the error message as a toast.
            activity.showNoTimingState()
            val errorModel = ErrorResponse.from(response)
            Toast.makeText(activity.applicationContext, errorModel.message, Toast.LENGTH_LONG).show()
        }
    }

    override fun onFailure(call: Call<ApiResponse>, t: Throwable) {
        // A transport failure also ends in the no-timing state, with the exception message shown
        // as a toast and written to the error log.
        activity.showNoTimingState()
        Toast.makeText(activity.applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
        Log.e("LoginFrag", "Failed : ${t.message}")
    }
}
