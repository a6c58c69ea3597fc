package app.zoom

import app.teacher.core.zoom.init.ZoomInitListener
import us.zoom.sdk.ZoomSDK
import us.zoom.sdk.ZoomSDKInitializeListener

/**
 * Holds the Zoom SDK and listens for its init result, which it passes on to [activity].
 */
object ZoomManager : ZoomSDKInitializeListener {
    val sdk: ZoomSDK = ZoomSDK.getInstance()
    lateinit var activity: ZoomInitListener

    @JvmStatic
    fun getInstance() = this

    override fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int) {
        activity.onZoomSDKInitializeResult(errorCode, internalErrorCode)
    }

    override fun onZoomAuthIdentityExpired() {
        activity.onZoomAuthIdentityExpired()
    }
}
