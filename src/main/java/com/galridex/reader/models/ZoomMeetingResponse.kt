package com.galridex.reader.models

/**
 * How to join a live session's meeting (GET livesession/{id}/join): its URL, the Dyte participant
 * token, or the Zoom meeting id, password, JWT and SDK key and secret.
 */
class ZoomMeetingResponse {
    var url: String? = null
    var dyteAuthToken: String? = null
    var meetingId: String? = null
    var meetingPassword: String? = null
    var jwtToken: String? = null
    var sdkkey: String? = null
    var sdksecret: String? = null
}
