/*
 * Shows one kind of a teacher's sessions (upcoming, past or pending requests, picked by the "id"
 * intent extra) in a two-column grid and handles the adapter's click callbacks. onCreate builds
 * the grid around the shared `sessions` list and `blockedLearnerMap`. For past sessions it first
 * asks for blocked learners through SessionLearnersCallback; otherwise it calls fetchSessions,
 * which adds each response's sessions to `sessions` and switches between the empty layout and the
 * list. Every network action first reads the stored teacher from shared preferences for its token
 * and id, then calls TeacherApi to mark attendance, block or unblock a learner, accept or decline
 * a request, or record the joining time before opening the meeting in a browser or through the
 * Zoom SDK.
 */
package com.app.clapingoteacher.ui.category

import android.annotation.SuppressLint
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity

import com.app.clapingoteacher.R
import com.app.clapingoteacher.ui.feedback.SessionFeedback
import com.app.clapingoteacher.ui.home.MainActivity
import com.app.clapingoteacher.ui.learner.LearnerDetails
import com.app.clapingoteacher.ui.recording.RecordingActivity
import com.google.gson.Gson

import app.network.ApiClient
import app.network.TeacherApi
import app.model.ApiResponse
import app.model.ErrorResponse
import app.model.Learner
import app.model.Session
import app.model.Teacher
import app.session.list.LoginResponseCallback
import app.session.list.SessionAdapter
import app.session.list.SessionLearnersCallback
import app.session.list.SessionScrollListener
import app.teacher.core.callback.BlockLearnerCallback
import app.teacher.core.callback.SpeakerJoiningTimeCallback
import app.teacher.core.callback.UnblockLearnerCallback

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import us.zoom.sdk.JoinMeetingOptions
import us.zoom.sdk.JoinMeetingParams
import us.zoom.sdk.ZoomSDK

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the adapter's SessionListener, so each callback gets the clicked position and its
 * Session and turns them into a request or a new screen.
 */
class SessionActivity : AppCompatActivity(), SessionAdapter.SessionListener {
    /**
     * Holds 1 for upcoming, 2 for past and 3 for pending requests. It picks the title, the request
     * in fetchSessions and the adapter's mode. It is 0 when the intent has no "id" extra.
     */
    var sessionType = 0
    /**
     * This class only clears this flag, after a successful response.
     */
    var isLoading = false
    /**
     * Is true only after a successful response that leaves `sessions` non-empty.
     */
    var hasSessions = false
    /**
     * Sent as "page" and "limit" in the JSON body for upcoming and past sessions. The
     * pending-requests call does not send them.
     */
    var page = 1
    var pageLimit = 10
    lateinit var sessionAdapter: SessionAdapter
    lateinit var progressDialog: ProgressDialog
    /**
     * This same list instance is handed to SessionAdapter, so addAll followed by
     * notifyDataSetChanged updates the grid. Adapter positions index straight into it.
     */
    val sessions = arrayListOf<Session>()
    /**
     * Assigned in fetchSessions according to sessionType, just before it is enqueued.
     */
    lateinit var sessionsCall: Call<ApiResponse>
    /**
     * Created empty in onCreate before the adapter is built, because the adapter receives this
     * same map.
     */
    lateinit var blockedLearnerMap: HashMap<String, Int>
    lateinit var blockedLearners: ArrayList<Learner>

