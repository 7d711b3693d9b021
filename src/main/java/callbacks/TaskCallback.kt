package callbacks

/** Hears how a course item's completion request ended. */
interface TaskCallback {
    /** The server marked itemId completed (message: its note, if any). */
    fun onItemCompleted(message: String?, itemId: String)

    fun onError(message: String)

    fun showNoInternet()
}
