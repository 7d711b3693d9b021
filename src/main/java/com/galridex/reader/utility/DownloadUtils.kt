package com.galridex.reader.utility

import android.content.Context
import android.os.Environment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile

/**
 * Where downloads go, and the limits the organisation sets on them.
 */
object DownloadUtils {

    private const val DEFAULT_MAX_FOLDERS = 1
    private const val DEFAULT_STORAGE_LIMIT_MB = 2048L

    /** The app's download folder (".../Download"), null when there is no external storage. */
    @JvmStatic
    fun getDownloadDirectory(context: Context): String? =
        context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath

    /** How many users' download folders may stay on the device. */
    @JvmStatic
    fun getMaxDownloadFolders(session: SessionUtility): Int =
        session.getOrganizationInt("maxDownloadFolders", DEFAULT_MAX_FOLDERS)

    /** How many bytes a user's downloads may take. */
    @JvmStatic
    fun getStorageThreshold(session: SessionUtility): Long =
        session.getOrganizationInt("downloadStorageLimitMb", DEFAULT_STORAGE_LIMIT_MB.toInt()) * 1024L * 1024L

    /** Whether downloads are running (the download service keeps them under "activeDownloads"). */
    @JvmStatic
    fun hasActiveDownloads(session: SessionUtility): Boolean {
        val active = session.getString("activeDownloads")
        if (active.isEmpty()) return false
        return try {
            JSONArray(active).length() > 0
        } catch (e: JSONException) {
            false
        }
    }

    /** Records a course item's download state (QUEUED, DOWNLOADING, PAUSED, PROCESSING …); DOWNLOADED ends it. */
    @JvmStatic
    @Synchronized
    fun updateDownloadStatus(session: SessionUtility, courseId: String, itemId: String, status: String, downloadId: Int) {
        val kept = withoutEntry(session, courseId, itemId)
        if (status != "DOWNLOADED") {
            kept.put(JSONObject().put("courseId", courseId).put("itemId", itemId).put("status", status).put("downloadId", downloadId))
        }
        session.putString("activeDownloads", kept.toString())
    }

    @JvmStatic
    @Synchronized
    fun removeDownloadEntry(session: SessionUtility, courseId: String, itemId: String) {
        session.putString("activeDownloads", withoutEntry(session, courseId, itemId).toString())
    }

    private fun withoutEntry(session: SessionUtility, courseId: String, itemId: String): JSONArray {
        val kept = JSONArray()
        val active = try { JSONArray(session.getString("activeDownloads").ifEmpty { "[]" }) } catch (e: JSONException) { JSONArray() }
        for (i in 0 until active.length()) {
            val entry = active.optJSONObject(i) ?: continue
            if (entry.optString("courseId") != courseId || entry.optString("itemId") != itemId) kept.put(entry)
        }
        return kept
    }

    /** Whether a course item is still queued, downloading, paused or being processed. */
    @JvmStatic
    fun hasPendingDownloads(session: SessionUtility): Boolean = hasActiveDownloads(session)

    /** Removes a course item's downloaded files (<download folder>/<userId>/<courseId>/<itemId>). */
    @JvmStatic
    fun deleteDownloadFiles(courseId: String, itemId: String, context: Context) {
        val userId = com.galridex.applicationlevel.ApplicationLevel.getInstance().userId
        File(getDownloadDirectory(context) + File.separator + userId + File.separator + courseId, itemId).deleteRecursively()
    }

    /** A byte count for people: "512 B", "1.5 KB", "12.0 MB". */
    @JvmStatic
    fun formatSize(bytes: Long): String {
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(java.util.Locale.US, "%.1f %s", value, units[unit])
    }

    /** Writes one zip entry below directory (path is the directory's path); refuses entries that leave it. */
    @JvmStatic
    @Throws(IOException::class)
    fun extractEntry(zipFile: ZipFile, entry: ZipEntry, directory: File, path: String) {
        val target = File(directory, entry.name)
        if (!target.canonicalPath.startsWith(File(path).canonicalPath + File.separator)) throw IOException("bad zip entry " + entry.name)
        if (entry.isDirectory) {
            target.mkdirs()
            return
        }
        target.parentFile?.mkdirs()
        zipFile.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
    }

    /** Records a live class's downloaded recording ("recordingDownloads": {recordingId: {courseId, itemId}}). */
    @JvmStatic
    @Synchronized
    fun saveRecordingDownload(session: SessionUtility, courseId: String, itemId: String, recordingId: String) {
        val all = try { JSONObject(session.getString("recordingDownloads").ifEmpty { "{}" }) } catch (e: JSONException) { JSONObject() }
        all.put(recordingId, JSONObject().put("courseId", courseId).put("itemId", itemId))
        session.putString("recordingDownloads", all.toString())
    }
}
