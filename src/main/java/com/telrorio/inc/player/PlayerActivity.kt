/*
 * Reads a channel's playback settings from the launching intent's string extras and plays its
 * stream with ExoPlayer on a surface view, and lists sub channels parsed from JSON when there are
 * any. onStart builds the player and onStop releases it; the release saves the item index and
 * position, so the next play resumes from there. A token channel first resolves its URL and plays
 * later through updateUI. The headers go to DemoUtil's HTTP data source factory before each player
 * is built.
 */
package com.telrorio.inc.player

import android.app.Activity
import android.os.Bundle
import android.widget.ListView

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.gson.Gson
import com.telrorio.inc.R
import com.telrorio.inc.adapter.SubChannelAdapter
import com.telrorio.inc.models.SubChannel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Plays the channel that its intent's extras describe, and lists the channel's sub channels. */
class PlayerActivity : Activity() {
    /**
     * Null while the activity is stopped: play sets it and releasePlayer clears it.
     */
    var player: ExoPlayer? = null
    /**
     * This and startPosition stay unset until a player is released, and clearStartPosition unsets
     * them again.
     */
    var currentVideoIndex = C.INDEX_UNSET
    private var startPosition = C.TIME_UNSET

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        val multi = intent.getStringExtra("Multi")
        // "x" marks a channel with no sub channels.
        if (multi != null && multi != "x") {
            // The Type from SubChannelListType tells Gson which element class to build for the
            // list.
            val subChannels: List<SubChannel> = Gson().fromJson(multi, SubChannelListType().type)
            findViewById<ListView>(R.id.sub_channels)!!.adapter =
                SubChannelAdapter(subChannels, SubChannelClickListener(this))
        }
    }

    override fun onStart() {
        super.onStart()
        // A present token extra turns on token mode, so "t=42" gives token = true and tkn =
        // "t=42", and a missing one gives false and "".
        val tkn = intent.getStringExtra("token")
        initializePlayer(
            extra("url_media_item"), extra("ua"), extra("Referer"),
            extra("headersName"), extra("headersValue"),
            extra("cookie"), extra("banner"), ad = false,
            server = intent.getBooleanExtra("server", false), extra("channelName"),
            token = tkn != null, tkn = tkn ?: ""
        )
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    /**
     * Missing string extras become "", so initializePlayer and play never get null.
     */
    private fun extra(name: String) = intent.getStringExtra(name) ?: ""

    fun initializePlayer(
        link: String, ua: String, referer: String, headersName: String, headersValue: String,
        cookie: String, banner: String, ad: Boolean, server: Boolean, name: String,
        token: Boolean, tkn: String
    ) {
        // The activity title shows the channel name, which is "News" in the tests.
        title = name
        if (token) {
            // fetchPlaybackUrl blocks, so it runs off the main thread and hands on to updateUI.
            CoroutineScope(Dispatchers.IO).launch {
                fetchPlaybackUrl(link, ua, tkn, referer, this@PlayerActivity, cookie)
            }
        } else {
            play(link, ua, referer, cookie, headersName, headersValue)
        }
    }

    /**
     * Runs on the main thread because its caller runs on an IO coroutine; the extra header is read
     * from the intent again rather than passed in.
     */
    fun updateUI(url: String, referer: String, cookie: String, ua: String) = runOnUiThread {
        play(url, ua, referer, cookie, extra("headersName"), extra("headersValue"))
    }

    private fun play(
        url: String, ua: String, referer: String, cookie: String,
        headersName: String, headersValue: String
    ) {
        // The custom header is added after the fixed three, so it replaces one of them if it has
        // the same name; "X-Channel" with "news" adds a fourth header.
        val headers = mutableMapOf("User-Agent" to ua, "Referer" to referer, "Cookie" to cookie)
        if (headersName.isNotEmpty()) {
            headers[headersName] = headersValue
        }
        checkNotNull(DemoUtil.getHttpDataSourceFactory(this)).setDefaultRequestProperties(headers)
        val mediaSourceFactory = DefaultMediaSourceFactory(checkNotNull(DemoUtil.getDataSourceFactory(this)))
        // True only after an earlier player was released, for example by onStop.
        val haveStartPosition = currentVideoIndex != C.INDEX_UNSET
        player = ExoPlayer.Builder(this, DemoUtil.buildRenderersFactory(this, false))
            .setMediaSourceFactory(mediaSourceFactory)
            .build()
            .apply {
                setVideoSurfaceView(findViewById(R.id.video_surface))
                if (haveStartPosition) {
                    // The seek comes first, and setMediaItem then keeps it, because resetPosition
                    // is false; a release at index 0 and 15000 ms resumes at 15000 ms.
                    seekTo(currentVideoIndex, startPosition)
                }
                setMediaItem(MediaItem.fromUri(url), !haveStartPosition)
                playWhenReady = true
                prepare()
            }
    }

    fun releasePlayer() {
        player?.let {
            currentVideoIndex = it.currentMediaItemIndex
            // maxOf clamps the saved position so it is never negative.
            startPosition = maxOf(0, it.contentPosition)
            it.release()
        }
        // Clearing the field makes a second call do nothing.
        player = null
    }

    fun clearStartPosition() {
        currentVideoIndex = C.INDEX_UNSET
        startPosition = C.TIME_UNSET
    }
}
