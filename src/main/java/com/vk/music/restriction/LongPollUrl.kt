/*
 * Holds the parts of a long-poll URL. parse splits a URL into its base without the query and its
 * ts, wait, key, id and act parameters. buildUrl joins them back, and setTs lets the caller move
 * ts forward between polls.
 */
package com.vk.music.restriction

import android.annotation.SuppressLint
import android.net.Uri

data class LongPollUrl(
    private val baseUrl: String? = null,
    private var ts: Long = 0,
    private val wait: Long = 0,
    private val key: String? = null,
    private val id: String? = null,
    private val act: String? = null
) {
    fun buildUrl(): String {
        // Null fields appear as the literal text null. Parameters always come out in this fixed
        // order, whatever order the parsed URL had.
        return "$baseUrl?act=$act&key=$key&wait=$wait&ts=$ts&id=$id"
    }

    fun setTs(ts: Long) {
        this.ts = ts
    }

    companion object {
        @SuppressLint("NewApi")
        fun parse(url: String?): LongPollUrl {
            // A null URL yields null strings and zero numbers.
            if (url == null) return LongPollUrl()
            val uri = Uri.parse(url)
            val baseUrl = uri
                    .buildUpon()
                    .clearQuery()
                    .build()
                    .toString()

            return LongPollUrl(
                    baseUrl,
                    uri.getQueryParameter("ts")?.toLong() ?: 0,
                    uri.getQueryParameter("wait")?.toLong() ?: 0,
                    uri.getQueryParameter("key"),
                    uri.getQueryParameter("id"),
                    uri.getQueryParameter("act")
            )
        }
    }
}