    companion object {
        // Dismisses the confirmation dialog, shows the progress dialog and posts the session id to
        // isSessionAttended with the teacher's token in the "x-access-token" header. The response
        // goes to LoginResponseCallback, which receives the activity.
        private fun markAttended(dialog: Dialog, activity: SessionActivity, deal: Session, it: View?) {
            dialog.dismiss()
            activity.progressDialog.setMessage("Marking..")
            activity.progressDialog.show()
            val sessionId = deal.id
            val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val authHeader: HashMap<String, String> = HashMap()
            val preferences =
                activity.applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val editor = preferences.edit()
            val teacher = Gson().fromJson(preferences.getString("clapingo_teacher", null), Teacher::class.java)
            authHeader["x-access-token"] = teacher.token
            val bodyMap: HashMap<String, String> = HashMap()
            bodyMap["sessionId"] = sessionId
            teacherApi.isSessionAttended(authHeader, bodyMap).enqueue(LoginResponseCallback(activity))
        }

        private fun onBackClicked(activity: SessionActivity, view: View) {
            activity.onBackPressed()
        }

        // Uses GONE rather than INVISIBLE when hiding, so the bottom spinner also gives up its
        // space in the layout.
        fun setLoadMoreVisible(activity: SessionActivity, visible: Boolean) {
            if (visible) {
                activity.findViewById<ProgressBar>(R.id.loadMoreProgressbar).visibility = ProgressBar.VISIBLE
            } else {
                activity.findViewById<ProgressBar>(R.id.loadMoreProgressbar).visibility = ProgressBar.GONE
            }
        }

        // Reads the text as a wall-clock time in the given zone, UTC by default, with the pattern
        // "HH:mm" by default. SimpleDateFormat.parse throws ParseException when the text does not
        // match the pattern.
        @SuppressLint("SimpleDateFormat")
        fun parseDate(
            activity: SessionActivity,
            date: String,
            stringFormat: String = "HH:mm",
            timeZone: TimeZone = TimeZone.getTimeZone("UTC")
        ): Date {
            val format = SimpleDateFormat(stringFormat, Locale.getDefault())
            format.timeZone = timeZone
            return format.parse(date)
        }
        // Writes the instant in the device's zone by default. Paired with parseDate's UTC default,
        // this turns a UTC time into local clock time.
        fun formatDate(
            activity: SessionActivity,
            date: Date,
            stringFormat: String,
            timeZone: TimeZone = TimeZone.getDefault()
        ): String {
            val format = SimpleDateFormat(stringFormat, Locale.getDefault())
            format.timeZone = timeZone
            return format.format(date)
        }
        private fun dismissDialog(it: View?, dialog: Dialog) {
            dialog.dismiss()
        }

        // Runs fetchSessions again for the current sessionType and page. Its results are added to
        // the existing `sessions` list.
        fun refreshSessions(activity: SessionActivity) {
            activity.fetchSessions()
        }
    }

