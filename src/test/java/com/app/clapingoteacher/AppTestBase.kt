package com.app.clapingoteacher

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import app.network.ApiClient
import app.network.TeacherApi
import com.google.gson.Gson
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stub.backend.TeacherBackend

/** Starts the backend stand-in for each test and joins the app to it as the app's start does. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    lateinit var backend: TeacherBackend
    val context: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = context.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)

    @Before fun startBackend() { mainThreadReplies(); backend = TeacherBackend.start() }
    @After fun stopBackend() { backend.stop() }

    /** Retrofit hands replies to the main thread only on Android's VM: let it see one, as on a device. */
    private fun mainThreadReplies() {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try { Class.forName("retrofit2.Platform") } finally { System.setProperty("java.vm.name", vm) }
    }

    /** Waits for every request in flight and runs what their replies posted to the main thread. */
    fun settle() {
        val dispatcher = ApiClient.httpClient.dispatcher()
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dispatcher.runningCallsCount() == 0 && dispatcher.queuedCallsCount() == 0) {
                Thread.sleep(30)
                shadowOf(Looper.getMainLooper()).idle()
                if (dispatcher.runningCallsCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle) return
            }
            Thread.sleep(10)
        }
    }

    /** Signs in through the app's own API and stores the teacher as the login callbacks do. */
    fun signIn(phone: String = "9876543210", password: String = "secret123") {
        val reply = ApiClient.buildRetrofit().create(TeacherApi::class.java)
            .signInTeacher(hashMapOf("phoneNumber" to phone, "password" to password, "notificationid" to "")).execute()
        prefs.edit().putString("clapingo_teacher", Gson().toJson(reply.body()!!.teacher))
            .putBoolean("bookingapp-is_use_logged_in", true).commit()
    }

    /** Ten copies of a backend session as prefix1..prefix10, dated 11 to 20 days after (sign 1) or before (-1) today. */
    fun copies(of: String, prefix: String, sign: Long) = (1..10).map { i ->
        Gson().fromJson(Gson().toJson(backend.session(of)), TeacherBackend.Session::class.java)
            .apply { id = "$prefix$i"; sessionDate = java.time.LocalDate.now().plusDays(sign * (10L + i)).toString() }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        val a = Robolectric.buildActivity(cls, intent ?: Intent(context, cls)).setup().get()
        settle()
        return a
    }

    fun <T : Activity> started(from: Activity, cls: Class<T>): Intent {
        val next = shadowOf(from).nextStartedActivity
        check(next != null && next.component?.className == cls.name) { "expected ${cls.simpleName}, got $next" }
        return next
    }

    fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    fun visible(a: Activity, id: Int) = a.findViewById<View>(id).visibility == View.VISIBLE
    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** Lays a list out so its rows exist as views. */
    fun rows(list: RecyclerView, height: Int = 1920): RecyclerView {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
        return list
    }

    /** Clicks the view with this id in the list's row at position (scrolled into view first). */
    fun clickRow(list: RecyclerView, position: Int, id: Int) {
        list.scrollToPosition(position)
        rows(list)
        settle() // a page the scroll asked for
        rows(list).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }
}
