/*
 * Keeps one data source factory and one download tracker for the whole process. Each is made on
 * first request from the application context and reused after that. Renderer factories are built
 * fresh on every call. The synchronized getters keep two threads from creating two instances.
 */
package playback

import android.content.Context
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource

/** The player's shared pieces: where media is read from, its renderers and its offline downloads. */
object PlayerUtil {

    private var dataSourceFactory: DataSource.Factory? = null
    private var downloadTracker: DownloadTracker? = null

    /** Reads http(s), file and content URIs; redirects between http and https are followed. */
    @JvmStatic
    @Synchronized
    fun getDataSourceFactory(context: Context?): DataSource.Factory {
        // The context is read only on the first call; later calls return the cached factory even
        // when passed null.
        return dataSourceFactory ?: DefaultDataSourceFactory(
            context!!.applicationContext,
            DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true)
        ).also { dataSourceFactory = it }
    }

    @JvmStatic
    fun buildRenderersFactory(context: Context?, preferExtensionRenderer: Boolean): RenderersFactory {
        // PREFER puts extension renderers ahead of the built-in ones; ON still uses them, but
        // after the built-ins.
        val mode = if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
        else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
        return DefaultRenderersFactory(context!!.applicationContext).setExtensionRendererMode(mode)
    }

    @JvmStatic
    @Synchronized
    fun getDownloadTracker(context: Context?): DownloadTracker {
        return downloadTracker ?: DownloadTracker(ExoDatabaseProvider(context!!.applicationContext)).also { downloadTracker = it }
    }
}
