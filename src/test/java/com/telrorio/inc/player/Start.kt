/*
 * Runs as a JUnit test: each listed extra is copied from the system property of the same name, an
 * absent property leaves that extra unset, and setup() then starts the activity.
 */
package com.telrorio.inc.player

import android.content.Intent
import android.os.Looper

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: launches PlayerActivity under Robolectric with the channel that the system properties
 * of the extras' names give (see the README), lets it play for ten seconds and prints its state.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
        for (name in listOf("url_media_item", "channelName", "ua", "Referer", "cookie", "headersName", "headersValue", "token", "Multi")) {
            System.getProperty(name)?.let { intent.putExtra(name, it) }
        }
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // Each of the 100 rounds advances the looper by 100 ms and then sleeps for 100 ms, so the
        // player's background loading gets real time.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(100)
        }
        // The safe calls print null when there is no player.
        println("${activity.title}: playback state ${activity.player?.playbackState}, error ${activity.player?.playerError}")
    }
}
