package com.telrorio.inc.player

import android.content.Intent

import com.telrorio.inc.adapter.SubChannelAdapter
import com.telrorio.inc.models.SubChannel

class SubChannelClickListener(private val activity: PlayerActivity) : SubChannelAdapter.OnItemClickListener {
    override fun onItemClick(subChannel: SubChannel) {
        // Stop and release the current player
        activity.currentVideoIndex = -1
        activity.player?.stop()
        activity.releasePlayer()
        activity.clearStartPosition()
        // Replace the activity intent with one for the selected sub channel
        val intents = Intent(activity, PlayerActivity::class.java)
        intents.putExtra("catName", subChannel.parent)

        // The token is added only when the flag is exactly "y".
        if (subChannel.token == "y"){
            intents.putExtra("token", subChannel.tkn)
        }
        intents.putExtra("url_media_item", subChannel.link)
        intents.putExtra("channelName", subChannel.name)
        intents.putExtra("ua", subChannel.ua)
        intents.putExtra("Referer", subChannel.Referer)
        intents.putExtra("headersName", subChannel.headersName)
        intents.putExtra("headersValue", subChannel.headersValue)
        intents.putExtra("cookie", subChannel.cookie)
        intents.putExtra("banner", subChannel.banner)
        intents.putExtra("Multi", "x")
        intents.putExtra("server", true)



        // The intent is replaced so that later reads of its extras see the sub channel, not the
        // original one.
        activity.intent = intents
        activity.initializePlayer(
            subChannel.link, subChannel.ua, subChannel.Referer,
            subChannel.headersName, subChannel.headersValue,
            subChannel.cookie, subChannel.banner, ad = true,
            s = true, subChannel.name, token = subChannel.token == "y", tkn = subChannel.tkn
        )
    }
}
