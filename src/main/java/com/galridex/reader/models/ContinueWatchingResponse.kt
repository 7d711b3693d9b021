package com.galridex.reader.models

/**
 * The courses the learner has started (GET content/users/courses), as the server sent them.
 */
class ContinueWatchingResponse {
    var data: List<Any>? = null
}
