/*
 * Shows one day's time slots as toggleable cells, with slot 0 acting as an exclusive choice.
 * Selection lives in each TimeSlot's selected flag, which this adapter changes, so the owner reads
 * choices back from the same list. Until the first tap, slots whose "start - end" text appears in
 * savedTimings are marked selected as they bind. After a tap, only the flags drive highlighting.
 */
package app.schedule.adapter

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.R
import app.model.TimeSlot

class TimeSlotAdapter(
    context: Context,
    private val timings: List<TimeSlot>,
    private val savedTimings: ArrayList<String>
) : RecyclerView.Adapter<TimeSlotAdapter.TimeViewHolder>() {

    private var context: Context

    /**
     * Stays 0 until the user taps a cell, then stays 1 for the life of this adapter, which turns
     * off the savedTimings matching in onBindViewHolder.
     */
    var userSelected = 0

    init {
        this.context = context
    }


    override fun getItemCount(): Int {
        return timings.size
    }

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        val list: TimeSlot = timings[position]
        // Slot 0 shows only its start time, padded with spaces; every other slot shows "start -
        // end".
        if(position == 0){

            holder.time.text = "${list.startTime}    "
        } else {

            holder.time.text = "${list.startTime} - ${list.endTime}"
        }
        holder.hours.text = list.hours

        if (list.selected) {

            holder.time.setTextColor(context.resources.getColor(R.color.white))
            holder.container.setBackgroundColor(
                context.resources.getColor(R.color.colorPrimary)
            )

        } else if (savedTimings.size > 0 && userSelected == 0) {

            Log.e("Time $position", position.toString())
            // The match uses the "start - end" form, e.g. startTime "10:00" and endTime "11:00"
            // match the saved entry "10:00 - 11:00". Slot 0 is matched on this combined form too,
            // even though it displays only its start.
            if (savedTimings.contains("${list.startTime} - ${list.endTime}")) {

                // Setting the flag makes later binds and the tap handler treat this slot as
                // chosen, even after userSelected turns matching off.
                timings[position].selected = true
                holder.time.setTextColor(context.resources.getColor(R.color.white))
                holder.container.setBackgroundColor(
                    context.resources.getColor(R.color.colorPrimary)
                )
            } else {

                holder.time.setTextColor(Color.parseColor("#8f909e"))
                holder.hours.setTextColor(Color.parseColor("#8f909e"))
                holder.container.setBackgroundResource(R.drawable.gray_dateday_rect)
            }

        } else {

            holder.time.setTextColor(Color.parseColor("#8f909e"))
            holder.hours.setTextColor(Color.parseColor("#8f909e"))
            holder.container.setBackgroundResource(R.drawable.gray_dateday_rect)
        }

        holder.itemView.setOnClickListener {

            userSelected = 1
            // A tap on an already selected slot only deselects it, whatever its position.
            if (list.selected) {
                list.selected = false
            } else {

                // Choosing slot 0 clears every other slot. Choosing a later slot clears only slot
                // 0, so several later slots can be selected together.
                if(position == 0){

                    timings[0].selected = true
                    for (i in 1 until timings.size) {

                        timings[i].selected = false
                    }
                }else{

                    list.selected = true
                    timings[0].selected = false
                }
            }
            // A single tap can change many flags, so the whole list rebinds.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_time_list, parent, false)
        return TimeViewHolder(view)
    }

    inner class TimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val time = view.findViewById<TextView>(R.id.time)
        val hours = view.findViewById<TextView>(R.id.hours)
        val container = view.findViewById<LinearLayout>(R.id.linear)
    }
}
