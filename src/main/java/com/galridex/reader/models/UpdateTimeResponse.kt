package com.galridex.reader.models

/**
 * The reply to a watch-time update of a course: the time watched so far and the time remaining.
 */
class UpdateTimeResponse {
    var currentWatchTime: Number? = null
    var timeRemaining: Number? = null
}
