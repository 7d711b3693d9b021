package com.galridex.reader.utility

/**
 * Where the learner stands in a live-class poll: no poll, a poll received, or its verdict
 * (answered right, answered wrong, time ran out). value is what the view model holds.
 */
enum class PollState(val value: String) {
    NO_POLL("NO_POLL"),
    POLL_RECEIVED("POLL_RECEIVED"),
    CORRECT("CORRECT"),
    INCORRECT("INCORRECT"),
    TIME_UP("TIME_UP")
}
