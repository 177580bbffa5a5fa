/*
 * Gives Gson the full List<SubChannel> type for parsing JSON arrays.
 */
package com.telrorio.inc.player

import com.google.gson.reflect.TypeToken
import com.telrorio.inc.models.SubChannel

class SubChannelListType : TypeToken<List<SubChannel>>()
