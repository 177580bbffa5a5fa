/*
 * Stand-in for ExoPlayer's Cronet extension, which no registry serves: it holds only the members
 * that DemoUtil calls and hands the HTTP work to ExoPlayer's own DefaultHttpDataSource.
 */
package com.google.android.exoplayer2.ext.cronet

import android.content.Context

import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.HttpDataSource

import java.util.concurrent.Executor

class CronetEngineWrapper(context: Context, val userAgent: String, preferGMSCoreCronet: Boolean)

class CronetDataSource {
    /**
     * The executor goes unused here, unlike the Cronet extension, whose data sources run their
     * Cronet requests on it.
     */
    class Factory(private val cronetEngineWrapper: CronetEngineWrapper, executor: Executor) :
        HttpDataSource.Factory {
        private val upstream = DefaultHttpDataSource.Factory()

        init {
            setDefaultRequestProperties(emptyMap())
        }

        /** As with Cronet, the engine's user agent goes out only where a request sets none. */
        override fun setDefaultRequestProperties(
            defaultRequestProperties: Map<String, String>
        ): Factory {
            upstream.setDefaultRequestProperties(
                mapOf("User-Agent" to cronetEngineWrapper.userAgent) + defaultRequestProperties
            )
            return this
        }

        override fun createDataSource(): HttpDataSource = upstream.createDataSource()
    }
}
