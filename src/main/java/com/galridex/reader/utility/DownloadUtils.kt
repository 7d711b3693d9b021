package com.galridex.reader.utility

import android.content.Context
import android.os.Environment
import org.json.JSONArray
import org.json.JSONException

/**
 * Where downloads go, and the limits the organisation sets on them.
 */
object DownloadUtils {

    /**
     * Writes one entry of a zip under destDir (destPath is destDir's path); a directory entry
     * makes the folder. An entry whose path leaves destDir is refused.
     */
    @JvmStatic
    @Throws(Exception::class)
    fun unzipEntry(zip: java.util.zip.ZipFile, entry: java.util.zip.ZipEntry, destDir: java.io.File, destPath: String) {
        val out = java.io.File(destDir, entry.name)
        if (!out.canonicalPath.startsWith(java.io.File(destPath).canonicalPath)) throw SecurityException(entry.name)
        if (entry.isDirectory) {
            out.mkdirs()
            return
        }
        out.parentFile?.mkdirs()
        zip.getInputStream(entry).use { input -> out.outputStream().use { input.copyTo(it) } }
    }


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
}