    /**
     * Builds the request from the stored teacher, picks the endpoint by sessionType and enqueues
     * it. Retrofit delivers the callbacks on the main thread, so they can change views directly.
     */
    fun fetchSessions() {
        val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
        val authHeader: HashMap<String, String> = HashMap()
        val preferences =
            applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        // The teacher is stored as JSON under "clapingo_teacher" and turned back into a Teacher
        // with Gson.
        val teacher = Gson().fromJson(preferences.getString("clapingo_teacher", null), Teacher::class.java)
        authHeader["x-access-token"] = teacher.token ?: "null"
        // JSONObject.putOpt skips null values, so a null teacher id is left out of the body rather
        // than sent as null. "timezone" carries the id of the zone held in `timeZone`.
        val parameter = JSONObject()
        parameter.putOpt("teacherID", teacher.id)
        parameter.putOpt("page", page)
        parameter.putOpt("limit", pageLimit)
        parameter.putOpt("timezone", timeZone.id)
        val body = RequestBody.create(MediaType.parse("application/json"), parameter.toString())

        when (sessionType) {
            1 -> sessionsCall = teacherApi.getUpcomingSessions(authHeader, body)
            2 -> sessionsCall = teacherApi.getPastSessions(authHeader, body)
            // Pending requests use a string map instead of the JSON body. It carries only
            // teacherID and the timezone id, and `!!` throws when the stored teacher has no id.
            3 -> {
                val parameters = HashMap<String, String>()
                val teacher = Gson().fromJson(preferences.getString("clapingo_teacher", null), Teacher::class.java)
                val teacherID = teacher.id
                parameters.put("teacherID", teacherID!!)
                parameters.put("timezone", timeZone.id)

                sessionsCall = teacherApi.getPendingRequests(authHeader, parameters)
            }
        }
        sessionsCall.enqueue(object : Callback<ApiResponse> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ApiResponse>, response: Response<ApiResponse>) {
                // The full-screen spinner is hidden on any response, and on failure.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                if (response.isSuccessful) {
                    // The new page is appended, not swapped in.
                    sessions.addAll(response.body()!!.sessions)
                    setLoadMoreVisible(this@SessionActivity, false)
                    // The check counts the whole list, not the new page. With 10 sessions already
                    // shown, a page that returns 0 leaves the size at 10, so the list stays
                    // visible.
                    if (sessions.size == 0) {
                        findViewById<LinearLayout>(R.id.noSessionsLayout).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.list_layout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                        hasSessions = false
                        isLoading = false
                    } else {
                        sessionAdapter.notifyDataSetChanged()
                        findViewById<LinearLayout>(R.id.noSessionsLayout).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                        findViewById<RelativeLayout>(R.id.list_layout).visibility = View.VISIBLE
                        isLoading = false
                        hasSessions = true
                    }
                } else {
                    // Any non-2xx status shows the empty layout and a generic toast.
                    hasSessions = false
                    findViewById<LinearLayout>(R.id.noSessionsLayout).visibility = View.VISIBLE
                    findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.list_layout).visibility = View.GONE
                    val error = ErrorResponse.from(response)
                    Toast.makeText(applicationContext, "Unable to load session list!", Toast.LENGTH_LONG).show()
                }
            }

            // Handles network errors and failures to read the response in the same way as an error
            // status.
            override fun onFailure(call: Call<ApiResponse>, error: Throwable) {
                Log.e("LoginFrag", "Failed : ${error.message}")
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<LinearLayout>(R.id.noSessionsLayout).visibility = View.VISIBLE
                findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.list_layout).visibility = View.GONE
                Toast.makeText(applicationContext, "Unable to load session list!", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * Checks the learner before opening LearnerDetails. The learner and session count come from
     * `sessions[position]`, while the type comes from `deal`.
     */
    override fun onLinkClick(position: Int, deal: Session, type: Int) {
        if(sessions[position].learner == null){
            Toast.makeText(applicationContext,"Learner details not available!",Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(applicationContext, LearnerDetails::class.java)
        intent.putExtra("learner", sessions[position].learner)
        intent.putExtra("sessionCount", sessions[position].sessionCount)
        intent.putExtra("type", deal.type)
        startActivity(intent)
    }

    /**
     * `blocked` is the learner's current state. True sends an unblock request and false sends a
     * block request. Either branch throws if the session has no learner or the learner has no id.
     */
    override fun onBlockChanged(deal: Session, blocked: Boolean) {
        if (blocked) {
            //unblock user
            val learnerId = deal.learner!!.id!!
            val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val parameter = HashMap<String, String>()
            parameter["learnerId"] = learnerId
            val authPreferences =
                getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val authEditor = authPreferences.edit()
            val authTeacher =
                Gson().fromJson(authPreferences.getString("clapingo_teacher", null), Teacher::class.java)
            // This call gets the raw token as an argument instead of the header map the other
            // calls use. The callback receives the activity.
            teacherApi.unBlockLearner(authTeacher.token, parameter).enqueue(UnblockLearnerCallback(this))
        } else {
            //block user
            val learnerId = deal.learner!!.id!!
            val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val parameter = HashMap<String, String>()
            parameter["learnerId"] = learnerId
            val authPreferences =
                getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val authEditor = authPreferences.edit()
            val authTeacher =
                Gson().fromJson(authPreferences.getString("clapingo_teacher", null), Teacher::class.java)
            teacherApi.blockLearner(authTeacher.token, parameter).enqueue(BlockLearnerCallback(this))
        }
    }

    override fun onJoinOrRecordingClick(position: Int, deal: Session, type: Int) {
        // Type 1 joins a live session. Type 2 opens the recording or, when there is none, the
        // feedback form.
        when (type) {
            1 -> {
                // Calendar.getInstance uses the device's default zone, which is the same zone the
                // UTC times are converted into below.
                val cal = Calendar.getInstance()
                val min = cal.get(Calendar.MINUTE)
                val hour = cal.get(Calendar.HOUR_OF_DAY)
                // The first ten characters are taken as a yyyy-MM-dd date and compared with
                // `today`, so joining is refused on any other day before the time is even checked.
                val sessionDate = deal.sessionDate.substring(0, 10)
                if (sessionDate != today) {
                    Toast.makeText(
                        applicationContext,
                        "Please join your session on the scheduled date and time.",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }

                var startTime = deal.startTime
                var endTime = deal.endTime
                val start: List<String>
                val end: List<String>
                // Times flagged as UTC are read as UTC on the session's date and rewritten in the
                // device's default zone, so that they match the clock values from Calendar. For
                // example, "04:30" UTC becomes "10:00" on a device at UTC+5:30.
                if (deal.isUtcTime) {
                    startTime = formatDate(this, parseDate(this, "$sessionDate $startTime", "yyyy-MM-dd HH:mm"), "HH:mm")
                    endTime = formatDate(this, parseDate(this, "$sessionDate $endTime", "yyyy-MM-dd HH:mm"), "HH:mm")
                    start = startTime.split(":")
                    end = endTime.split(":")
                } else {
                    start = startTime.split(":")
                    end = endTime.split(":")
                }

                // Joining is allowed only when the current time lies between the start and end
                // times, inclusive. With start 10:40, end 11:15 and now 11:05, the join goes ahead.
                // At 10:30 or at 11:20 it does not.
                if (hour * 60 + min in start[0].toInt() * 60 + start[1].toInt()..end[0].toInt() * 60 + end[1].toInt()) {
                    val sessionId = sessions[position].id
                    // The hour and minute are not zero-padded, so 9:05 is sent as "9:5".
                    val joiningTime = "$hour:$min"
                    val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
                    val authHeader: HashMap<String, String> = HashMap()
                    val preferences =
                        getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                    val editor = preferences.edit()
                    val teacher = Gson().fromJson(preferences.getString("clapingo_teacher", null), Teacher::class.java)
                    authHeader["x-access-token"] = teacher.token!!
                    val bodyMap: HashMap<String, String> = HashMap()
                    bodyMap["sessionID"] = sessionId
                    bodyMap["joiningTime"] = joiningTime
                    // The joining-time update runs in the background and is not awaited. The
                    // meeting opens whatever its result is.
                    teacherApi.updateSpeakerJoiningTime(authHeader, bodyMap)
                        .enqueue(SpeakerJoiningTimeCallback())

                    val sp = getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
                    val editor2 = sp.edit()
                    // Defaults to "APP_SDK" when nothing is stored. Only the exact value "WEB_SDK"
                    // opens the web URL in a browser, and any other value uses the Zoom SDK.
                    val type =
                        sp.getString("zoom_sdk_type", "APP_SDK")
                    if (type == "WEB_SDK") {
                        val url = sessions[position].webUrl!!
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        // Joins through the Zoom SDK's meeting service with the session's meeting
                        // number and password. The display name is the teacher's name, or
                        // "Unknown" when it is null.
                        val meetingNumber = sessions[position].meetingNo
                        val password = sessions[position].meetingPassword
                        var userName = sessions[position].teacher.name
                        if (userName == null) {
                            userName = "Unknown"
                        }
                        val meetingService = ZoomSDK.getInstance().meetingService
                        val options = JoinMeetingOptions()
                        val params = JoinMeetingParams()
                        params.displayName = userName
                        params.meetingNo = meetingNumber
                        params.password = password
                        meetingService.joinMeetingWithParams(this, params, options)
                    }
                } else {
                    // "Meeting is over" shows once the current time is past the end time. With end
                    // 10:45 it shows at 10:50 and at 11:10.
                    if (hour * 60 + min > end[0].toInt() * 60 + end[1].toInt()) {
                        Toast.makeText(applicationContext, "Meeting is over", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(applicationContext, "Please Join at the meeting Time", Toast.LENGTH_SHORT).show()
                    }

                }
            }
            2 -> {
                // A session with a recording opens RecordingActivity with its meeting number.
                // Otherwise SessionFeedback opens with the session id.
                if (deal.recording != null) {
                    val intent = Intent(applicationContext, RecordingActivity::class.java)
                    intent.putExtra("meetingId", deal.meetingNo)
                    startActivity(intent)
                } else {
                    val intent = Intent(applicationContext, SessionFeedback::class.java)
                    intent.putExtra("sessionId", deal.id)
                    startActivity(intent)
                }
            }
        }
    }


    /**
     * Uses the device's default zone and locale, which is the basis of `today`.
     */
    @SuppressLint("SimpleDateFormat")
    val dateFormat =
        SimpleDateFormat("yyyy-MM-dd")
    /**
     * This is computed each time it is read, in the device's default zone, so it follows the date
     * while the screen stays open.
     */
    val today get() = dateFormat.format(Date())
    /**
     * Set to the device's zone when the activity is created. Its id is sent as "timezone" with
     * every session request.
     */
    var timeZone: TimeZone = TimeZone.getDefault()


    /**
     * Shows a blocking progress dialog and sends the "accept" status. updateSessionStatus
     * dismisses the dialog when the request ends.
     */
    override fun onAcceptClick(position: Int, deal: Session, type: Int) {
        progressDialog.setMessage("Accepting..")
        progressDialog.show()
        val sessionId = deal.id
        val action = "accept"
        updateSessionStatus(action, sessionId)
    }

    /**
     * Hands the session's link to any app that can view it.
     */
    override fun onMeetingLinkClick(position: Int, deal: Session, type: Int) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(deal.link)));

    }

    /**
     * Same flow as accepting, but sends the "decline" status.
     */
    override fun onDeclineClick(position: Int, deal: Session, type: Int) {
        progressDialog.setMessage("Declining..")
        progressDialog.show()
        val sessionId = deal.id
        val action = "decline"
        updateSessionStatus(action, sessionId)
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session)
        blockedLearnerMap = HashMap<String, Int>()
        blockedLearners = ArrayList<Learner>()
        //Get id of the session type
        sessionType = this.intent.getIntExtra("id", 0)
        when (sessionType) {
            1 -> findViewById<TextView>(R.id.nav_title).text = "Upcoming Sessions"
            2 -> findViewById<TextView>(R.id.nav_title).text = "Past Sessions"
            3 -> findViewById<TextView>(R.id.nav_title).text = "Pending Requests"
        }
        findViewById<ImageView>(R.id.backBtn).setOnClickListener {
            onBackClicked(this, it)
        }
        // Made non-cancelable, so it stays on screen until a request callback dismisses it.
        progressDialog = ProgressDialog(this)
        progressDialog.setCancelable(false)
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(false)
        // Lays the sessions out in two columns that scroll vertically.
        val layoutManager = GridLayoutManager(applicationContext, 2)
        layoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        // The adapter gets the same `sessions` list and `blockedLearnerMap` that this activity
        // changes later, plus sessionType for its own layout choices.
        sessionAdapter = SessionAdapter(applicationContext, sessions, blockedLearnerMap, sessionType)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = sessionAdapter
        sessionAdapter.setListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(SessionScrollListener(this))

        // For past sessions, fetchSessions is not called here. The blocked-learner request goes
        // first, and its callback receives this activity.
        if (sessionType == 2) {
            val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
            val authPreferences =
                getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
            val authEditor = authPreferences.edit()
            val authTeacher =
                Gson().fromJson(authPreferences.getString("clapingo_teacher", null), Teacher::class.java)
            teacherApi.getBlockedLearners(authTeacher.token).enqueue(SessionLearnersCallback(this))
        } else {
            fetchSessions()
        }
    }

    /**
     * Posts the status, sessionID and teacherID with the token header, then reads the response
     * body as raw JSON. The `!!` calls throw if the stored teacher has no token or id.
     */
    private fun updateSessionStatus(action: String, sessionId: String) {
        val teacherApi = ApiClient.buildRetrofit().create(TeacherApi::class.java)
        val authHeader: HashMap<String, String> = HashMap()
        val preferences =
            applicationContext.getSharedPreferences("deathnote-bookingapp-userapp", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        val teacher = Gson().fromJson(preferences.getString("clapingo_teacher", null), Teacher::class.java)
        authHeader["x-access-token"] = teacher.token!!
        val bodyMap: HashMap<String, String> = HashMap()
        bodyMap["status"] = action
        bodyMap["sessionID"] = sessionId
        val teacherID = teacher.id
        bodyMap["teacherID"] = teacherID!!
        teacherApi.acceptOrRejectSession(authHeader, bodyMap).enqueue(object : Callback<ResponseBody> {
            @SuppressLint("SetTextI18n")
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                progressDialog.dismiss()
                if (response.isSuccessful) {
                    // Only a "message" of exactly "Accept" or "Decline" clears the task with
                    // finishAffinity and restarts MainActivity. Any other message just leaves the
                    // screen as it is once the progress dialog is gone.
                    val res = JSONObject(response.body()!!.string())
                    if (res.getString("message") == "Accept") {
                        finishAffinity()
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                        // The toast uses the application context, so it can still show after this
                        // activity finishes.
                        Toast.makeText(applicationContext, "Session Accepted", Toast.LENGTH_LONG).show()

                    } else if (res.getString("message") == "Decline") {
                        finishAffinity()
                        startActivity(Intent(applicationContext, MainActivity::class.java))
                        Toast.makeText(applicationContext, "Session Declined", Toast.LENGTH_LONG).show()

                    }
                } else {
                    // Shows the server's error message, read through ErrorResponse.from.
                    val error = ErrorResponse.from(response)
                    Toast.makeText(applicationContext, error.message, Toast.LENGTH_LONG).show()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, error: Throwable) {
                // Dismisses the progress dialog and shows the exception's message as a toast.
                progressDialog.dismiss()
                Toast.makeText(applicationContext, error.message.toString(), Toast.LENGTH_LONG).show()
                Log.e("LoginFrag", "Failed : ${error.message}")
            }
        })
    }

    /**
     * A session already marked as attended only gets a toast. Otherwise a cancelable yes/no dialog
     * asks for confirmation, and only "yes" calls markAttended, which dismisses the dialog itself.
     */
    override fun onSessionClick(position: Int, deal: Session, type: Int) {
        if (deal.sessionAttended) {
            Toast.makeText(applicationContext, "Already mark as attended", Toast.LENGTH_LONG).show()
        } else {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.dialog_alert)
            val yesBtn = dialog.findViewById<Button>(R.id.yesBtn)
            val noBtn = dialog.findViewById<Button>(R.id.noBtn)
            yesBtn.setOnClickListener {
                markAttended(dialog, this, deal, it)
            }
            noBtn.setOnClickListener {
                dismissDialog(it, dialog)
            }
            dialog.show()
        }
    }
}
