package app.teacher.core.callback.profile

/**
 * Holds the listener told of a file upload's progress.
 */
class UploadProgress {
    interface ProgressListener {
        /** progress is a percentage, 0 to 100. */
        fun onProgress(progress: Int)
    }
}
