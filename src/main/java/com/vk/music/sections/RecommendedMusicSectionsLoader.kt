/*
 * Loads one page for the recommended tab: the catalog's artists block, or nothing. Any offset
 * above zero returns an empty observable, so there is never a second page. The first page asks the
 * server for the block with a preview count, then wraps the reply in a list, tagged with the
 * caller's source.
 */
package com.vk.music.sections

import com.vk.api.audio.AudioGetCatalogBlockById
import com.vk.dto.common.data.VKList
import com.vk.dto.music.Section
import com.vk.music.stats.MusicStatsRefer
import io.reactivex.Observable

/**
 * The legacy music screen's recommended tab: one page, the catalog's block of artists
 * (audio.getCatalogBlockById "artists"); its "show all" pages through the block.
 */
class RecommendedMusicSectionsLoader : MusicSectionsLoader {

    override fun loadSections(refer: MusicStatsRefer, sectionId: String, offset: Int): Observable<VKList<Section>> {
        if (offset > 0) return Observable.empty()
        return AudioGetCatalogBlockById.Builder(ARTISTS_BLOCK, null).count(PREVIEW).build().toUiObservable().map { block ->
            VKList<Section>().apply {
                // The block is kept only when it has custom images; otherwise the page is an empty
                // list. The block itself is changed in place to carry refer.source.
                if (!block.customImages.isNullOrEmpty()) add(block.apply { source = refer.source })
            }
        }
    }

    private companion object {
        const val ARTISTS_BLOCK = "artists"
        const val PREVIEW = 10
    }
}
