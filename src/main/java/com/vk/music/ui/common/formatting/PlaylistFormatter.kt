/*
 * Turns a playlist's fields into display strings. Every builder drops the parts that are missing
 * and joins the rest with " · ". When every part is missing, the result is an empty string. The
 * snippet methods are built from the owners, year and genres methods. Both info methods share
 * formatTotals for track counts and durations.
 */
package com.vk.music.ui.common.formatting

import android.content.Context
import androidx.annotation.AttrRes
import com.vk.dto.music.Genre
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vtosters.lite.R
import java.text.DateFormat
import java.util.Date

/** The texts the playlist screens show of a playlist: title, owners, year and genres, totals. */
object PlaylistFormatter {

    /** The title; the explicit mark's tint [explicitTintAttr] is not drawn (no playlist is marked). */
    @JvmStatic
    fun formatTitle(context: Context, playlist: Playlist, @AttrRes explicitTintAttr: Int): CharSequence =
        playlist.title ?: ""

    /** Who made it: the album's artists, else its owner's name. */
    @JvmStatic
    fun formatOwners(context: Context, playlist: Playlist): String = when {
        // The album's main artists win and are joined with commas, for example "A, B".
        playlist.mainArtists.isNotEmpty() -> playlist.mainArtists.joinToString(", ") { it.name }
        // The next choice is the artist string. If neither is set, the owner's name is used, and
        // an empty string if there is no owner either.
        !playlist.artist.isNullOrEmpty() -> playlist.artist
        else -> playlist.owner?.name ?: ""
    }

    /** "2020 · Rock, Pop": the year (where known) and the genres. */
    @JvmStatic
    fun formatYearAndGenres(context: Context, year: Int, genres: List<Genre>?): String =
        listOfNotNull(year.takeIf { it > 0 }?.toString(), genres?.takeIf { it.isNotEmpty() }?.joinToString(", ") { it.name })
            .joinToString(" · ")

    /**
     * Same as formatYearAndGenres.
     */
    @JvmStatic
    fun format(context: Context, year: Int, genres: List<Genre>?): String = formatYearAndGenres(context, year, genres)

    /** When the server last changed it, empty where it gave no time. */
    @JvmStatic
    fun formatUpdateTime(context: Context, updateTime: Long): String =
        if (updateTime <= 0) "" else context.getString(R.string.music_playlist_updated,
            DateFormat.getDateInstance(DateFormat.MEDIUM).format(Date(updateTime * 1000)))

    /**
     * Same as formatUpdateTime.
     */
    @JvmStatic
    fun format(context: Context, updateTime: Long): String = formatUpdateTime(context, updateTime)

    /** A list's first line under a playlist: who made it, with its year or update time. */
    @JvmStatic
    fun formatFirstSnippet(context: Context, playlist: Playlist): CharSequence =
        listOf(formatOwners(context, playlist), if (playlist.isAlbum()) formatYearAndGenres(context, playlist.year, null) else "")
            .filter { it.isNotEmpty() }.joinToString(" · ")

    /** A list's second line: [main], then [extra] where given. */
    @JvmStatic
    fun formatSecondSnippet(context: Context, main: String?, extra: String?): CharSequence =
        listOfNotNull(main, extra).filter { it.isNotEmpty() }.joinToString(" · ")

    /** The footer under its tracks: how many tracks it has and how long they play. */
    @JvmStatic
    fun formatPlaylistInfo(context: Context, playlist: Playlist, tracks: List<MusicTrack>): String =
        formatTotals(context, maxOf(playlist.tracksCount, tracks.size), tracks.sumOf { it.duration })

    @JvmStatic
    fun formatTracksInfo(context: Context, tracks: List<MusicTrack>): String =
        formatTotals(context, tracks.size, tracks.sumOf { it.duration })

    /**
     * seconds is the sum of the tracks' durations.
     */
    private fun formatTotals(context: Context, count: Int, seconds: Int): String {
        val res = context.resources
        // Rounds up to whole minutes: 61 s gives 2, and 0 s gives 0.
        val minutes = (seconds + 59) / 60
        // From 60 minutes up, whole hours are shown, rounded down: 61 minutes gives "1 hour", and
        // so does 119. Below that, minutes are shown.
        return res.getQuantityString(R.plurals.music_tracks, count, count) + " · " +
            if (minutes >= 60) res.getQuantityString(R.plurals.music_hours, minutes / 60, minutes / 60)
            else res.getQuantityString(R.plurals.music_minutes, minutes, minutes)
    }
}
