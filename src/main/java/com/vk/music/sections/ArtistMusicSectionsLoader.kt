/*
 * Turns audio.getAudiosByArtist pages into section lists for the sections model. The first page
 * also yields the artist header, and every non-empty page yields a tracks section. The list's
 * total is reused as the next offset.
 */
package com.vk.music.sections

import com.vk.api.audio.AudioGetAudiosByArtist
import com.vk.core.util.AppContextHolder
import com.vk.dto.common.data.VKList
import com.vk.dto.music.Artist
import com.vk.dto.music.Section
import com.vk.music.stats.MusicStatsRefer
import com.vtosters.lite.R
import io.reactivex.Observable

/**
 * The legacy artist page's sections (MusicArtistPageContainer): the artist (its header) and their
 * tracks (audio.getAudiosByArtist), page by page; the artist's name is their tracks'.
 */
class ArtistMusicSectionsLoader(private val artistId: String) : MusicSectionsLoader {

    override fun loadSections(refer: MusicStatsRefer, sectionId: String, offset: Int): Observable<VKList<Section>> =
        AudioGetAudiosByArtist(artistId, offset, PAGE_SIZE, refer.source).toUiObservable().map { tracks ->
            VKList<Section>().apply {
                if (offset == 0) add(Section(artistId, Section.Type.artist, null).apply {
                    // The name falls back to the id when the page has no tracks.
                    artist = Artist(artistId, tracks.firstOrNull()?.artist ?: artistId)
                    count = tracks.size
                    audios = ArrayList(tracks)
                    source = refer.source
                })
                if (tracks.isNotEmpty()) add(Section(TRACKS_SECTION_ID, Section.Type.audios_list,
                    AppContextHolder.context.getString(R.string.music_section_tracks)).apply {
                    audios = ArrayList(tracks)
                    count = tracks.size
                    source = refer.source
                })
                // Where the next page starts, 0 when this one was the last.
                total = if (tracks.size >= PAGE_SIZE) offset + tracks.size else 0
            }
        }

    private companion object {
        const val PAGE_SIZE = 50
        const val TRACKS_SECTION_ID = "artist_tracks"
    }
}
