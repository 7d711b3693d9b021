package com.galridex.reader.retrofit

import com.google.gson.annotations.SerializedName

/**
 * An API call's failure: the HTTP or error-type code and the server's message. errorBody is the
 * server's error reply itself (its own code, type and message), when it sent one.
 */
data class ApiError(
    var code: Int? = null,
    @SerializedName("message")
    var errorMessage: String? = null,
    var type: String? = null,
    var errorBody: ApiError? = null
) {
    /** The HTTP status, 0 when the server was not reached. */
    val statusCode: Int
        get() = code ?: 0

    val message: String?
        get() = errorMessage
}
