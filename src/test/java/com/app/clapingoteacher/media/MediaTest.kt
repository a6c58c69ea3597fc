/*
 * Drives the home screen under Robolectric against the test backend to check two features. A
 * library video row opens VideoActivity, whose player is bound to its view, reports a playback
 * error as a toast and follows the activity lifecycle up to release. The chat support entry opens
 * the chat library's conversations page for a configured user. Each test signs in before launching
 * home, so the screens read the signed-in teacher.
 */
package com.app.clapingoteacher.media

import android.content.Intent
import android.os.Looper
import com.app.clapingoteacher.AppTestBase
import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.video.VideoActivity
import com.freshchat.consumer.sdk.Freshchat
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class MediaTest : AppTestBase() {
    @Test
    fun libraryVideoPlaysInVideoActivity() {
        signIn()
        val home = launch(MainActivity::class.java)
        clickRow(home.findViewById(R.id.videoRecyclerView), 1, R.id.videoLayout)
        val intent = started(home, VideoActivity::class.java)
        // Row 1 of the video list must carry the backend's session-notes file as the videoUrl
        // extra.
        assertEquals(backend.base + "/files/videos/session-notes.mp4", intent.getStringExtra("videoUrl"))
        val controller = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
        val video = controller.get()
        assertEquals(intent.getStringExtra("videoUrl"), video.player.currentMediaItem!!.playbackProperties!!.uri.toString())
        assertTrue(video.player.playWhenReady)
        assertEquals(video.player, video.findViewById<PlayerView>(R.id.video_view_activity_video).player)
        // The served file is no video: the player's error reaches VideoEventListener, which shows it
        // (the player's clock is the shadowed one, so it is moved on while waiting).
        repeat(300) { if (ShadowToast.shownToastCount() == 0) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) } }
        assertEquals(video.player.playerError!!.message, toast())
        controller.pause()
        // Pausing alone keeps playWhenReady set; only stop clears it.
        assertTrue(video.player.playWhenReady)
        controller.stop()
        assertFalse(video.player.playWhenReady)
        // Back on the screen the same player plays again; it is released when the screen goes.
        controller.restart().resume()
        assertTrue(video.player.playWhenReady)
        // The playback thread is taken before destroy so its end can be checked afterwards; join
        // waits at most five seconds.
        val playback = video.player.playbackLooper.thread
        assertTrue(playback.isAlive)
        controller.pause().stop().destroy()
        playback.join(5000)
        assertFalse(playback.isAlive)
    }

    @Test
    fun chatSupportOpensTheConversations() {
        signIn()
        val home = launch(MainActivity::class.java)
        val chat = Freshchat.getInstance(context)
        // The chat library must be configured from the local test values and hold the signed-in
        // teacher's first name once home is launched.
        assertEquals(listOf("local-app-id", "local-app-key", "chat.localhost"), chat.config.run { listOf(appId, appKey, domain) })
        assertEquals("Asha Rao", chat.user.firstName)
        home.findViewById<android.view.View>(R.id.chatSupport).performClick()
        val conversation = shadowOf(home.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, conversation.action)
        assertEquals("https://chat.localhost/conversations", conversation.dataString)
        // With the stored preferences cleared, a fresh home launch leaves the chat user with no
        // first name.
        prefs.edit().clear().commit()
        launch(MainActivity::class.java)
        assertNull(chat.user.firstName)
    }
}
