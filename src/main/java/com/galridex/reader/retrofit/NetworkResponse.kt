package com.galridex.reader.retrofit

/**
 * The outcome of an API call: the body, or an error with its code.
 */
sealed class NetworkResponse<out S, out E> {
    data class Success<S>(val body: S?) : NetworkResponse<S, Nothing>()
    data class Error<E>(val error: E, val code: Int) : NetworkResponse<Nothing, E>()
}
