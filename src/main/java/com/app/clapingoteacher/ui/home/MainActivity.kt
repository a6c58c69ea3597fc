/*
 * Runs the teacher home screen: a navigation drawer, three horizontal session lists for pending
 * requests, upcoming and past sessions, support chat and the Zoom join flow. A boolean in the
 * shared preferences file picks the logged-in or logged-out layout, and the teacher JSON stored
 * next to it is parsed again wherever a token, id or name is needed. loadPendingRequests is the
 * reload entry point: on success it rebuilds the pending list, empties and resets both paged
 * lists, fetches the first upcoming page and refetches blocked learners. The two scroll listeners
 * read the loading, ended, page and limit fields and call the companion loaders for later pages,
 * and most network callbacks receive this activity. Adapter clicks come back through the
 * SessionListener methods with a type code that says which list the position indexes.
 */
package com.app.clapingoteacher.ui.home

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.category.BlockedLearnerActivity
import com.app.clapingoteacher.ui.category.SessionActivity
import com.app.clapingoteacher.ui.feedback.SessionFeedback
import com.app.clapingoteacher.ui.learner.LearnerDetails
import com.app.clapingoteacher.ui.login.ChangePassword
import com.app.clapingoteacher.ui.login.LoginActivity
import com.app.clapingoteacher.ui.profile.ProfileActivity
import com.app.clapingoteacher.ui.recording.RecordingActivity
import com.app.clapingoteacher.ui.slot.EditSlotActivity
import com.app.clapingoteacher.ui.slot.SlotActivity
import com.app.clapingoteacher.ui.video.VideoActivity
import com.bumptech.glide.Glide
import com.freshchat.consumer.sdk.Freshchat
import com.freshchat.consumer.sdk.FreshchatConfig
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.TaskExecutors
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.google.gson.Gson

import app.teacher.core.callback.BlockLearnerCallback
import app.teacher.core.callback.SpeakerJoiningTimeCallback
import app.teacher.core.callback.UnblockLearnerCallback
import app.model.ApiResponse
import app.model.ErrorResponse
import app.model.Learner
import app.model.Session
import app.model.Teacher
import app.model.Video
import app.network.ApiClient
import app.network.TeacherApi
import app.teacher.home.network.BlockedLearnersCallback
import app.teacher.home.network.LoginStatusCallback
import app.teacher.home.network.PastSessionsCallback
import app.teacher.home.network.ProgressResponseCallback
import app.teacher.home.network.QuerySubmitCallback
import app.teacher.home.network.UpcomingSessionsCallback
import app.teacher.home.network.VideoAdapter
import app.session.list.SessionAdapter
import app.teacher.core.zoom.init.ZoomInitListener

import de.hdodenhof.circleimageview.CircleImageView

import io.sentry.Sentry
import io.sentry.protocol.User

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import us.zoom.sdk.CustomizedMiniMeetingViewSize
import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.MeetingService
import us.zoom.sdk.ZoomError
import us.zoom.sdk.ZoomSDK

/**
 * Implements the adapter, refresh, video and Zoom-initialization callbacks itself, so `this` is
 * passed as the listener to each adapter, the refresh layout and every clickable view registered
 * in onCreate.
 */
