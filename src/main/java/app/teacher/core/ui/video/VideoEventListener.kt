package app.teacher.core.ui.video

import android.util.Log
import android.widget.Toast
import com.app.clapingoteacher.ui.video.VideoActivity
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

/**
 * The video player's event listener: a playback error is logged and shown to the user.
 */
class VideoEventListener(val activity: VideoActivity) : Player.Listener {

    override fun onPlayerError(error: ExoPlaybackException) {
        Log.e("VideoActivity", "Playback failed", error)
        Toast.makeText(activity.applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
    }
}
