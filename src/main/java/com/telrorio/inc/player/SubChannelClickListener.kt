/*
 * Switches PlayerActivity to a sub channel picked in the adapter: it tears down the current
 * player, rebuilds the activity's intent from the channel's fields, then starts a new player
 * directly with the same values.
 */
package com.telrorio.inc.player

import android.content.Intent

import com.google.android.exoplayer2.C
import com.telrorio.inc.adapter.SubChannelAdapter
import com.telrorio.inc.models.SubChannel

class SubChannelClickListener(private val activity: PlayerActivity) : SubChannelAdapter.OnItemClickListener {
    override fun onItemClick(subChannel: SubChannel) {
        // Stop and release the current player
        activity.currentVideoIndex = C.INDEX_UNSET
        activity.player?.stop()
        activity.releasePlayer()
        activity.clearStartPosition()
        // Replace the activity intent with one for the selected sub channel
        val intent = Intent(activity, PlayerActivity::class.java)
        intent.putExtra("catName", subChannel.parent)

        // tkn is added only when token is "y", and the same test sets the token flag passed to
        // initializePlayer.
        if (subChannel.token == "y"){
            intent.putExtra("token", subChannel.tkn)
        }
        intent.putExtra("url_media_item", subChannel.link)
        intent.putExtra("channelName", subChannel.name)
        intent.putExtra("ua", subChannel.ua)
        intent.putExtra("Referer", subChannel.Referer)
        intent.putExtra("headersName", subChannel.headersName)
        intent.putExtra("headersValue", subChannel.headersValue)
        intent.putExtra("cookie", subChannel.cookie)
        intent.putExtra("banner", subChannel.banner)
        // Multi and server are fixed for every sub channel, whatever the channel's own multi field
        // holds.
        intent.putExtra("Multi", "x")
        intent.putExtra("server", true)



        // Assigning activity.intent swaps the extras in place; no new activity is launched.
        activity.intent = intent
        activity.initializePlayer(
            subChannel.link, subChannel.ua, subChannel.Referer,
            subChannel.headersName, subChannel.headersValue,
            subChannel.cookie, subChannel.banner, ad = true,
            server = true, subChannel.name, token = subChannel.token == "y", tkn = subChannel.tkn
        )
    }
}
