/*
 * Lists week days, each row holding a three-column grid of that day's time slots. Each position
 * gets a TimeSlotAdapter built from that WeekDay's timings and the savedTimings entry at the same
 * index. The adapter is cached in timeAdapters and reused on later binds. Only the row at
 * selectedDay shows its grid. Other rows hide theirs, keeping the space when emptyMode is 0 and
 * collapsing it otherwise.
 */
package app.schedule.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.R
import app.model.WeekDay

class WeekAdapter(
    context: Context,
    private val days: List<WeekDay>,
    private val savedTimings: ArrayList<ArrayList<String>>
) : RecyclerView.Adapter<WeekAdapter.WeekViewHolder>() {

    private var context: Context

    /**
     * selectedDay and emptyMode are read only while binding, so the owner must notify the adapter
     * after changing them for rows to update.
     */
    var selectedDay = 0
    var emptyMode = 0
    /**
     * Keyed by day position, with one TimeSlotAdapter kept per day.
     */
    private val timeAdapters = HashMap<Int, TimeSlotAdapter>()

    init {
        this.context = context
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: WeekViewHolder, position: Int) {
        val list = days[position]
        // A fresh three-column grid manager and animator are set on every bind, replacing whatever
        // the reused holder carried from an earlier day.
        val mLayoutManager = GridLayoutManager(context, 3)
        holder.weekTimeList.layoutManager = mLayoutManager
        holder.weekTimeList.itemAnimator = DefaultItemAnimator()
        // Each day keeps its TimeSlotAdapter across binds, so once the user has tapped, a rebind does
        // not apply the saved timings again. Selection flags persist in the WeekDay models.
        val adapter = timeAdapters.getOrPut(position) { TimeSlotAdapter(context, list.timings, savedTimings[position]) }

        holder.weekTimeList.adapter = adapter

        if (selectedDay == position) {

            holder.weekTimeList.visibility = View.VISIBLE
        } else {
            // INVISIBLE keeps the hidden grid's space in the layout, while GONE removes it.
            if(emptyMode == 0){
                holder.weekTimeList.visibility = View.INVISIBLE
            } else holder.weekTimeList.visibility = View.GONE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WeekViewHolder {
        // The parent's context replaces the constructor's one, so any TimeSlotAdapter created
        // after this uses the view's context.
        context = parent.context
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_week_time, parent, false)
        return WeekViewHolder(view)
    }

    inner class WeekViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val weekTimeList: RecyclerView = view.findViewById(R.id.weekTimeRecyclerView)
    }
}
