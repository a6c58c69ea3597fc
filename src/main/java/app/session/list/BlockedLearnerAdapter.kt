/*
 * Shows each blocked learner's name in a RecyclerView row and passes that learner's id to the
 * UnblockListener when the row's button is tapped. The adapter never changes its own list, so a
 * removed learner disappears only when the owner supplies new data.
 */
package app.session.list

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.app.clapingoteacher.R
import app.databinding.ItemBlockedLearnerBinding
import app.model.Learner

class BlockedLearnerAdapter(
    context: Context,
    private var blockedLearners: ArrayList<Learner>,
    private val listener: UnblockListener
) : RecyclerView.Adapter<BlockedLearnerAdapter.ViewHolder>() {
    interface UnblockListener{
        fun unblock(learnerId: String)
    }
    /**
     * Binds the row's views once per holder, so each later bind reuses the binding instead of
     * looking up views again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemBlockedLearnerBinding.bind(itemView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_blocked_learner, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.name.text = blockedLearners[position].name
        holder.binding.unblockBtn.setOnClickListener {
            listener.unblock(blockedLearners[position].id!!)
        }
    }

    override fun getItemCount() = blockedLearners.size
}
