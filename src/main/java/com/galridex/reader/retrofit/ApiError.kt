package com.galridex.reader.retrofit

/**
 * An API call's failure: the HTTP or error-type code and the server's message.
 */
data class ApiError(
    var code: Int? = null,
    var errorMessage: String? = null
)
