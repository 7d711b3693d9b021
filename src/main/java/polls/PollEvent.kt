package polls

/**
 * The kind of message a live class's message channel sends; value is the message's "event" field.
 */
enum class PollEvent(val value: String) {
    POLL_LEADERBOARD("POLL_LEADERBOARD"),
    LIVE_CLASS_LEADERBOARD("LIVE_CLASS_LEADERBOARD"),
    POLL_CREATE("POLL_CREATE"),
    POLL_END("POLL_END"),
    POLL_ADD_TIME("POLL_ADD_TIME"),
    POLL_ANSWER("POLL_ANSWER")
}
