package errors

/**
 * Codes of the failures that have no HTTP status.
 */
object ErrorTypes {
    fun noInternetCode(): Int = -1
    fun networkErrorCode(): Int = -2
    fun unknownErrorCode(): Int = -3
}
