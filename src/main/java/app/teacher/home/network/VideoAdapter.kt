/*
 * Shows a list of Video items as thumbnail-and-title rows and reports taps to a single listener.
 * The list and sourceType are fixed at construction, and sourceType is passed back unchanged with
 * each click. Each bind loads the thumbnail with Glide, using the placeholder drawable both while
 * loading and on error.
 */
package app.teacher.home.network

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Video
import com.app.clapingoteacher.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class VideoAdapter(private val context: Context, private val videos: List<Video>, private val sourceType:Int) :
    RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    interface OnVideoClickListener {
        fun onVideoClick(position: Int,sourceType: Int, video: Video)
    }

    /**
     * Must be set before any row is tapped, because dispatchClick dereferences it with !!.
     */
    var listener: OnVideoClickListener? = null

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val thumbnail = itemView.findViewById<ImageView>(R.id.videoIv)
        val title = itemView.findViewById<TextView>(R.id.videoTv)
        val layout = itemView.findViewById<LinearLayout>(R.id.videoLayout)
    }

    override fun getItemCount() = videos.size

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        val video = videos[position]
        val options = RequestOptions ()
        options.placeholder(R.drawable.placeholder)
        options.error(R.drawable.placeholder)
        Glide.with(context).asDrawable().apply(options).load(video.url).into(holder.thumbnail)
        Log.e("Video URL",video.url)
        holder.title.text = video.title
        // Each bind replaces the row's click listener, so a recycled row reports only the item it
        // currently shows.
        holder.layout.setOnClickListener { dispatchClick(position, video,it) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(view)
    }

    private fun dispatchClick(position: Int,video: Video,v: View) {
        listener!!.onVideoClick(position,sourceType, video)
    }
}
