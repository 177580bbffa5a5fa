package com.telrorio.inc.player

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONException
import org.json.JSONObject

/**
 * tkn is sent as the Cookie header, and cookie is only passed on to updateUI.
 */
suspend fun fetchPlaybackUrl(link: String, ua: String, tkn: String, referer: String, activity: PlayerActivity, cookie: String) {
    val client = OkHttpClient()
    val request = Request.Builder()
        .url(link)
        .addHeader("User-Agent", ua)
        .addHeader("Cookie", tkn)
        .addHeader("Referer", referer)
        .build()

    try {
        // execute() blocks the calling thread, so callers must not run this on the main thread.
        val response = client.newCall(request).execute()
        // A non-2xx response is closed and dropped without any message.
        if (response.isSuccessful) {
            val responseBody = response.body?.string()
            val jsonObject = JSONObject(responseBody)
            val playbackUrl = jsonObject.getString("playback_url")
            activity.updateUI(playbackUrl,referer,cookie, ua)

        } else response.close()
    } catch (e: IOException) {
        // Only IOException and JSONException are caught here.
        println("Error executing the request: ${e.message}")
    } catch (e: JSONException) {
        println("Error reading the playback URL: ${e.message}")
    }
}
