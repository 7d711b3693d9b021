package com.galridex.reader.utility

import android.net.Uri
import java.io.File

/**
 * Finds a downloaded course's items on the device. A download is unpacked to
 * <basePath>/<itemId>/: the media or PDF file beside <itemId>.json, the item's stored info.
 */
class CourseDecryptManager private constructor(val courseId: String, val basePath: String) {

    companion object {
        /** The manager of the course being played offline, once set up. */
        var instance: CourseDecryptManager? = null
            private set

        fun initialize(courseId: String, basePath: String) {
            instance = CourseDecryptManager(courseId, basePath)
        }

        @JvmStatic
        fun getInstance(courseId: String, path: String): CourseDecryptManager {
            val current = instance
            if (current == null || current.courseId != courseId || current.basePath != path) initialize(courseId, path)
            return instance!!
        }
    }

    private fun itemFiles(itemId: String): List<File> =
        File(basePath, itemId).listFiles()?.filter { it.isFile }?.sortedBy { it.name } ?: emptyList()

    private fun info(itemId: String): String =
        File(File(basePath, itemId), "$itemId.json").takeIf { it.exists() }?.readText() ?: "{}"

    fun getPdfInfo(itemId: String): String = info(itemId)

    fun getMediaInfo(itemId: String): String = info(itemId)

    fun getPdfPath(itemId: String): String =
        itemFiles(itemId).firstOrNull { it.name.endsWith(".pdf", true) }?.absolutePath ?: ""

    private fun mediaUri(itemId: String): Uri {
        val file = itemFiles(itemId).firstOrNull { !it.name.endsWith(".json", true) && !it.name.endsWith(".pdf", true) }
        return if (file == null) Uri.EMPTY else Uri.fromFile(file)
    }

    fun getVideoUri(itemId: String): Uri = mediaUri(itemId)

    fun getAudioUri(itemId: String): Uri = mediaUri(itemId)
}
