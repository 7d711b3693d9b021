package com.galridex.reader.models

/**
 * Where a live class's recorded notes can be downloaded.
 */
class DownloadLiveClassNotesResponse {
    var pdfUrl: String = ""
}
