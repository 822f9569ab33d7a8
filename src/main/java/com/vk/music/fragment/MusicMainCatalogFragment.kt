/*
 * Hosts the main music catalog with a MusicCatalogVh. createConfiguration reads owner id, ref and
 * KEY_URL into the configuration and keeps the QUERY argument as a search referrer.
 * createViewHolder hands that referrer to the holder, so the configuration must be created first.
 * Block events carrying "local_block_id" refresh a suggestion model shared through "music_search"
 * preferences. Back presses, scrolling, activity results and queries are forwarded to the holder
 * when it has the expected type.
 */
package com.vk.music.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockSearchSuggestion
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vk.catalog2.core.events.common.CatalogBlocksEvent
import com.vk.catalog2.core.events.common.CatalogBusEvent
import com.vk.catalog2.core.fragments.CatalogFragment
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.music.MusicCatalogVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.AppContextHolder
import com.vk.music.e.MusicCatalogConfiguration
import com.vk.music.logger.MusicLogger
import com.vk.music.k.MusicSuggestionModel
import com.vk.music.k.MusicSuggestionModelImpl as PrefsMusicSuggestionModel
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.NavigatorKeys
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vk.search.SearchPage
import com.vk.stat.scheme.SchemeStat
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class MusicMainCatalogFragment: CatalogFragment(), FragmentWithMiniAudioPlayer, CatalogOnClickListener,
    SearchPage {

    private val smallPlayerHelper = SmallPlayerHelper()
    private lateinit var searchRequestFactory: CatalogGetAudioSearchRequestFactory
    /**
     * This is the same "music_search" preference file used by MusicDiscoverSearchCatalogFragment,
     * so suggestions are shared between the two screens.
     */
    private val suggestionModel: MusicSuggestionModel = PrefsMusicSuggestionModel(
        AppContextHolder.context.getSharedPreferences(
            "music_search", Context.MODE_PRIVATE
        )
    )

    /**
     * Null until createConfiguration runs, and it stays null when the bundle has no QUERY.
     */
    private var searchReferrer: String? = null


    /**
     * Safe cast: an absent holder, or one of another type, gives null, so callers fall through
     * quietly.
     */
    private fun getMusicViewHolder() = getViewHolder() as? MusicCatalogVh

    override fun createConfiguration(bundle: Bundle): CatalogConfiguration {
        // getInt yields 0 when OWNER_ID is missing, and 0 makes fillTrackingScreen skip the item.
        val oid = bundle.getInt(NavigatorKeys.OWNER_ID)
        val ref = bundle.getString(NavigatorKeys.REF)
        val sectionArtistId = bundle.getString(NavigatorKeys.KEY_URL)
        searchReferrer = bundle.getString(NavigatorKeys.QUERY)
        return MusicCatalogConfiguration(oid, ref, sectionArtistId)
    }

    /**
     * The !! throws if the fragment has no arguments; KEY_URL is the same key read as
     * sectionArtistId.
     */
    private fun getSectionArgument() = arguments!!.getString(NavigatorKeys.KEY_URL)

    override fun createViewHolder(
        context: Context?,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        // A new factory is built on each holder creation, and its block id must match the filter
        // in subscribeToEvents.
        searchRequestFactory = CatalogGetAudioSearchRequestFactory(
            configuration.getRequestFactory(), suggestionModel, "local_block_id"
        )

        return MusicCatalogVh(this, configuration, params, searchRequestFactory, suggestionModel, searchReferrer)
    }

    override fun subscribeToEvents(eventBus: CatalogEventsBus): Disposable {
        // Only block events naming "local_block_id" pass the filter; each one reloads stored
        // suggestions.
        return eventBus
            .observe()
            .filter(
                Predicate { event ->
                    event is CatalogBlocksEvent && event.getData().getBlockIds().contains("local_block_id")
                }
            )
            .subscribe(
                Consumer<CatalogBusEvent> {
                    suggestionModel.refresh()
                },
                MusicLogger.getErrorLogger()?.let { Consumer<Throwable> { f -> it(f) } }
            )
    }

    override fun onBlockClick(position: Int, block: UIBlock) {
        when (position) {
            R.id.suggestion_search_field -> {
                val suggestion = block as? UIBlockSearchSuggestion
                if (suggestion != null) {
                    // Suggestion clicks search with the suggestion's title and context; unlike the
                    // discover screen, no query event is posted.
                    getMusicViewHolder()?.search(suggestion.getSuggestion().getTitle(), suggestion.getSuggestion().getSearchContext())
                }
            }
            R.id.recom_feed_clear_filters -> {
                // Clearing filters only scrolls to the top, and does so only when the holder is
                // scrollable.
                val holder = (getViewHolder() as? CatalogScrollableViewHolder)
                holder?.scrollToTop()
            }
            else -> finish()
        }
    }

    override fun fillTrackingScreen(screen: UiTrackingScreen) {
        // An owner id of 0 leaves the screen without an item; any other id attaches a music item
        // with that owner id and the KEY_URL argument.
        if (getCatalogConfiguration().getOwnerId() != 0) {
            screen.setItem(
                SchemeStat.EventItem(
                    SchemeStat.EventItem.Type.MUSIC,
                    null,
                    getCatalogConfiguration().getOwnerId(),
                    getSectionArgument()
                )
            )
        }
    }

    override fun onBackPressed(): Boolean {
        // When a holder exists its answer is final, even false; the base handler runs only when
        // there is no holder.
        return getMusicViewHolder()?.onBackPressed() ?: super.onBackPressed()
    }

    override fun scrollToTop() {
        getMusicViewHolder()?.scrollToTop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val superView = super.onCreateView(inflater, container, savedInstanceState)!!
        // The mini player is added only when MilkshakeHelper is disabled, and onDestroyView checks
        // the same condition.
        return if (!MilkshakeHelper.isEnabled()) {
            smallPlayerHelper.inflatePlayer(superView)
        } else {
            superView
        }
    }

    override fun onDestroyView() {
        if (!MilkshakeHelper.isEnabled()) smallPlayerHelper.unsubscribe()
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are forwarded to the holder, and the base implementation is not called.
        getMusicViewHolder()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setQuery(query: String?) {
        // Unlike the discover screen there is no repeat check: every call searches, and null
        // becomes an empty string.
        getMusicViewHolder()?.search(query ?: "", null)
    }

}
