/*
 * Positions below sessions.size are session cards (view type 0). The position equal to
 * sessions.size is the loading row (type 1), which exists only while the loading flag is set.
 * setListener must be called before any tap, since every handler dereferences the listener with
 * !!. Each tap is passed to the listener together with the list's type.
 */
package app.session.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Session
import com.app.clapingoteacher.R
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * One card per session; type 1 upcoming (join), 2 past (recording or feedback, block toggle),
 * 3 pending (accept, decline). The list and blockedLearnerMap are held by reference. While a page
 * loads, a loading row follows the last card.
 */
class SessionAdapter(
    context: Context,
    private val sessions: ArrayList<Session>,
    private val blockedLearnerMap: HashMap<String, Int>,
    private val type: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface SessionListener {
        fun onSessionClick(position: Int, session: Session, type: Int)
        fun onJoinOrRecordingClick(position: Int, session: Session, type: Int)
        fun onAcceptClick(position: Int, session: Session, type: Int)
        fun onMeetingLinkClick(position: Int, session: Session, type: Int)
        fun onDeclineClick(position: Int, session: Session, type: Int)
        fun onLinkClick(position: Int, session: Session, type: Int)
        fun onBlockChanged(session: Session, blocked: Boolean)
    }

    private var listener: SessionListener? = null
    /**
     * getItemCount and both notify calls depend on this flag. The guards in showLoading and
     * hideLoading stop a repeated call from announcing the row twice.
     */
    private var loading = false

    fun setListener(listener: SessionListener) {
        this.listener = listener
    }

    fun showLoading() {
        if (!loading) {
            loading = true
            // The loading row sits right after the last card, so its position is the list size;
            // with 20 sessions it is row 20.
            notifyItemInserted(sessions.size)
        }
    }

    fun hideLoading() {
        if (loading) {
            loading = false
            // The position used is the list size at this moment. It matches the row that
            // showLoading inserted only if the list has not grown in between.
            notifyItemRemoved(sessions.size)
        }
    }

    inner class SessionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val learnerTv = view.findViewById<TextView>(R.id.learnerTv)
        val sessionTitleTv = view.findViewById<TextView>(R.id.sessionTitleTv)
        val dateTv = view.findViewById<TextView>(R.id.dateTv)
        val timeTv = view.findViewById<TextView>(R.id.timeTv)
        val joinBtn = view.findViewById<Button>(R.id.joinBtn)
        val recordingBtn = view.findViewById<Button>(R.id.recordingBtn)
        val acceptBtn = view.findViewById<Button>(R.id.acceptBtn)
        val declineBtn = view.findViewById<Button>(R.id.declineBtn)
        val blockBtn = view.findViewById<Button>(R.id.blockBtn)
        val linkBtn = view.findViewById<Button>(R.id.linkBtn)
    }

    inner class LoadingViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = sessions.size + if (loading) 1 else 0

    /**
     * A position past the cards can only be the loading row, since the count adds at most one
     * extra row.
     */
    override fun getItemViewType(position: Int) = if (position < sessions.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 0)
            SessionViewHolder(inflater.inflate(R.layout.item_session, parent, false))
        else
            LoadingViewHolder(inflater.inflate(R.layout.item_loading, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The loading row has nothing to bind.
        if (holder !is SessionViewHolder) return
        val session = sessions[position]
        holder.learnerTv.text = session.learner?.name ?: "Unknown"
        holder.sessionTitleTv.text = session.type
        // A null date sets null text, which shows as empty.
        holder.dateTv.text = session.sessionDate?.take(10)
        holder.timeTv.text = "${localTime(session, session.startTime)} - ${localTime(session, session.endTime)}"
        // Only the buttons of this list's type show.
        holder.joinBtn.visibility = if (type == 1) View.VISIBLE else View.GONE
        holder.recordingBtn.visibility = if (type == 2) View.VISIBLE else View.GONE
        holder.blockBtn.visibility = if (type == 2) View.VISIBLE else View.GONE
        holder.acceptBtn.visibility = if (type == 3) View.VISIBLE else View.GONE
        holder.declineBtn.visibility = if (type == 3) View.VISIBLE else View.GONE
        holder.recordingBtn.text = if (session.recording != null) "Recording" else "Feedback"
        // A learner counts as blocked when its id is a key of blockedLearnerMap; the map's values
        // are not read. A session with no learner, or a learner with no id, counts as unblocked.
        val blocked = session.learner?.id != null && blockedLearnerMap.containsKey(session.learner.id)
        holder.blockBtn.text = if (blocked) "Unblock" else "Block"

        // Each lambda captures position, session and blocked as they were at bind time, so a tap
        // reports the values from this holder's last bind.
        holder.itemView.setOnClickListener { listener!!.onSessionClick(position, session, type) }
        holder.learnerTv.setOnClickListener { listener!!.onLinkClick(position, session, type) }
        holder.joinBtn.setOnClickListener { listener!!.onJoinOrRecordingClick(position, session, type) }
        holder.recordingBtn.setOnClickListener { listener!!.onJoinOrRecordingClick(position, session, type) }
        holder.acceptBtn.setOnClickListener { listener!!.onAcceptClick(position, session, type) }
        holder.declineBtn.setOnClickListener { listener!!.onDeclineClick(position, session, type) }
        holder.linkBtn.setOnClickListener { listener!!.onMeetingLinkClick(position, session, type) }
        // blocked is the state before the tap. The button text changes only when the screen
        // reloads and rebinds.
        holder.blockBtn.setOnClickListener { listener!!.onBlockChanged(session, blocked) }
    }

    /**
     * Times flagged as UTC "HH:mm" are shown in the device's zone; others as they are.
     */
    private fun localTime(session: Session, time: String?): String? {
        if (!session.isUtcTime || time == null) return time
        // Parses "HH:mm" as UTC and formats that instant in the device's default zone; for
        // example, "14:30" becomes "20:00" on a UTC+05:30 device. A time not in HH:mm form makes
        // parse throw ParseException.
        val utc = SimpleDateFormat("HH:mm", Locale.getDefault())
        utc.timeZone = TimeZone.getTimeZone("UTC")
        return SimpleDateFormat("HH:mm", Locale.getDefault()).format(utc.parse(time)!!)
    }
}
