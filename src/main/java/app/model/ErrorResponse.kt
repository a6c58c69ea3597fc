package app.model

/**
 * The body of a non-2xx reply.
 */
data class ErrorResponse(val message: String)
