/*
 * Inflates item_slot_time for each row and sets its text to the string at that position,
 * unchanged. No click listener is set, so nothing in the grid responds to taps.
 */
package app.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.R

/**
 * Read-only grid of one day's ranges, such as "09 - 17" or "N/A". A null list shows nothing.
 */
class TimeAdapter(
    context: Context,
    private val timings: ArrayList<String>?
) : RecyclerView.Adapter<TimeAdapter.TimeViewHolder>() {

    override fun getItemCount() = timings?.size ?: 0

    override fun onBindViewHolder(holder: TimeViewHolder, position: Int) {
        // The !! holds because a null list makes getItemCount return 0, so no row is ever bound.
        holder.time.text = timings!![position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TimeViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_slot_time, parent, false)
        return TimeViewHolder(view)
    }

    inner class TimeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The row's root must itself be a TextView, or this cast throws ClassCastException.
         */
        val time = view as TextView
    }
}
