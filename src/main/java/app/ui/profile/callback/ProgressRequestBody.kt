package app.ui.profile.callback

import android.os.Handler
import android.os.Looper
import app.teacher.core.callback.profile.UploadProgress
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.File
import java.io.FileInputStream

/**
 * Request body of the picture upload: streams the file in chunks and reports the percentage sent
 * to the listener on the main thread.
 */
class ProgressRequestBody(val file: File, val listener: UploadProgress.ProgressListener) : RequestBody() {

    override fun contentType(): MediaType? = MediaType.parse("image/png")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = file.length()
        val handler = Handler(Looper.getMainLooper())
        val buffer = ByteArray(2048)
        var uploaded = 0L
        FileInputStream(file).use { input ->
            var read = input.read(buffer)
            while (read != -1) {
                sink.write(buffer, 0, read)
                uploaded += read
                val percent = (uploaded * 100 / total).toInt()
                handler.post { listener.onProgress(percent) }
                read = input.read(buffer)
            }
        }
    }
}
