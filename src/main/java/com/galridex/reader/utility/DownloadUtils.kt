package com.galridex.reader.utility

import android.content.Context
import android.os.Environment
import org.json.JSONArray
import org.json.JSONException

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
}
