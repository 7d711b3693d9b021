package com.galridex.reader.models

import java.io.Serializable

/**
 * A live session: what it is (title, description, type, cover, hosts, outcomes, testimonials),
 * when (start and end time, its status), what it costs, its seats and registrations, whether the
 * learner is registered, and its recording and whiteboard notes.
 */
class LiveSessionModel : Serializable {
    var id: String? = null
    var title: String? = null
    var description: String? = null
    var type: String? = null
    var coverPath: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var sessionStatus: String? = null
    var isPaid: Boolean? = null
    var currency: String? = null
    var price: Number? = null
    var mrp: Number? = null
    var batchLimit: Boolean? = null
    var batchSize: Int? = null
    var registrations: Int = 0
    var userRegistered: Boolean? = null
    var outcomes: ArrayList<Any>? = null
    var testimonials: ArrayList<Any>? = null
    var hosts: ArrayList<Any>? = null
    var zoomResource: ZoomResource? = null

    /** The session's meeting resource: whether its recording is ready, and its whiteboard notes. */
    class ZoomResource : Serializable {
        var recordingCompleted: Boolean? = null
        var whiteboardPDFLink: String? = null
    }
}
