/*
 * Plays a single video whose address arrives in the videoUrl intent extra. onCreate builds an
 * ExoPlayer, a data source tagged with a user agent and a progressive media source, then prepares
 * the player, starts playback and attaches it to the PlayerView. After that the lifecycle
 * callbacks only toggle playWhenReady, and onDestroy releases the player. Because of this, player
 * must be set in onCreate before any of these callbacks runs.
 */
package com.app.clapingoteacher.ui.video

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.app.clapingoteacher.R
import app.teacher.core.ui.video.VideoEventListener
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.ArrayList

class VideoActivity : AppCompatActivity() {

    /**
     * lateinit: assigned in onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var player: SimpleExoPlayer
    lateinit var dataSourceFactory: DefaultDataSourceFactory

    /**
     * Stops playback before freeing the player's resources; after release the instance cannot be
     * used again, so this must be its last use.
     */
    fun releasePlayer() {
        player.playWhenReady = false
        player.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        player = SimpleExoPlayer.Builder(this).build()

        // Takes the app's versionName, such as 1.2, for the agent; if the package lookup fails,
        // the version becomes "?".
        var userAgent: String
        try {
            val packageName = this.packageName
            val info = this.packageManager.getPackageInfo(packageName, 0)
            userAgent = "mediaPlayerSample/" + info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            userAgent = "mediaPlayerSample/?"
        }

        // Appends the device's Android release, giving for example "mediaPlayerSample/1.2
        // (Linux;Android 11) ExoPlayerLib/2.11.4".
        userAgent += " (Linux;Android ${Build.VERSION.RELEASE})" + " ExoPlayerLib/2.11.4";

        dataSourceFactory = DefaultDataSourceFactory(this, userAgent)

        // This is the MediaSource representing the media to be played.
        val mediaSourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory, DefaultExtractorsFactory())
        val videoUri = Uri.parse(intent.getStringExtra("videoUrl"))
        val videoSource = mediaSourceFactory.createMediaSource(MediaItem.fromUri(videoUri))

        // Prepare the player with the source.
        player.setMediaSource(videoSource)
        player.prepare()
        // Starts playback as soon as preparation finishes, without waiting for a lifecycle
        // callback.
        player.playWhenReady = true

        // The listener receives the activity itself and is registered before the player is
        // attached to the view.
        val listener = VideoEventListener(this)
        player.addListener(listener)

        // Color 0 is fully transparent, so no opaque shutter covers the view before the first
        // frame.
        findViewById<PlayerView>(R.id.video_view_activity_video).setShutterBackgroundColor(0)
        findViewById<PlayerView>(R.id.video_view_activity_video).setPlayer(player)
        findViewById<PlayerView>(R.id.video_view_activity_video).requestFocus()
    }

    override fun onPause() {
        super.onPause()
        // The same threshold of 23 splits the work across the callbacks. At or below it, the
        // player is paused in onPause and plays again in onResume. Above it, it pauses in onStop
        // and plays again in onStart. It is released in onDestroy.
        if (Util.SDK_INT <= 23) player.playWhenReady = false
    }

    override fun onResume() {
        super.onResume()
        if (Util.SDK_INT <= 23) {
            player.playWhenReady = true
        }
    }

    override fun onStart() {
        super.onStart()
        if (Util.SDK_INT > 23) player.playWhenReady = true
    }

    override fun onStop() {
        super.onStop()
        if (Util.SDK_INT > 23) player.playWhenReady = false
    }

    /**
     * Runs after playback was already paused in onPause or onStop, so this step only frees the
     * player.
     */
    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }
}
