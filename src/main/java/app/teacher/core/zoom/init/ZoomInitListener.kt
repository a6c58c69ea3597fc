package app.teacher.core.zoom.init

/**
 * What the screen that starts the Zoom SDK hears of its init, through ZoomManager.
 */
interface ZoomInitListener {
    fun onZoomSDKInitializeResult(errorCode: Int, internalErrorCode: Int)
    fun onZoomAuthIdentityExpired()
}
