package com.app.clapingoteacher.ui.video

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import c.b.a.j_2
import com.app.clapingoteacher.R
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import app.teacher.core.ui.video.VideoEventListener
import d.g.a.b.c0
import d.g.a.b.e1.f_2
import d.g.a.b.h1.p
import d.g.a.b.h1.s
import d.g.a.b.j1.c_2
import d.g.a.b.l1.o_2
import d.g.a.b.l1.q
import d.g.a.b.m0
import d.g.a.b.m1.b0
import d.g.a.b.m1.e_2
import d.g.a.b.r
import d.g.a.b.w
import d.g.a.b.w0
import d.g.a.b.y
import java.util.ArrayList

class VideoActivity : j_2() {

    lateinit var player: w0
    lateinit var dataSourceFactory: q

    fun releasePlayer() {
        player.b(false)
        player.o()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video)

        val bandwidthMeter = c_2(this)
        val renderersFactory = y(this)
        val customLoadControl = w()
        val looper: Looper = b0.a()
        val analyticsCollector = d.g.a.b.a1.a(e_2.a)
        val sharedBandwidthMeter = o_2.a(this)
        player = w0(
            this,
            renderersFactory,
            bandwidthMeter,
            customLoadControl,
            null,
            sharedBandwidthMeter,
            analyticsCollector,
            e_2.a,
            looper
        )

        var userAgent: String
        try {
            val packageName = this.packageName
            val info = this.packageManager.getPackageInfo(packageName, 0)
            // If the package lookup fails, the version part becomes "?".
            userAgent = "mediaPlayerSample/" + info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            userAgent = "mediaPlayerSample/?"
        }

        // For example, this gives "mediaPlayerSample/1.0 (Linux;Android 10) ExoPlayerLib/2.11.4".
        userAgent += " (Linux;Android ${Build.VERSION.RELEASE})" + " ExoPlayerLib/2.11.4";

        dataSourceFactory = q(this, userAgent)

        // This is the MediaSource representing the media to be played.
        val mediaSourceFactory = s.a(dataSourceFactory, f_2())
        // The URL comes from the "videoUrl" intent extra.
        val videoUri = Uri.parse(intent.getStringExtra("videoUrl"))
        val videoSource: p = s(
            videoUri,
            mediaSourceFactory.a,
            mediaSourceFactory.b,
            mediaSourceFactory.c,
            mediaSourceFactory.d_4,
            null,
            mediaSourceFactory.e,
            null
        )

        // Prepare the player with the source.
        player.c()
        val previousSource = player.B
        if (previousSource != null) {
            previousSource.a(player.l)
            val collector = player.l
            // The loop walks a copy, so it is unaffected if the calls below change the original
            // list.
            for (mediaPeriodInfo in ArrayList(collector.o.a)) {
                collector.b(mediaPeriodInfo.c, mediaPeriodInfo.a)
            }
        }
        // The new source is stored only after any previous source has been handled.
        player.B = videoSource
        videoSource.a(player.d_4, player.l)
        val playWhenReady = player.g()
        player.m.a()
        // The second argument follows the first: 1 when playWhenReady is true, and -1 otherwise.
        player.a(playWhenReady, if (playWhenReady) 1 else -1)

        // Resets the playback state and hands the source to the internal playback thread.
        val exoPlayer: c0 = player.c_4
        exoPlayer.u = exoPlayer.k()
        val windowIndex: Int
        if (exoPlayer.a()) {
            windowIndex = exoPlayer.v
        } else {
            val currentInfo = exoPlayer.t_2
            windowIndex = currentInfo.a.a(currentInfo.b.a)
        }
        exoPlayer.v = windowIndex
        exoPlayer.w = exoPlayer.A()
        val playbackInfo: m0 = exoPlayer.t_2
        val periodId: p.a = playbackInfo.b
        val positionUs = playbackInfo.m
        val contentPositionUs = exoPlayer.t_2.d_4
        val latestInfo = exoPlayer.t_2
        // The same periodId and positionUs fill both the current and the later period slots.
        val preparingInfo = m0(
            latestInfo.a,
            periodId,
            positionUs,
            contentPositionUs,
            2,
            null,
            false,
            latestInfo.h,
            latestInfo.i,
            periodId,
            positionUs,
            0L,
            positionUs
        )
        // These fields are set before the message is sent and before the state below is applied.
        exoPlayer.p = true
        exoPlayer.o++
        exoPlayer.f.r.a.obtainMessage(0, 0, 0, videoSource).sendToTarget()
        exoPlayer.a(preparingInfo, false, 4, 1, false)

        player.b(true)

        val listener = VideoEventListener(this)
        player.c()
        player.c_4.h.addIfAbsent(r.a(listener))

        // A colour value of 0 is fully transparent.
        findViewById<SimpleExoPlayerView>(R.id.video_view_activity_video).setShutterBackgroundColor(0)
        findViewById<SimpleExoPlayerView>(R.id.video_view_activity_video).setPlayer(player)
        findViewById<SimpleExoPlayerView>(R.id.video_view_activity_video).requestFocus()
    }

    override fun onPause() {
        super.onPause()
        // The same threshold of 23 splits the work across the callbacks. At or below it, the
        // player is released in onPause and handled again in onResume. Above it, the player is
        // released only in onStop.
        if (b0.a_4 <= 23) releasePlayer()
    }

    override fun onResume() {
        super.onResume()
        if (b0.a_4 <= 23) {
            player.b(true)
            player.o()
        }
    }

    override fun onStop() {
        super.onStop()
        if (b0.a_4 > 23) releasePlayer()
    }
}
