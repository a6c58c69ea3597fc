// Stand-in for the Zoom meeting SDK (us.zoom.sdk), which is not served here: only the members the
// app calls. Init answers from the key and secret it is given; a join is handed to a meeting app
// by a VIEW intent for a zoommtg:// URL. No meeting is run here.
package us.zoom.sdk

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

class ZoomSDK private constructor() {
    var isInitialized = false
        private set
    val meetingService = MeetingService()
    val zoomUIService = ZoomUIService()
    val meetingSettingsHelper = MeetingSettingsHelper()

    /** Succeeds when the key and the secret are both given (not blank, not the text "null"). */
    fun initialize(context: Context, listener: ZoomSDKInitializeListener, params: ZoomSDKInitParams) {
        val valid = listOf(params.appKey, params.appSecret).all { !it.isNullOrBlank() && it != "null" }
        if (valid) isInitialized = true
        listener.onZoomSDKInitializeResult(
            if (valid) ZoomError.ZOOM_ERROR_SUCCESS else ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS, 0
        )
    }

    companion object {
        private val instance = ZoomSDK()

        @JvmStatic
        fun getInstance() = instance
    }
}

interface ZoomSDKInitializeListener {
    fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int)
    fun onZoomAuthIdentityExpired()
}

object ZoomError {
    const val ZOOM_ERROR_SUCCESS = 0
    const val ZOOM_ERROR_INVALID_ARGUMENTS = 1
    const val ZOOM_ERROR_NO_MEETING_APP = 2
}

enum class ZoomSDKRawDataMemoryMode { ZoomSDKRawDataMemoryModeStack }

class ZoomSDKInitParams {
    var appKey: String? = null
    var appSecret: String? = null
    var enableLog = false
    var enableGenerateDump = false
    var logSize = 0
    var domain: String? = null
    var videoRawDataMemoryMode: ZoomSDKRawDataMemoryMode? = null
}

class JoinMeetingParams {
    var meetingNo: String? = null
    var password: String? = null
    var displayName: String? = null
}

class JoinMeetingOptions

class MeetingService {
    /** Starts the meeting app on zoommtg://zoom.us/join with number, password and name. */
    fun joinMeetingWithParams(context: Context, params: JoinMeetingParams, options: JoinMeetingOptions): Int {
        val uri = Uri.parse("zoommtg://zoom.us/join").buildUpon()
            .appendQueryParameter("confno", params.meetingNo)
            .appendQueryParameter("pwd", params.password)
            .appendQueryParameter("uname", params.displayName)
            .build()
        return try {
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
            ZoomError.ZOOM_ERROR_SUCCESS
        } catch (e: ActivityNotFoundException) {
            ZoomError.ZOOM_ERROR_NO_MEETING_APP
        }
    }
}

class CustomizedMiniMeetingViewSize(val x: Int, val y: Int, val width: Int, val height: Int)

/** Holds the meeting-UI settings the app makes. */
class ZoomUIService {
    var minimizeMeetingEnabled = false
        private set
    var miniViewSize: CustomizedMiniMeetingViewSize? = null
        private set

    fun enableMinimizeMeeting(enable: Boolean) {
        minimizeMeetingEnabled = enable
    }

    fun setMiniMeetingViewSize(size: CustomizedMiniMeetingViewSize) {
        miniViewSize = size
    }
}

/** Holds the meeting settings the app makes. */
class MeetingSettingsHelper {
    var is720pEnabled = false
        private set
    var showMeetingElapseTime = false
        private set

    fun enable720p(enable: Boolean) {
        is720pEnabled = enable
    }

    fun enableShowMyMeetingElapseTime(enable: Boolean) {
        showMeetingElapseTime = enable
    }
}
