/*
 * Lazily builds and caches process-wide ExoPlayer helpers: a renderers factory, a Cronet HTTP
 * factory, a database provider, a download directory and a SimpleCache. getDataSourceFactory
 * chains them by wrapping the Cronet factory in a DefaultDataSourceFactory and putting a read-only
 * cache in front. The getters are synchronized on the object and fill their field on the first
 * call, so later calls return the same instance whatever Context is passed.
 */
package com.telrorio.inc.player

import android.content.Context
import android.os.Build

import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.database.DatabaseProvider
import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.ext.cronet.CronetDataSource
import com.google.android.exoplayer2.ext.cronet.CronetEngineWrapper
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.cache.Cache
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.NoOpCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache

import java.io.File
import java.util.concurrent.Executors

/** Utility methods for the demo app.  */
object DemoUtil {
    /**
     * Built once, when the object initializes, from the device's Android release, and given to the
     * Cronet engine as its user agent.
     */
    val USER_AGENT = "ExoPlayerDemo/2.18.1 (Linux; Android " + Build.VERSION.RELEASE + ") " + "ExoPlayerLib/2.18.1"

    private const val DOWNLOAD_CONTENT_DIRECTORY = "downloads"


    private var dataSourceFactory: DataSource.Factory? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var databaseProvider: DatabaseProvider? = null
    private var downloadDirectory: File? = null
    private var downloadCache: Cache? = null
    fun useExtensionRenderers(): Boolean {
        return true
    }

    fun buildRenderersFactory(
        context: Context, preferExtensionRenderer: Boolean
    ): RenderersFactory {
        // Example: preferExtensionRenderer true gives PREFER, so extension decoders are tried
        // before platform ones, and false gives ON; because useExtensionRenderers returns true,
        // OFF is never picked.
        val extensionRendererMode =
            if (useExtensionRenderers()) if (preferExtensionRenderer) DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON else DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF
        return DefaultRenderersFactory(context.applicationContext)
            .setExtensionRendererMode(extensionRendererMode)
    }


    @Synchronized
    fun getHttpDataSourceFactory(context: Context): HttpDataSource.Factory? {
        if (httpDataSourceFactory == null) {
            val applicationContext = context.applicationContext
            val cronetEngineWrapper =
                CronetEngineWrapper(applicationContext, USER_AGENT, false)
            httpDataSourceFactory = CronetDataSource.Factory(
                cronetEngineWrapper,
                Executors.newSingleThreadExecutor()
            )
        }
        return httpDataSourceFactory
    }

    /** Returns a [DataSource.Factory].  */
    @Synchronized
    fun getDataSourceFactory(context: Context): DataSource.Factory? {
        if (dataSourceFactory == null) {
            val applicationContext = context.applicationContext
            val upstreamFactory =
                DefaultDataSourceFactory(applicationContext, checkNotNull(getHttpDataSourceFactory(applicationContext)))
            val downloadCache = getDownloadCache(applicationContext)
            // The factory is null only if the cache is null, and getDownloadCache as written
            // always builds a cache.
            dataSourceFactory =
                if (downloadCache == null) null else buildReadOnlyCacheDataSource(upstreamFactory, downloadCache)
        }
        return dataSourceFactory
    }

    @Synchronized
    fun getDownloadCache(context: Context): Cache? {
        if (downloadCache == null) {
            val downloadContentDirectory =
                File(getDownloadDirectory(context), DOWNLOAD_CONTENT_DIRECTORY)
            val databaseProvider = getDatabaseProvider(context)

            downloadCache = if (databaseProvider == null) {
                null
            } else {
                SimpleCache(
                    downloadContentDirectory,
                    NoOpCacheEvictor(),
                    databaseProvider
                )
            }
        }
        return downloadCache
    }

    @Synchronized
    private fun getDatabaseProvider(context: Context): DatabaseProvider? {
        if (databaseProvider == null) {
            databaseProvider = ExoDatabaseProvider(context)
        }
        return databaseProvider
    }

    @Synchronized
    fun getDownloadDirectory(context: Context): File? {
        if (downloadDirectory == null) {
            // getExternalFilesDir returns null when shared storage is unavailable, and internal
            // filesDir is used instead.
            downloadDirectory = context.getExternalFilesDir(null)
            if (downloadDirectory == null) {
                downloadDirectory = context.filesDir
            }
        }
        return downloadDirectory
    }

    private fun buildReadOnlyCacheDataSource(
        upstreamFactory: DataSource.Factory, cache: Cache
    ): CacheDataSource.Factory {

        // Reads try the cache first and fall back to upstream. A null sink means fetched data is
        // never written to the cache, and FLAG_IGNORE_CACHE_ON_ERROR skips the cache for the rest
        // of a request after a cache read error.
        return CacheDataSource.Factory()
            .setCache(cache)
            .setUpstreamDataSourceFactory(upstreamFactory)
            .setCacheWriteDataSinkFactory(null)
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
    }

}
