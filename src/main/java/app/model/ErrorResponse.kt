package app.model

import com.google.gson.Gson
import retrofit2.Response

/**
 * The body of a non-2xx reply.
 */
data class ErrorResponse(val message: String) {
    companion object {
        /** The reply's error body; one that is not this JSON (a gateway's page, none) gives the HTTP status message. */
        fun from(response: Response<*>) =
            runCatching { Gson().fromJson(response.errorBody()!!.string(), ErrorResponse::class.java) }.getOrNull()
                ?: ErrorResponse(response.message())
    }
}
