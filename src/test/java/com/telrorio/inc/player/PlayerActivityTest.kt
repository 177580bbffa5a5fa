/*
 * Robolectric tests launch PlayerActivity against a local MockWebServer and check the HTTP
 * requests that playback makes. start gives every launch the same channel and headers plus extras
 * of its own. nextRequest runs the main looper while it polls the server, because the activity's
 * main-thread work only moves on while that looper runs. Each test compares a request's path and
 * four headers, with null for a header the request lacks.
 */
package com.telrorio.inc.player

import android.content.Intent
import android.os.Looper
import android.widget.ListView
import android.widget.TextView

import com.google.gson.Gson
import com.telrorio.inc.R
import com.telrorio.inc.models.SubChannel

import java.time.Duration
import java.util.concurrent.TimeUnit

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // Removes the crash handler that one test installs, so later tests see uncaught exceptions
        // as usual.
        Thread.setDefaultUncaughtExceptionHandler(null)
    }

    private fun start(path: String, vararg extras: Pair<String, String>): PlayerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("url_media_item", server.url(path).toString())
            .putExtra("channelName", "News")
            .putExtra("ua", "Agent")
            .putExtra("Referer", "http://ref/")
            .putExtra("cookie", "c=1")
            .putExtra("headersName", "X-Channel")
            .putExtra("headersValue", "news")
        // The extras of a test go in after the defaults, so an extra with the same name replaces a
        // default.
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() runs the activity through create, start and resume, so playback or the token
        // fetch has begun when this returns.
        return Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper while waiting for the next request; null when none comes in time. */
    private fun nextRequest(seconds: Int = 10): RecordedRequest? {
        // The default of ten seconds gives 100 rounds, and each advances the looper's clock by 100
        // ms and then waits up to 100 ms for a request.
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            server.takeRequest(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    private fun pathAndHeaders(request: RecordedRequest?) =
        listOf(request!!.path) + listOf("User-Agent", "Referer", "Cookie", "X-Channel").map(request::getHeader)

    @Test
    fun playsChannelWithItsHeaders() {
        // A 404 is enough, because the test checks only the request and not the playback.
        server.enqueue(MockResponse().setResponseCode(404))
        val activity = start("/live.m3u8")

        assertEquals(listOf("/live.m3u8", "Agent", "http://ref/", "c=1", "news"), pathAndHeaders(nextRequest()))
        assertEquals("News", activity.title)
    }

    @Test
    fun tokenChannelPlaysTheFetchedPlaybackUrl() {
        server.enqueue(MockResponse().setBody("""{"playback_url":"${server.url("/stream")}"}"""))
        start("/api", "token" to "t=42")

        // The token request is expected to carry the token as its cookie and no X-Channel header.
        assertEquals(listOf("/api", "Agent", "http://ref/", "t=42", null), pathAndHeaders(nextRequest()))
        // The fetched playback_url is then requested with the channel's usual headers.
        assertEquals(listOf("/stream", "Agent", "http://ref/", "c=1", "news"), pathAndHeaders(nextRequest()))
    }

    @Test
    fun tokenChannelWithoutPlaybackUrlDoesNotPlay() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions from other threads, such as the IO coroutine, land here, and the
        // test requires that there are none.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // Both a failed reply and a body that is not JSON must end after the API request alone.
        for (reply in listOf(MockResponse().setResponseCode(404), MockResponse().setBody("not json"))) {
            server.enqueue(reply)
            start("/api", "token" to "t=42")
            assertEquals("/api", nextRequest()!!.path)
        }
        // Two quiet seconds show that neither launch went on to play.
        assertNull(nextRequest(2))
        assertEquals(listOf<Throwable>(), crashes)
    }

    @Test
    fun tapOnSubChannelSwitchesToIt() {
        val subChannels = listOf("one", "two").map {
            SubChannel("n", "", it, "c=$it", server.url("/$it").toString(), "", "", "", "", "Agent-$it",
                "http://$it/", "X-Channel", "", it, "", "")
        }
        val activity = start("/live", "Multi" to Gson().toJson(subChannels))
        assertEquals("/live", nextRequest()!!.path)

        val list = activity.findViewById<ListView>(R.id.sub_channels)!!
        // The ListView creates its rows only after it has been measured and laid out.
        list.measure(0, 0)
        list.layout(0, 0, 480, 800)
        assertEquals(listOf("one", "two"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        list.getChildAt(1).performClick()

        // The tap is expected to write the sub channel's URL into the intent and to play it with
        // that sub channel's own agent, referer, cookie and header value.
        assertEquals(server.url("/two").toString(), activity.intent.getStringExtra("url_media_item"))
        assertEquals(listOf("/two", "Agent-two", "http://two/", "c=two", "two"), pathAndHeaders(nextRequest()))
    }
}
