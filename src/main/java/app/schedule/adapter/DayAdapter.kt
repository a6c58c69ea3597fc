/*
 * Shows day labels in a list where exactly one position is highlighted, starting with the first. A
 * tap stores the tapped position, rebinds every row so the old highlight clears, then reports the
 * position to the listener. setListener must be called before the first tap.
 */
package app.schedule.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.R

class DayAdapter(context: Context, private val days: List<String>) :
    RecyclerView.Adapter<DayAdapter.DayViewHolder>() {

    /**
     * Index of the highlighted row. It is 0 before any tap, so the first day starts highlighted,
     * and it is not checked against the size of days.
     */
    private var selectedPosition = 0
    private var listener: OnDayClickListener? = null

    fun setListener(listener: OnDayClickListener?) {
        this.listener = listener
    }

    interface OnDayClickListener {
        fun onDayClick(position: Int)
    }

    override fun getItemCount(): Int {
        return days.size
    }

    override fun onBindViewHolder(holder: DayViewHolder, position: Int) {
        val day = days[position]
        holder.label.text = day

        // The selected row gets white text on the primary colour; every other row gets gray text
        // on the gray rounded background.
        if (selectedPosition == position) {

            holder.label.setTextColor(Color.parseColor("#ffffff"))
            holder.container.setBackgroundResource(R.color.colorPrimary)
        } else {

            holder.label.setTextColor(Color.parseColor("#8f909e"))
            holder.container.setBackgroundResource(R.drawable.gray_dateday_rect)
        }
        holder.itemView.setOnClickListener {
            selectedPosition = position
            // Rebinding the whole list lets both the previously selected row and the new one
            // redraw in a single call.
            notifyDataSetChanged()
            listener!!.onDayClick(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DayViewHolder {

        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_day_list, parent, false)
        return DayViewHolder(view)
    }

    inner class DayViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val label = view.findViewById<TextView>(R.id.day)
        val container = view.findViewById<LinearLayout>(R.id.linear)
    }

}
