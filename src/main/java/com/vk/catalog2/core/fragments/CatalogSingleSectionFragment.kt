/*
 * Shows one section as a plain scrolling list of tracks. The holder it makes loads the owner's
 * tracks through the configuration's request factory. It binds them to a MusicTracksVh under the
 * title from the arguments. Each bind replaces any load still running, and unbind cancels it, so
 * only the latest answer reaches the list.
 */
package com.vk.catalog2.core.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.music.MusicTracksVh
import com.vk.music.e.MusicCatalogConfiguration
import com.vk.music.logger.MusicLogger
import com.vk.navigation.NavigatorKeys
import io.reactivex.disposables.Disposable

/**
 * A catalog screen of one section, with no tabs or search: the owner's tracks that the
 * configuration's requests load, under the screen's title; a tap plays them from that track.
 */
abstract class CatalogSingleSectionFragment : CatalogFragment() {

    /** The configuration of the section, from the screen's arguments. */
    abstract fun createCatalogConfiguration(savedInstanceState: Bundle?): CatalogConfiguration

    /**
     * The parameter receives the fragment's arguments, or an empty Bundle, not a saved state.
     */
    override fun createConfiguration(bundle: Bundle): CatalogConfiguration = createCatalogConfiguration(bundle)

    override fun createViewHolder(
        context: Context?,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder = SectionVh(configuration, params, arguments?.getString(NavigatorKeys.TITLE))

    private class SectionVh(
        private val configuration: CatalogConfiguration,
        params: CatalogEntryPointParams,
        private val title: String?
    ) : CatalogScrollableViewHolder {
        // One track holder for the holder's whole life, made with the configuration's ref.
        private val tracks = MusicTracksVh(params, configuration.getRef())
        private var scroll: ScrollView? = null
        private var request: Disposable? = null

        override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View =
            ScrollView(inflater.context).apply {
                // A ScrollView holds a single child, here the tracks view.
                addView(tracks.createView(inflater, this, savedInstanceState))
                scroll = this
            }

        override fun bind(block: UIBlock) {
            // A MusicCatalogConfiguration gives its owner through getCatalogOwnerId; any other
            // configuration gives it through getOwnerId.
            val ownerId = (configuration as? MusicCatalogConfiguration)?.getCatalogOwnerId() ?: configuration.getOwnerId()
            request?.dispose()
            // A failure leaves the list as it was.
            request = configuration.getRequestFactory().loadTracks(ownerId).subscribe({
                // The tracks are wrapped as a LIST block of music tracks under the bound block's
                // id, with no artist.
                tracks.bind(UIBlockList(block.blockId, CatalogDataType.DATA_TYPE_MUSIC_TRACKS, CatalogViewType.LIST, title, it, null))
            }, { MusicLogger.e(it) })
        }

        override fun unbind() {
            // Disposing first keeps an answer that arrives after unbind from binding to a holder
            // that is gone.
            request?.dispose()
            tracks.unbind()
        }

        override fun scrollToTop() {
            scroll?.scrollTo(0, 0)
        }
    }
}
