/*
 * Sets up the catalog screen for one artist's page. It loads that artist's catalog, supplies its
 * own view holders for some track and artist blocks, and leaves every other case to
 * VkCatalogConfiguration. Its only state is artistId, which saveState writes to a Bundle and the
 * Bundle constructor reads back under the same key.
 */
package com.vk.music.e

import android.os.Bundle
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.api.dto.CatalogCatalog
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogResponse
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.api.music.CatalogGetAudioArtist
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.common.EmptyVh
import com.vk.catalog2.core.holders.music.artist.ArtistInfoVh
import com.vk.catalog2.core.holders.video.MusicArtistPageVideoSliderItemVh
import com.vk.catalog2.core.holders.video.VideoItemNoAutoPlayVh
import com.vk.music.d.MusicArtistModelImpl
import io.reactivex.Observable

class MusicArtistCatalogConfiguration(private val artistId: String) : VkCatalogConfiguration(0, null) {
    /**
     * When the key is missing, the value falls back to an empty string instead of null, which
     * keeps artistId non-null.
     */
    constructor(bundle: Bundle) : this(bundle.getString("__ART_CTLG_ARTIST_ID__", ""))

    override fun createViewHolder(
        dataType: CatalogDataType,
        viewType: CatalogViewType,
        block: UIBlock,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        return when (dataType) {
            // Track blocks in these two view types get a MusicArtistPageVideoSliderItemVh wrapped
            // in VideoItemNoAutoPlayVh, which is given the video router from params.
            CatalogDataType.DATA_TYPE_MUSIC_TRACKS -> when (viewType) {
                CatalogViewType.MUSIC_TRACK_NO_COVER_CAROUSEL, CatalogViewType.MUSIC_TRACK_COMPACT_LIST -> {
                    VideoItemNoAutoPlayVh(MusicArtistPageVideoSliderItemVh(
                        2131558695,
                        2131165981,
                        2131233385,
                        params.videoRouter()
                    ))
                }
                else -> super.createViewHolder(dataType, viewType, block, params)
            }
            CatalogDataType.DATA_TYPE_ARTIST -> when (viewType) {
                // An artist slider gets ArtistInfoVh only when params.showArtistInfo() is true,
                // and EmptyVh otherwise. Each ArtistInfoVh receives its own new
                // MusicArtistModelImpl, which keeps no state.
                CatalogViewType.MUSIC_ARTIST_SLIDER -> if (params.showArtistInfo()) {
                    ArtistInfoVh(params.router(), params.playerModel(), MusicArtistModelImpl())
                } else {
                    EmptyVh()
                }
                else -> return super.createViewHolder(dataType, viewType, block, params)
            }
            else -> super.createViewHolder(dataType, viewType, block, params)
        }
    }

    /**
     * The offset and from arguments are ignored, so every call asks for the same catalog, built
     * from ownerId() and artistId.
     */
    override fun loadCatalog(offset: Int, from: String?): Observable<CatalogResponse<CatalogCatalog>> =
        CatalogGetAudioArtist(ownerId(), artistId).toObservable()

    /**
     * The key must match the one the Bundle constructor reads, or the restored configuration gets
     * an empty artist id.
     */
    override fun saveState(): Bundle = super.saveState().apply {
        putString("__ART_CTLG_ARTIST_ID__", artistId)
    }
}
