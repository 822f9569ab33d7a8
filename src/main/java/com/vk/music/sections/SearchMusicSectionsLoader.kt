/*
 * Builds a search's pages from two requests that are joined with zip. Every page asks audio.search
 * for PAGE_SIZE tracks at the offset. The first page also asks for the catalog block named by
 * ARTISTS_BLOCK_PREFIX plus the query. Later pages pass an empty list in its place, so zip still
 * emits once. The combined result holds one tracks section, then the artist blocks that have
 * images. Its total tells the list where the next page starts.
 */
package com.vk.music.sections

import com.vk.api.audio.AudioGetCatalogBlockById
import com.vk.api.audio.AudioSearch
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicTrack
import com.vtosters.lite.R
import io.reactivex.functions.BiFunction
import com.vk.dto.common.data.VKList
import com.vk.dto.music.Section
import com.vk.music.stats.MusicStatsRefer
import io.reactivex.Observable

/**
 * Loads the sections of a search: the tracks whose artist or title holds [query] (audio.search),
 * one page at a time, as a section of tracks, and on the first page the artists whose name holds
 * it (the catalog block "artists:QUERY", its "show all" the whole block). A blank query loads nothing. Offsets count
 * tracks; a page's total is the offset of the next page (0: no more).
 */
class SearchMusicSectionsLoader : MusicSectionsLoader {

    /**
     * Read once at the start of each load. Changing it while a request is in flight does not
     * affect that request.
     */
    var query: String = ""

    /** The context of the suggestion the query came from, kept for the next search. */
    var searchContext: String? = null
        private set

    /**
     * The only way to change searchContext from outside, since its setter is private.
     */
    fun setSearchContext(context: String?) {
        searchContext = context
    }

    override fun loadSections(refer: MusicStatsRefer, sectionId: String, offset: Int): Observable<VKList<Section>> {
        // The query is copied so that both requests and the blank check use the same value.
        val q = query
        // A blank query gives an empty observable that completes without emitting, so no page is
        // added.
        if (q.isBlank()) return Observable.empty()
        // The first page also gives the artists whose name holds the query (a catalog block).
        val artists: Observable<List<Section>> = if (offset > 0) Observable.just(emptyList()) else
            AudioGetCatalogBlockById.Builder(ARTISTS_BLOCK_PREFIX + q, null).count(ARTISTS_PREVIEW).build()
                .toUiObservable().map { listOf(it) }
        // Zip waits for both requests. If either one fails, the whole page fails.
        return Observable.zip(AudioSearch(q, offset, PAGE_SIZE).toUiObservable(), artists, BiFunction { tracks: List<MusicTrack>, blocks: List<Section> ->
            val page = VKList<Section>()
            if (tracks.isNotEmpty()) {
                // The tracks are put under the fixed id SEARCH_SECTION_ID, with a localized title.
                // No section is added when the search finds no tracks.
                page.add(Section(SEARCH_SECTION_ID, Section.Type.audios, AppContextHolder.context.getString(R.string.music_section_tracks)).apply {
                    audios = ArrayList(tracks)
                    source = refer.source
                    count = tracks.size
                })
            }
            // Artist blocks with no custom images are dropped, just as in the recommended loader.
            blocks.filter { !it.customImages.isNullOrEmpty() }.forEach { page.add(it.apply { source = refer.source }) }
            // The page's total is where the next page starts, 0 when there is none (a page short of
            // PAGE_SIZE is the last).
            page.total = if (tracks.size >= PAGE_SIZE) offset + tracks.size else 0
            page
        })
    }

    companion object {
        const val PAGE_SIZE = 50
        const val SEARCH_SECTION_ID = "search"
        const val ARTISTS_BLOCK_PREFIX = "artists:"
        const val ARTISTS_PREVIEW = 10
    }
}
