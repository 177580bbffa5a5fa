/*
 * Holds one sub channel as plain strings; SubChannelClickListener copies most fields into intent
 * extras and treats token "y" as a flag.
 */
package com.telrorio.inc.models

data class SubChannel(
    val token: String,
    val tkn: String,
    val name: String,
    val cookie: String,
    val link: String,
    val logo: String,
    val multi: String,
    val type: String,
    val parent: String,
    val ua: String,
    val Referer: String,
    val headersName: String,
    val banner: String,
    val headersValue: String,
    val ads: String,
    val priority: String
)
