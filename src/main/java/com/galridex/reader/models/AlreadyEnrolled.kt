package com.galridex.reader.models

/**
 * Whether the learner already owns an item (GET users/{userId}/courses/{itemId}/validity), and
 * until when.
 */
class AlreadyEnrolled {
    var isEnrolled: Boolean? = null
    var validTill: Long? = null
    var timeRemaining: Long? = null
}
