/*
 * Feeds a ListView one row per sub channel, using the platform's simple_list_item_1 layout and
 * showing the sub channel's name. getView reuses a recycled row when the list passes one and sets
 * both its text and its click listener again, so a reused row always reports the sub channel now
 * at its position.
 */
package com.telrorio.inc.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.telrorio.inc.models.SubChannel

/** Shows the sub channels' names; a tap on a row hands that row's SubChannel to the listener. */
class SubChannelAdapter(
    private val subChannels: List<SubChannel>,
    private val listener: OnItemClickListener
) : BaseAdapter() {
    interface OnItemClickListener {
        fun onItemClick(subChannel: SubChannel)
    }

    override fun getCount(): Int = subChannels.size

    override fun getItem(position: Int): SubChannel = subChannels[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The cast holds because the root view of simple_list_item_1 is a TextView.
        val view = (convertView ?: LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)) as TextView
        view.text = getItem(position).name
        view.setOnClickListener { listener.onItemClick(getItem(position)) }
        return view
    }
}
