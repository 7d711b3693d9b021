package com.galridex.reader.utility

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galridex.applicationlevel.ApplicationLevel
import java.io.File

/**
 * Loads the app's images (Glide), builds their URLs, and picks a profile image from the camera
 * or the gallery.
 */
object ImageLoader {

    const val cameraRequestCode = 3101
    const val galleryRequestCode = 3102

    /** Where the camera writes the photo it takes. */
    @JvmStatic
    var cameraImageUri: Uri? = null

    /** Where the cropper writes the cropped image. */
    @JvmStatic
    var cropOutputUri: Uri? = null

    /** Shows the image at url, or the placeholder (a drawable id, 0 for none) until and unless it loads. */
    @JvmStatic
    @JvmOverloads
    fun loadImage(imageView: ImageView?, url: String?, placeholder: Int = 0, centerCrop: Boolean = false) {
        if (imageView == null) return
        var options = RequestOptions()
        if (placeholder != 0) options = options.placeholder(placeholder).error(placeholder)
        if (centerCrop) options = options.centerCrop()
        Glide.with(imageView.context).load(url).apply(options).into(imageView)
    }

    /** The full URL of an image path the server sent: on the content host, or as it is when absolute. */
    @JvmStatic
    fun getImageUrl(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        if (path.startsWith("http")) return path
        val host = ApplicationLevel.getInstance().getCloudFrontDomain()
        val base = if (host.isEmpty()) AppConfig.apiUrlResolver.resolve("BASE_URL") else "https://$host/"
        return base.trimEnd('/') + "/" + path.trimStart('/')
    }

    /**
     * A course's cover: its own default cover when it names one, else its cover on the content
     * host at that version; null without a course.
     */
    @JvmStatic
    fun buildCoverUrl(courseId: String?, version: Any?, defaultCover: Any?): String? {
        if (courseId.isNullOrEmpty()) return null
        if (defaultCover is String && defaultCover.isNotEmpty()) return getImageUrl(defaultCover)
        return getImageUrl("courses/$courseId/cover.png?v=${version ?: 0}")
    }

    /** Opens the camera (cameraRequestCode) or the gallery (galleryRequestCode) for an image. */
    @JvmStatic
    fun pickImage(activity: Activity, requestCode: Int) {
        cropOutputUri = Uri.fromFile(File(activity.cacheDir, "cropped_${System.currentTimeMillis()}.jpg"))
        val intent = if (requestCode == cameraRequestCode) {
            cameraImageUri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues())
            Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
        } else {
            Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        activity.startActivityForResult(intent, requestCode)
    }

    /** A file path for the image: its own for a file, else a copy in the cache. */
    @JvmStatic
    fun getFilePath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        val input = context.contentResolver.openInputStream(uri) ?: return null
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}.jpg")
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }
}