class MainActivity : AppCompatActivity(), View.OnClickListener,SessionAdapter.SessionListener,
    SwipeRefreshLayout.OnRefreshListener,VideoAdapter.OnVideoClickListener,
    ZoomInitListener {
    /**
     * While true, PastSessionsScrollListener asks for no further past page. A successful reload in
     * loadPendingRequests sets it back to false so paging can start again.
     */
    var pastSessionsEnded = false
    /**
     * loadUpcomingSessions sets this before sending its request. While it is true,
     * UpcomingSessionsScrollListener asks for no further upcoming page.
     */
    var upcomingLoading = false
    /**
     * While true, no further upcoming page is requested. Each successful reload in
     * loadPendingRequests clears it before the first page is fetched again.
     */
    var upcomingEnded = false
    /**
     * Both blocked-learner collections are created in onCreate before any adapter is built,
     * because every SessionAdapter receives blockedLearnerMap when it is constructed. A reload
     * empties both before BlockedLearnersCallback runs.
     */
    lateinit var blockedLearners: ArrayList<Learner>
    lateinit var blockedLearnerMap: HashMap<String, Int>
    lateinit var pastAdapter: SessionAdapter
    /**
     * pendingAdapter is initialized only when a reload returns at least one pending request.
     * Reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var pendingAdapter: SessionAdapter
    lateinit var upcomingAdapter: SessionAdapter
    /**
     * Assigned each time the query dialog opens. submitQuery reads the text from this field, so
     * that dialog must have been shown first.
     */
    lateinit var reviewEditText: EditText
    /**
     * A single non-cancelable dialog is shared by accepting, declining, marking attendance and
     * sending a query. Each flow sets its own message before showing it.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Counts back presses made while the drawer is closed. Once it is above zero, onBackPressed
     * finishes the activity instead of showing the exit hint.
     */
    var backPressCount = 0
    /**
     * Starts at 0 and is passed as the earnings extra whenever ProfileActivity is opened from the
     * account or profile rows.
     */
    var earnings = 0
    /**
     * Set true by loadPastSessions before its request. While it is true,
     * PastSessionsScrollListener asks for no further past page.
     */
    var pastLoading = false
    /**
     * Replaced by the response list on every successful reload, and a new pendingAdapter is built
     * around it. onLinkClick indexes it by position when the type is 3.
     */
    var pendingRequests = ArrayList<Session>()
    /**
     * Given to upcomingAdapter in onCreate. A reload empties it with clear() and notifies the
     * adapter before fetching page 1. onJoinOrRecordingClick and onLinkClick index it by adapter
     * position.
     */
    var upcomingSessions = ArrayList<Session>()
    /**
     * Given to pastAdapter in onCreate and emptied in place on every reload. onLinkClick indexes
     * it by position when the type is 2.
     */
    var pastSessions = ArrayList<Session>()
    var videos = ArrayList<Video>()
    /**
     * Filled asynchronously by the Firebase instance-id listener in onCreate. It keeps its initial
     * value if that task fails.
     */
    var fcmToken = ""
    /**
     * Page number sent by loadPastSessions. The scroll listener increments it before calling the
     * loader, and a reload sets it back to 1.
     */
    var pastPage = 1
    /**
     * Sent as the page size. It is also the minimum item count the list must hold before the
     * scroll listener asks for another page, so with 10 a list of 7 never pages.
     */
    var pastLimit = 10
    /**
     * Page number sent by loadUpcomingSessions. It is reset to 1 in loadPendingRequests before the
     * first page is requested.
     */
    var upcomingPage = 1
    var upcomingLimit = 10
    /**
     * The pattern matches the first ten characters of a session date. No zone is given, so the
     * formatter uses the device default zone, the same zone as the Calendar fields read in
     * onJoinOrRecordingClick.
     */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
    /**
     * Device-local date as yyyy-MM-dd, computed each time it is read. Upcoming
     * sessions can be joined only when their date prefix equals this string.
     */
    private val today get() = dateFormat.format(Date())
    /**
     * The device zone is read once when the activity is created. Its id is sent with the sync,
     * pending, upcoming and past requests so the server can shape times for this zone.
     */
    var timeZone = TimeZone.getDefault()

    /**
     * Wires the drawer, lists and clickable views, chooses the logged-in or logged-out layout from
     * the stored flag, and sets up Firebase, Freshchat and Sentry. For a logged-in teacher it then
     * starts the home reload through loadPendingRequests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Firebase is initialized here, before FirebaseInstanceId is used further down in this
        // method.
        FirebaseApp.initializeApp(this)
        blockedLearnerMap = HashMap()
        blockedLearners = ArrayList()
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toggle = ActionBarDrawerToggle(
            this,
            drawerLayout,
            toolbar,
            R.string.drawerOpen,
            R.string.drawerClose
        )
        drawerLayout.addDrawerListener(toggle)
        val drawerArrowDrawable = toggle.drawerArrowDrawable
        val arrowColor: Int = resources.getColor(R.color.smoke_gray)
        // The arrow is recolored only when its color differs, and invalidateSelf makes the
        // drawable redraw with the new color.
        if (arrowColor != drawerArrowDrawable.color) {
            drawerArrowDrawable.setColor(arrowColor)
            drawerArrowDrawable.invalidateSelf()
        }
        // syncState matches the toolbar icon to the drawer's current open or closed state.
        toggle.syncState()
        findViewById<TextView>(R.id.app_version).setText("App version 3.1.5")
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        // Each view below sends its clicks to onClick, which branches on the view id.
        findViewById<TextView>(R.id.login_signup_tv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.homeLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.usLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.psLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.blockedLearner).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.pendingRequestLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.accountLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.timeSlotLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.srQLin).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.logoutLin).setOnClickListener(this)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        findViewById<LinearLayout>(R.id.changePassLin).setOnClickListener(this)
        findViewById<ImageView>(R.id.profileImageIv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.profileLin1).setOnClickListener(this)
        findViewById<TextView>(R.id.editTv).setOnClickListener(this)
        findViewById<TextView>(R.id.view_all_1).setOnClickListener(this)
        findViewById<TextView>(R.id.view_all_2).setOnClickListener(this)
        findViewById<TextView>(R.id.view_all_3).setOnClickListener(this)

        // The flag defaults to false when the key is absent, so without a stored login the
        // logged-out header and a reduced drawer are shown.
        if (applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getBoolean("bookingapp-is_use_logged_in", false)
            }
        ) {
            findViewById<LinearLayout>(R.id.headerLayout).setVisibility(View.GONE)
            findViewById<CardView>(R.id.headerLayout1).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.logoutLin).setVisibility(View.VISIBLE)
            // Reached only when the flag is set. The stored teacher JSON supplies the header, with
            // fixed fallback texts when name or phone is null.
            val teacher = Gson().fromJson(
                getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                    it.edit()
                    it.getString("clapingo_teacher", null)
                }, Teacher::class.java
            )
            findViewById<TextView>(R.id.nameTv).setText(
                teacher.name ?: "Your Name"
            )
            findViewById<TextView>(R.id.phoneTv).setText(
                teacher.phoneNumber ?: "Your Phone No"
            )
            findViewById<LinearLayout>(R.id.timeSlotLin).setVisibility(View.VISIBLE)

            // `!==` compares identity with null, which here acts as a plain null check. With a
            // URL, Glide loads it into the round view with a placeholder; without one, the default
            // icon stays visible.
            if (teacher.imageUrl !== null) {
                findViewById<CircleImageView>(R.id.realPicIv).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.profileImageIv).setVisibility(View.GONE)
                Glide.with(this).load(teacher.imageUrl)
                    .placeholder(R.drawable.circle)
                    .into(findViewById<CircleImageView>(R.id.realPicIv))
            } else {
                findViewById<CircleImageView>(R.id.realPicIv).setVisibility(View.GONE)
                findViewById<ImageView>(R.id.profileImageIv).setVisibility(View.VISIBLE)
            }
            // workingHours sets this label. The same flag also decides in onClick whether the
            // time-slot row opens SlotActivity or EditSlotActivity.
            if (Gson().fromJson(
                    getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).workingHours
            ) {
                findViewById<TextView>(R.id.timeSlotTv).setText("Your Working Hours")
            } else {
                findViewById<TextView>(R.id.timeSlotTv).setText("Provide Your Time Slot")
            }
            findViewById<LinearLayout>(R.id.accountLin).setVisibility(View.VISIBLE)
        } else {
            findViewById<LinearLayout>(R.id.headerLayout).setVisibility(View.VISIBLE)
            findViewById<CardView>(R.id.headerLayout1).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.logoutLin).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.timeSlotLin).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.accountLin).setVisibility(View.GONE)
        }
        // The token arrives later on the main thread. Failure only logs a warning, and a
        // successful task with a null token stores the text null through toString().
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(
                TaskExecutors.MAIN_THREAD,
                OnCompleteListener<InstanceIdResult?> { task ->
                    if (!task.isSuccessful) {
                        Log.w(
                            "tag :", "getInstanceId failed",
                            task.getException()
                        )
                        return@OnCompleteListener
                    }
                    // Get new Instance ID token
                    val token: String? = task.getResult()?.token
                    Log.e("Token : ", token.toString())
                    fcmToken = token.toString()
                });
        // The app id, key and domain come from string resources. Gallery selection and
        // response-expectation display are turned on before init.
        val config = FreshchatConfig(
            getString(R.string.freshdesk_app_id),
            getString(R.string.freshdesk_app_key)
        )
        config.setDomain(getString(R.string.freshdesk_domain))
        config.setGallerySelectionEnabled(true)
        config.setResponseExpectationEnabled(true)
        Freshchat.getInstance(applicationContext).init(config)
        // A logged-in teacher's name becomes the chat user's first name. Otherwise the chat user
        // is reset, so a previous identity is not kept.
        if (applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getBoolean("bookingapp-is_use_logged_in", false)
            }
        ) {
            val user = Freshchat.getInstance(applicationContext).user
            user.setFirstName(
                Gson().fromJson(
                    getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).name
            )
            Freshchat.getInstance(applicationContext).setUser(user)
        } else {
            Freshchat.resetUser(applicationContext)
        }
        findViewById<FloatingActionButton>(R.id.chatSupport).setOnClickListener {
            Freshchat.showConversations(applicationContext)
        }
        // The past list starts hidden, while the upcoming list stays visible with its horizontal
        // layout.
        findViewById<RecyclerView>(R.id.pastSessionsRecyclerView).setHasFixedSize(false)
        val pastLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.pastSessionsRecyclerView).setVisibility(View.GONE)
        findViewById<RecyclerView>(R.id.pastSessionsRecyclerView).layoutManager =
            pastLayoutManager
        // The last argument is the list type code: 1 for upcoming, 2 for past and 3 for pending.
        // The click callbacks receive the same code back and use it to choose which list to index.
        pastAdapter = SessionAdapter(this, pastSessions, blockedLearnerMap, 2)
        findViewById<RecyclerView>(R.id.pastSessionsRecyclerView).adapter = pastAdapter
        pastAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.upcomingSessionsRecyclerView).setHasFixedSize(false)
        val upcomingLayoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.upcomingSessionsRecyclerView).layoutManager =
            upcomingLayoutManager
        upcomingAdapter = SessionAdapter(this, upcomingSessions, blockedLearnerMap, 1)
        findViewById<RecyclerView>(R.id.upcomingSessionsRecyclerView).adapter = upcomingAdapter
        upcomingAdapter.setListener(this)
        // Each listener gets the same layout manager as its list, because it reads item counts and
        // visible positions from it to decide when to page.
        findViewById<RecyclerView>(R.id.pastSessionsRecyclerView).addOnScrollListener(
            PastSessionsScrollListener(
                pastLayoutManager,
                this
            )
        )
        findViewById<RecyclerView>(R.id.upcomingSessionsRecyclerView).addOnScrollListener(
            UpcomingSessionsScrollListener(
                upcomingLayoutManager,
                this
            )
        )
        // Parsed before the login check. Gson returns null for a missing string, and teacher is
        // dereferenced only inside the logged-in branch.
        val teacher = Gson().fromJson(
            applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getString("clapingo_teacher", null)
            }, Teacher::class.java
        )
        if (applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getBoolean("bookingapp-is_use_logged_in", false)
            }
        ) {
            // Sentry events are tagged with the teacher id and name. The logged-out branch sets
            // the user to null, so no earlier teacher stays attached.
            val user = User()
            user.id = teacher.id
            user.username = teacher.name
            Sentry.setUser(user)
            loadPendingRequests()
            // The time-zone sync request is sent only for a teacher who has working hours and is
            // not yet marked as time-synced. LoginStatusCallback handles the result.
            if (teacher.workingHours && !teacher.timeSynced) {
                val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
                val headers = HashMap<String, String>()
                headers["x-access-token"] = Gson().fromJson(
                    getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).token
                val map = HashMap<String, String>()
                map["teacherId"] = Gson().fromJson(
                    getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).id
                map["timeZone"] = timeZone.id
                val call = teacherApi.isTeacherSync(headers, map)
                call.enqueue(LoginStatusCallback(this))
            }
            findViewById<TextView>(R.id.profileUpdateLayout).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.btnLogin).setVisibility(View.GONE)
        } else {
            Sentry.setUser(null)
            // Logged out, no reload runs, so the progress bar is hidden right away and the empty
            // refresh layout is shown.
            showSessionList()
            findViewById<TextView>(R.id.btnLogin).setVisibility(View.VISIBLE)
        }
        findViewById<TextView>(R.id.profileUpdateLayout).setOnClickListener {
            startActivity(Intent(applicationContext, ProfileActivity::class.java))
        }
        findViewById<TextView>(R.id.btnLogin).setOnClickListener {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
        }
    }

    /**
     * Fetches pending requests as a map of teacherID and timezone. A successful response also
     * drives the rest of the home reload: pending UI, reset paged lists, upcoming page 1 and
     * blocked learners. onCreate, onRefresh and accept or decline results all call it.
     */
    fun loadPendingRequests() {
        val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
        val headers = HashMap<String, String>()
        headers["x-access-token"] = Gson().fromJson(
            getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getString("clapingo_teacher", null)
            }, Teacher::class.java
        ).token
        val map = HashMap<String, String>()
        map["teacherID"] = Gson().fromJson(
            getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getString("clapingo_teacher", null)
            }, Teacher::class.java
        ).id
        map["timezone"] = timeZone.id
        val call = teacherApi.getPendingRequests(headers, map)
        call.enqueue(object : Callback<ApiResponse?> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ApiResponse?>, response: Response<ApiResponse?>) {
                if (response.isSuccessful) {
                    // The list is replaced, not merged, so earlier pending items vanish once they
                    // are accepted or declined.
                    pendingRequests = response.body()!!.sessions
                    if (pendingRequests.size > 0) {
                        findViewById<LinearLayout>(R.id.pendingRequestLin).setVisibility(View.VISIBLE)
                        findViewById<RecyclerView>(R.id.pendingRecyclerView).setHasFixedSize(false)
                        findViewById<RecyclerView>(R.id.pendingRecyclerView).layoutManager =
                            LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
                        // A new adapter is built around the new list on each non-empty result,
                        // with the type code 3 that onLinkClick uses to index pendingRequests.
                        pendingAdapter = SessionAdapter(
                            this@MainActivity,
                            pendingRequests,
                            blockedLearnerMap,
                            3
                        )
                        findViewById<RecyclerView>(R.id.pendingRecyclerView).adapter = pendingAdapter
                        pendingAdapter.setListener(this@MainActivity)
                        // The view-all link and list are shown only with pending items. Otherwise
                        // the empty-state layout takes their place.
                        findViewById<TextView>(R.id.view_all_1).setVisibility(View.VISIBLE)
                        findViewById<LinearLayout>(R.id.noPendingRequestsLayout).setVisibility(View.GONE)
                        findViewById<RecyclerView>(R.id.pendingRecyclerView).setVisibility(View.VISIBLE)
                    } else {
                        findViewById<LinearLayout>(R.id.pendingRequestLin).setVisibility(View.GONE)
                        findViewById<LinearLayout>(R.id.noPendingRequestsLayout).setVisibility(View.VISIBLE)
                        findViewById<RecyclerView>(R.id.pendingRecyclerView).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.view_all_1).setVisibility(View.GONE)
                    }
                    // A reload starts both lists again from their first page, with paging open.
                    upcomingSessions.clear()
                    pastSessions.clear()
                    upcomingAdapter.notifyDataSetChanged()
                    pastAdapter.notifyDataSetChanged()
                    upcomingPage = 1
                    pastPage = 1
                    upcomingEnded = false
                    pastSessionsEnded = false
                    // upcomingPage is set to 1 just above, and that order matters because the
                    // loader reads it when building the request.
                    loadUpcomingSessions(this@MainActivity)
                    // The blocked collections are emptied before the refetch, so adapters do not
                    // mark learners from an earlier response while BlockedLearnersCallback is
                    // pending.
                    blockedLearners.clear()
                    blockedLearnerMap.clear()
                    val api = ApiClient.buildRetrofit().create(
                        TeacherApi::class.java
                    )
                    val teacher: Teacher = Gson().fromJson(
                        getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE).let {
                            it.edit()
                            it.getString("clapingo_teacher", null)
                        }, Teacher::class.java
                    )
                    // This endpoint takes the token as a direct argument instead of a header map.
                    api.getBlockedLearners(teacher.token)
                        .enqueue(BlockedLearnersCallback(this@MainActivity))
                } else {
                    // The error body is parsed as ErrorResponse JSON, else the HTTP status text is shown.
                    val error: ErrorResponse = ErrorResponse.from(response)
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    Log.e("Pending Request :", error.message)
                }
            }

            // On a network failure the lists and paging state are left as they were, and only a
            // toast and a log entry appear.
            override fun onFailure(call: Call<ApiResponse?>, t: Throwable) {
                Toast.makeText(applicationContext, t.message.toString(), Toast.LENGTH_LONG).show()
                Log.e("LoginFrag", "Failed : " + t.message)
            }
        })
    }

    /**
     * Swaps the full-screen progress bar for the refreshable content.
     */
    fun showSessionList() {
        findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.GONE)
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setVisibility(View.VISIBLE)
    }

    /**
     * Sends status, sessionID and teacherID to the accept-or-decline endpoint. The caller has
     * already shown progressDialog, which onResponse dismisses.
     */
    fun updateSessionStatus(status: String, sessionId: String) {
        val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
        val headers = HashMap<String, String>()
        headers["x-access-token"] = Gson().fromJson(
            getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getString("clapingo_teacher", null)
            }, Teacher::class.java
        ).token
        val map = HashMap<String, String>()
        map["status"] = status
        map["sessionID"] = sessionId
        map["teacherID"] = Gson().fromJson(
            getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getString("clapingo_teacher", null)
            }, Teacher::class.java
        ).id
        teacherApi.acceptOrRejectSession(headers, map)
            .enqueue(object : Callback<ResponseBody?> {
                override fun onResponse(
                    call: Call<ResponseBody?>,
                    response: Response<ResponseBody?>
                ) {
                    // Dismissed on every HTTP response, successful or not, before the body is
                    // read.
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        val jsonObject =
                            JSONObject(response.body()!!.string())
                        // The reply's message field must be exactly Accept or Decline. Either one
                        // hides the content, shows the progress bar and reloads home; any other
                        // message only closes the dialog.
                        if (jsonObject.getString("message") == "Accept") {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setVisibility(View.GONE)
                            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
                            loadPendingRequests()
                            Toast.makeText(
                                applicationContext,
                                "Session Accepted",
                                Toast.LENGTH_LONG
                            ).show()
                        } else if (jsonObject.getString("message") == "Decline") {
                            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setVisibility(View.GONE)
                            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
                            loadPendingRequests()
                            Toast.makeText(
                                applicationContext,
                                "Session Declined",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        // Errors are read as ErrorResponse, and its message is shown in a toast.
                        val error: ErrorResponse = ErrorResponse.from(response)
                        Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                    }
                }

                override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                    Toast.makeText(
                        applicationContext,
                        t.message.toString(),
                        Toast.LENGTH_LONG
                    ).show()
                    Log.e("LoginFrag", "Failed : " + t.message)
                }
            })
    }

    /**
     * When blocked is true the session's learner is unblocked, and when it is false the learner is
     * blocked. Both calls send only learnerId together with the teacher token.
     */
    override fun onBlockChanged(session: Session, blocked: Boolean) {
        if (blocked) {
            val id = session.learner.id
            val teacherApi =
                ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val map = HashMap<String, String>()
            map["learnerId"] = id
            // Whether unblocking or blocking, the token is read from the stored teacher JSON
            // inside the let block and sent as a direct argument, and the matching callback
            // receives this activity.
            teacherApi.unBlockLearner(
                getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE).let {
                    it.edit()
                    Gson().fromJson(
                        it.getString("clapingo_teacher", null), Teacher::class.java
                    ).token
                }, map
            )
                .enqueue(UnblockLearnerCallback(this@MainActivity))
        } else {
            val id = session.learner.id
            val teacherApi =
                ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val map = HashMap<String, String>()
            map["learnerId"] = id
            teacherApi.blockLearner(
                getSharedPreferences("deathnote-bookingapp-userapp", MODE_PRIVATE).let {
                    it.edit()
                    Gson().fromJson(
                        it.getString("clapingo_teacher", null),
                        Teacher::class.java
                    ).token
                }, map
            ).enqueue(BlockLearnerCallback(this@MainActivity))
        }
    }

    /**
     * A session already marked attended only gets a toast. Otherwise a confirmation dialog posts
     * the session id to the attendance endpoint, and ProgressResponseCallback handles the reply.
     */
    override fun onSessionClick(position: Int, session: Session, type: Int) {
        if (session.sessionAttended) {
            Toast.makeText(applicationContext, "Already mark as Joined", Toast.LENGTH_LONG).show()
        } else {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_alert)
            val markBtn = dialog.findViewById<Button>(R.id.yesBtn)
            val cancelBtn = dialog.findViewById<Button>(R.id.noBtn)
            // The confirm dialog is closed before the progress dialog opens, so the two are never
            // shown at once.
            markBtn.setOnClickListener {
                dialog.dismiss()
                progressDialog.setMessage("Marking...")
                progressDialog.show()
                val teacherApi =
                    ApiClient.buildRetrofit().create(TeacherApi::class.java)
                val headers = HashMap<String, String>()
                headers["x-access-token"] = Gson().fromJson(
                    getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).token
                val params = HashMap<String, String>()
                params["sessionId"] = session.id
                teacherApi.isSessionAttended(headers, params)
                    .enqueue(ProgressResponseCallback(this))
            }
            cancelBtn.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Type 1 is an upcoming session and goes through the date and time gate before joining Zoom.
     * Type 2 is a past session and opens the recording or the feedback screen. Any other type does
     * nothing.
     */
    override fun onJoinOrRecordingClick(position: Int, session: Session, type: Int) {
        if (type == 1) {
            // Hour and minute are read in the device zone, which is the same zone that today and
            // the converted session times use.
            val calendar = Calendar.getInstance()
            val min = calendar[Calendar.MINUTE]
            val hour = calendar[Calendar.HOUR_OF_DAY]
            // Only the yyyy-MM-dd prefix is compared, and a sessionDate shorter than ten
            // characters throws StringIndexOutOfBoundsException.
            val sessionDate = session.sessionDate.substring(0, 10)
            if (sessionDate != today) {
                Toast.makeText(
                    applicationContext,
                    "Please join your session on the scheduled date and time.",
                    Toast.LENGTH_SHORT
                ).show()
            } else {
                val startMinute: Array<String>
                val endsMinute: Array<String>
                // Converted sessions hold UTC "HH:mm" times that are shown in device time, with the
                // offset of the session's date. For example, "04:30" becomes "10:00" in a UTC+5:30
                // zone. Other sessions already hold "HH:mm" strings, which are used as they are.
                if (session.isUtcTime) {
                    // parseDate reads the text as UTC by default, and formatDate writes it back in
                    // the device zone. Using the session date keeps the daylight-saving offset of
                    // that day.
                    val date: Date = parseDate(this,"$sessionDate ${session.startTime}", "yyyy-MM-dd HH:mm")
                    val formattedStartTime: String = formatDate(this,date, "HH:mm")
                    startMinute = formattedStartTime.split(":").toTypedArray()
                    val d: Date = parseDate(this,"$sessionDate ${session.endTime}", "yyyy-MM-dd HH:mm")
                    val formatted: String = formatDate(this,d, "HH:mm")
                    endsMinute = formatted.split(":").toTypedArray()
                } else {
                    // Here the stored times must already be HH:mm, since each part goes through
                    // toInt and a non-numeric part throws NumberFormatException.
                    startMinute = session.startTime.split(":").toTypedArray()
                    endsMinute = session.endTime.split(":").toTypedArray()
                }
                // Joining is allowed only between the start and end times
                if (hour * 60 + min in startMinute[0]
                        .toInt() * 60 + startMinute[1]
                        .toInt()..endsMinute[0].toInt() * 60 + endsMinute[1].toInt()
                ) {
                    // Reached when the current minute count lies in the inclusive range. For
                    // example, a 10:00 start and 10:30 end give 600..630, so 10:15 (615) joins,
                    // 10:31 (631) gets the over toast and 09:50 (590) the early toast. The meeting
                    // fields are read from upcomingSessions at this position.
                    val sessionId = upcomingSessions[position].id
                    // Neither part is zero-padded, so at 09:05 the joining time sent is 9:5.
                    val currentTime = "$hour:$min"
                    val teacherApi =
                        ApiClient.buildRetrofit().create(TeacherApi::class.java)
                    val headers = HashMap<String, String>()
                    headers["x-access-token"] = Gson().fromJson(
                        getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                            it.edit()
                            it.getString("clapingo_teacher", null)
                        }, Teacher::class.java
                    ).token
                    val params = HashMap<String, String>()
                    params["sessionID"] = sessionId
                    params["joiningTime"] = currentTime
                    // The joining time is sent before the join and its reply is not waited for, so
                    // the meeting starts even if this request fails.
                    teacherApi.updateSpeakerJoiningTime(headers, params)
                        .enqueue(SpeakerJoiningTimeCallback())
                    val meetingNumber: String = upcomingSessions[position].meetingNo
                    val meetingPassword: String = upcomingSessions[position].meetingPassword
                    val speakerName =
                        upcomingSessions[position].teacher.name ?: "Unknown"

                    val meetingService: MeetingService =
                        ZoomSDK.getInstance().meetingService

                    // Default join options are used unchanged. The display name falls back to
                    // Unknown when the session's teacher has no name.
                    val optionsWithoutVideo = JoinMeetingOptions()


                    val joinParams = JoinMeetingParams()

                    joinParams.displayName = speakerName
                    joinParams.meetingNo = meetingNumber
                    joinParams.password = meetingPassword

                    meetingService.joinMeetingWithParams(this, joinParams, optionsWithoutVideo)
                } else if (hour * 60 + min > endsMinute[0].toInt() * 60 + endsMinute[1].toInt()) Toast.makeText(
                    applicationContext,
                    "Meeting is over",
                    Toast.LENGTH_SHORT
                ).show() else {
                    Toast.makeText(
                        applicationContext,
                        "Please Join at the meeting Time",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        } else if (type == 2) {
            // A session with a recording opens RecordingActivity keyed by meeting number.
            // Otherwise SessionFeedback opens for the session id.
            if (session.recording != null) {
                val intent = Intent(
                    applicationContext,
                    RecordingActivity::class.java
                )
                intent.putExtra("meetingId", session.meetingNo)
                startActivity(intent)
            } else {
                val intent = Intent(
                    applicationContext,
                    SessionFeedback::class.java
                )
                intent.putExtra("sessionId", session.id)
                startActivity(intent)
            }
        }
    }

    /**
     * Accept and decline share updateSessionStatus and differ only in the status string and the
     * dialog text.
     */
    override fun onAcceptClick(position: Int, session: Session, type: Int) {
        progressDialog.setMessage("Accepting..")
        progressDialog.show()
        updateSessionStatus("accept", session.id)
    }

    /**
     * Opens the session link with any app that handles ACTION_VIEW. If no app handles it,
     * startActivity throws ActivityNotFoundException.
     */
    override fun onMeetingLinkClick(position: Int, session: Session, type: Int) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(session.link)
            )
        )
    }

    override fun onDeclineClick(position: Int, session: Session, type: Int) {
        progressDialog.setMessage("Declining..")
        progressDialog.show()
        updateSessionStatus("decline", session.id)
    }

    /**
     * The type code picks which list the position indexes: 3 pending, 1 upcoming, 2 past. The
     * learner and session count come from that list, and the session type comes from the argument.
     */
    override fun onLinkClick(position: Int, session: Session, type: Int) {
        if (type == 3) {
            val intent = Intent(applicationContext, LearnerDetails::class.java)
            intent.putExtra("learner", pendingRequests[position].learner)
            intent.putExtra("sessionCount", pendingRequests[position].sessionCount)
            intent.putExtra("type", session.type)
            startActivity(intent)
        } else if (type == 1) {
            val intent = Intent(applicationContext, LearnerDetails::class.java)
            intent.putExtra("learner", upcomingSessions[position].learner)
            intent.putExtra("sessionCount", upcomingSessions[position].sessionCount)
            intent.putExtra("type", session.type)
            startActivity(intent)
        } else if (type == 2) {
            val intent = Intent(applicationContext, LearnerDetails::class.java)
            intent.putExtra("learner", pastSessions[position].learner)
            intent.putExtra("sessionCount", pastSessions[position].sessionCount)
            intent.putExtra("type", session.type)
            startActivity(intent)
        }
    }

    /**
     * An open drawer absorbs the press. Otherwise the first press shows a hint, and any later
     * press finishes the activity because nothing here sets the count back to zero.
     */
    @SuppressLint("RtlHardcoded", "WrongConstant")
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(Gravity.LEFT)) {
            findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.LEFT)
        } else if (backPressCount == 0) {
            Toast.makeText(applicationContext, "Press back button again to exit", Toast.LENGTH_SHORT)
                .show()
            backPressCount++
        } else {
            finish()
        }
    }

    /**
     * i is a val that each branch assigns at most once before starting its activity.
     */
    @SuppressLint("RtlHardcoded")
    override fun onClick(view: View) {
        val i: Intent
        when (view.id) {
            // The view-all links pass the same type codes as the adapters. view_all_1, shown only
            // when pending requests exist, passes 3.
            R.id.view_all_2 -> {
                val intent =
                    Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 1)
                startActivity(intent)
            }
            R.id.view_all_1 -> {
                val intent =
                    Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 3)
                startActivity(intent)
            }
            R.id.view_all_3 -> {
                val intent =
                    Intent(applicationContext, SessionActivity::class.java)
                intent.putExtra("id", 2)
                startActivity(intent)
            }
            R.id.editTv -> Toast.makeText(applicationContext, "Edit ..", Toast.LENGTH_SHORT).show()
            R.id.login_signup_tv -> startActivity(
                Intent(
                    applicationContext,
                    LoginActivity::class.java
                )
            )
            R.id.homeLin -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.LEFT)
            }
            // The blocked-learner, past and upcoming rows check the logged-in flag first and open
            // LoginActivity when it is not set.
            R.id.blockedLearner -> {
                val sharedPreferences =
                    applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        MODE_PRIVATE
                    )
                sharedPreferences.edit()
                if (sharedPreferences.getBoolean(
                        "bookingapp-is_use_logged_in",
                        false
                    )
                ) {
                    i = Intent(
                        applicationContext,
                        BlockedLearnerActivity::class.java
                    )
                    i.putExtra("id", 2)
                    startActivity(i)
                } else {
                    startActivity(
                        Intent(
                            applicationContext,
                            LoginActivity::class.java
                        )
                    )
                }
            }
            // The profile screen gets the earnings field and the current text of the upcoming and
            // classes-taken counters as extras.
            R.id.accountLin -> {
                i = Intent(applicationContext, ProfileActivity::class.java)
                i.putExtra("earnings", earnings)
                i.putExtra("upcomingClasses", findViewById<TextView>(R.id.upcomingTv).text)
                i.putExtra("classesTaken", findViewById<TextView>(R.id.classesTakenTv).text)
                startActivity(i)
            }
            R.id.psLin -> {
                val sharedPreferences =
                    applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        MODE_PRIVATE
                    )
                sharedPreferences.edit()
                if (sharedPreferences.getBoolean(
                        "bookingapp-is_use_logged_in",
                        false
                    )
                ) {
                    i = Intent(applicationContext, SessionActivity::class.java)
                    i.putExtra("id", 2)
                    startActivity(i)
                } else {
                    startActivity(
                        Intent(
                            applicationContext,
                            LoginActivity::class.java
                        )
                    )
                }
            }
            R.id.usLin -> {
                val sharedPreferences =
                    applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        MODE_PRIVATE
                    )
                sharedPreferences.edit()
                if (sharedPreferences.getBoolean(
                        "bookingapp-is_use_logged_in",
                        false
                    )
                ) {
                    i = Intent(applicationContext, SessionActivity::class.java)
                    i.putExtra("id", 1)
                    startActivity(i)
                } else {
                    startActivity(
                        Intent(
                            applicationContext,
                            LoginActivity::class.java
                        )
                    )
                }
            }
            // The query dialog cannot be cancelled, so only its two buttons close it.
            // reviewEditText is assigned here for submitQuery to read.
            R.id.srQLin -> {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(Gravity.LEFT)
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setCancelable(false)
                dialog.setContentView(R.layout.dialog_query)
                reviewEditText = dialog.findViewById(R.id.input_review)
                val markBtn = dialog.findViewById<Button>(R.id.blockBtn)
                val cancelBtn = dialog.findViewById<Button>(R.id.cancelBtn)
                markBtn.setOnClickListener { submitQuery(this, dialog, it) }
                cancelBtn.setOnClickListener { dismissDialogFromCancel(dialog, it) }
                dialog.show()
            }
            // Teachers with working hours see their slots, and others go to EditSlotActivity with
            // id 1 to provide them.
            R.id.timeSlotLin -> {
                if (Gson().fromJson(
                        getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                            it.edit()
                            it.getString("clapingo_teacher", null)
                        }, Teacher::class.java
                    ).workingHours
                ) {
                    i = Intent(applicationContext, SlotActivity::class.java)
                    startActivity(i)
                } else {
                    i = Intent(applicationContext, EditSlotActivity::class.java)
                    i.putExtra("id", 1)
                    startActivity(i)
                }
            }
            R.id.logoutLin -> {
                val preferencesClose =
                    applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        MODE_PRIVATE
                    )
                // commit writes synchronously, so the preferences, including the login flag and
                // teacher JSON, are empty before LoginActivity starts.
                preferencesClose.edit().clear().commit()
                finish()
                startActivity(Intent(applicationContext, LoginActivity::class.java))

            }
            R.id.changePassLin -> {
                val intent = Intent(
                    applicationContext,
                    ChangePassword::class.java
                )
                intent.putExtra("id", 1)
                startActivity(intent)
            }
            R.id.profileLin1 -> {
                i = Intent(applicationContext, ProfileActivity::class.java)
                i.putExtra("earnings", earnings)
                i.putExtra("upcomingClasses", findViewById<TextView>(R.id.upcomingTv).text)
                i.putExtra("classesTaken", findViewById<TextView>(R.id.classesTakenTv).text)
                startActivity(i)
            }
            // Unlike the account and profile rows, this opens ProfileActivity with no extras.
            R.id.profileImageIv -> startActivity(Intent(applicationContext, ProfileActivity::class.java))
            else -> {
            }
        }
    }

    /**
     * Blank or whitespace-only text keeps the dialog open and shows a toast. The check trims the
     * text, but the untrimmed text is what gets sent as userquery. An exception while building the
     * request dismisses the progress dialog and shows its message.
     */
    private fun submitQuery(activity: MainActivity, dialog: Dialog, view: View) {
        val review = activity.reviewEditText.getText().toString()
        if (!review.trim().isBlank()) {
            dialog.dismiss()
            activity.progressDialog.setMessage("Sending..")
            activity.progressDialog.show()
            val teacherApi: TeacherApi = ApiClient.buildRetrofit().create(
                TeacherApi::class.java
            )
            try {
                val headerMap = HashMap<String, String>()
                // The token and the teacher id are both read inside the try, so a parse failure
                // here falls into the catch below.
                headerMap["x-access-token"] = Gson().fromJson(
                    activity.applicationContext.getSharedPreferences(
                        "deathnote-bookingapp-userapp",
                        MODE_PRIVATE
                    ).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    },
                    Teacher::class.java
                )
                    .token
                val parms = HashMap<String, String>()
                parms["userID"] =
                    Gson().fromJson(
                        activity.applicationContext.getSharedPreferences(
                            "deathnote-bookingapp-userapp",
                            MODE_PRIVATE
                        ).let {
                            it.edit()
                            it.getString("clapingo_teacher", null)
                        },
                        Teacher::class.java
                    )
                        .id
                parms["userquery"] = activity.reviewEditText.getText().toString()
                // QuerySubmitCallback receives the activity and handles the reply.
                teacherApi.insertQuery(headerMap, parms)
                    .enqueue(QuerySubmitCallback(activity))
            } catch (e: Exception) {
                Log.e("LoginFrag", "Exception : " + e.message)
                activity.progressDialog.dismiss()
                Toast.makeText(activity.applicationContext, e.message.toString(), Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(
                activity.applicationContext,
                "Please fill it out to rate ",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Used by the query dialog's cancel button. The view argument is unused.
     */
    private fun dismissDialogFromCancel(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    /**
     * Only a success code applies the minimize, mini-view size, 720p-off and elapsed-time
     * settings. Any other code shows both codes in a toast and changes no settings.
     */
    override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
        Log.i(
            "MainActivity", "onZoomSDKInitializeResult, errorCode=" + errorCode
                    + ", internalErrorCode=" + internalErrorCode
        )
        if (errorCode != ZoomError.ZOOM_ERROR_SUCCESS) {
            Toast.makeText(
                this, "Failed to initialize Zoom SDK. Error: " + errorCode
                        + ", internalErrorCode=" + internalErrorCode, Toast.LENGTH_LONG
            )
                .show()
        } else {
            ZoomSDK.getInstance().zoomUIService.enableMinimizeMeeting(true)
            ZoomSDK.getInstance().zoomUIService
                .setMiniMeetingViewSize(CustomizedMiniMeetingViewSize(0, 0, 360, 540))
            ZoomSDK.getInstance().meetingSettingsHelper.enable720p(false)
            ZoomSDK.getInstance().meetingSettingsHelper.enableShowMyMeetingElapseTime(true)
        }
    }

    /**
     * The swipe spinner is stopped at once. When logged in, the full-screen progress bar stands in
     * while loadPendingRequests reloads everything; when logged out, nothing is fetched.
     */
    override fun onRefresh() {
        if (applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                it.edit()
                it.getBoolean("bookingapp-is_use_logged_in", false)
            }
        ) {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setVisibility(View.GONE)
            findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
            loadPendingRequests()
        } else {
            findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        }
    }

    override fun onZoomAuthIdentityExpired() {
        TODO("Not yet implemented")
    }

    /**
     * Only the video URL is passed on, and videoCount and position are unused.
     */
    override fun onVideoClick(videoCount: Int, position: Int, video: Video) {
        val intent = Intent(applicationContext, VideoActivity::class.java)
        intent.putExtra("videoUrl", video.url)
        startActivity(intent)
    }

    /**
     * These functions take the activity as an argument, so the scroll listeners can call the
     * loaders through the class name.
     */
    companion object {
        /**
         * Defaults to UTC, so text such as 04:30 means 04:30 UTC. Unparseable text throws
         * ParseException.
         */
        private fun parseDate(
            activity: MainActivity,
            dateString: String,
            timeFormat: String = "HH:mm",
            timeZone: TimeZone = TimeZone.getTimeZone("UTC")
        ): Date {
            val simpleDateFormat = SimpleDateFormat(timeFormat, Locale.getDefault())
            simpleDateFormat.setTimeZone(timeZone)
            return simpleDateFormat.parse(dateString)!!
        }

        /**
         * Defaults to the device zone. With parseDate, a UTC 04:30 becomes 10:00 in a UTC+5:30
         * zone.
         */
        private fun formatDate(
            activity: MainActivity,
            date: Date,
            format: String,
            timeZone: TimeZone = TimeZone.getDefault()
        ): String {
            return with(SimpleDateFormat(format, Locale.getDefault())) {
                setTimeZone(timeZone)
                this.format(date)
            }

        }

        /**
         * Sets pastLoading before the request so the scroll listener asks for no further page. It
         * is not reset in this method. Each page is added to pastSessions, which is cleared only
         * where home reloads. The body is JSON such as
         * {"teacherID":"…","page":1,"limit":10,"timezone":"Europe/London"}.
         */
        fun loadPastSessions(activity: MainActivity) {
            activity.pastLoading = true
            val teacherApi: TeacherApi = ApiClient.buildRetrofit().create(
                TeacherApi::class.java
            )
            val headers = HashMap<String, String>()
            headers["x-access-token"] = Gson().fromJson(
                activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                    it.edit()
                    it.getString("clapingo_teacher", null)
                }, Teacher::class.java
            ).token
            // Unlike the pending request's form map, pages are sent as a JSON body built from the
            // current page, limit and zone id.
            val params = JSONObject()
            params.putOpt(
                "teacherID",
                Gson().fromJson(
                    activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).id
            )
            // The page is read at call time. The scroll listener increments it first, and a reload
            // sets it to 1.
            params.putOpt("page", activity.pastPage)
            params.putOpt("limit", activity.pastLimit)
            params.putOpt("timezone", activity.timeZone.id)
            val body: RequestBody =
                RequestBody.create(MediaType.parse("application/json"), params.toString())
            teacherApi.getPastSessions(headers, body).enqueue(PastSessionsCallback(activity))
        }

        /**
         * Sends the same request shape as loadPastSessions to the upcoming endpoint.
         */
        fun loadUpcomingSessions(activity: MainActivity) {
            // The flag is raised before the request, which keeps the upcoming scroll listener from
            // sending a second page request while this one is pending.
            activity.upcomingLoading = true
            val teacherApi: TeacherApi = ApiClient.buildRetrofit().create(
                TeacherApi::class.java
            )
            val headers = HashMap<String, String>()
            headers["x-access-token"] = Gson().fromJson(
                activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                    it.edit()
                    it.getString("clapingo_teacher", null)
                }, Teacher::class.java
            ).token
            val params = JSONObject()
            params.putOpt(
                "teacherID",
                Gson().fromJson(
                    activity.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE).let {
                        it.edit()
                        it.getString("clapingo_teacher", null)
                    }, Teacher::class.java
                ).id
            )
            // upcomingPage is 1 when called from a reload and one higher after each
            // scroll-triggered call.
            params.putOpt("page", activity.upcomingPage)
            params.putOpt("limit", activity.upcomingLimit)
            params.putOpt("timezone", activity.timeZone.id)
            val body: RequestBody =
                RequestBody.create(MediaType.parse("application/json"), params.toString())
            teacherApi.getUpcomingSessions(headers, body).enqueue(UpcomingSessionsCallback(activity))
        }
    }
}
