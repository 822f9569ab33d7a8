/*
 * Hosts music search results inside the discover search screen. createViewHolder wraps the
 * configuration's request factory in a search factory tied to the suggestion model and the block
 * id "local_block_id". It also subscribes to the commands bus, then returns a
 * MusicSearchCatalogVh. Block events carrying that id and any catalog command refresh the
 * suggestion model. Queries come from setQuery and from suggestion clicks, and both reach the
 * holder's search.
 */
package com.vk.music.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import core.util.rx.RxBus
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockSearchSuggestion
import com.vk.catalog2.core.events.CatalogCommandsBus
import com.vk.catalog2.core.events.CatalogEventsBus
import com.vk.catalog2.core.events.common.CatalogBlocksEvent
import com.vk.catalog2.core.events.common.CatalogBusEvent
import com.vk.catalog2.core.events.common.CatalogCommand
import com.vk.catalog2.core.fragments.CatalogFragment
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.holders.music.MusicSearchCatalogVh
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.util.AppContextHolder
import com.vk.music.e.MusicSearchCatalogConfiguration
import com.vk.music.logger.MusicLogger
import com.vk.music.k.MusicSuggestionModel
import com.vk.music.k.MusicSuggestionModelImpl as PrefsMusicSuggestionModel
import com.vk.music.view.SmallPlayerHelper
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vk.search.SearchPage
import com.vk.search.fragment.DiscoverSearchFragment
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

class MusicDiscoverSearchCatalogFragment : CatalogFragment(), FragmentWithMiniAudioPlayer, CatalogOnClickListener,
    SearchPage {

    private val smallPlayerHelper = SmallPlayerHelper()
    /**
     * Suggestions are stored in private "music_search" preferences, the same file
     * MusicMainCatalogFragment opens, so both screens see one suggestion store.
     */
    private val suggestionModel: MusicSuggestionModel = PrefsMusicSuggestionModel(
        AppContextHolder.context.getSharedPreferences("music_search", Context.MODE_PRIVATE)
    )

    /**
     * Holds the last query given to setQuery, so a repeat of it can be skipped.
     */
    private var query: String? = null
    /**
     * Assigned only in createViewHolder; reading it before that throws.
     */
    private lateinit var searchRequestFactory: CatalogGetAudioSearchRequestFactory
    private var commandSubscription: Disposable? = null

    /**
     * This is a plain cast, so a holder of another type throws ClassCastException; a null holder
     * gives null.
     */
    private fun getSearchViewHolder() = getViewHolder() as MusicSearchCatalogVh?

    override fun createConfiguration(bundle: Bundle): CatalogConfiguration {
        // getBoolean yields false when the "withSearchToolbar" key is absent.
        return MusicSearchCatalogConfiguration(bundle.getBoolean("withSearchToolbar"))
    }

    override fun createViewHolder(
        context: Context?,
        block: UIBlock,
        configuration: CatalogConfiguration,
        params: CatalogEntryPointParams
    ): CatalogViewHolder {
        // The flag is read from the stored configuration rather than the parameter, and it
        // defaults to true when that configuration is not a MusicSearchCatalogConfiguration.
        val withSearchToolbar = (getCatalogConfiguration() as? MusicSearchCatalogConfiguration)?.isWithSearchToolbar() ?: true
        // "local_block_id" must equal the id filtered in subscribeToEvents, or suggestion
        // refreshes will not fire.
        searchRequestFactory = CatalogGetAudioSearchRequestFactory(
            configuration.getRequestFactory(), suggestionModel, "local_block_id"
        )
        // Subscribed on each view holder creation; the previous disposable is disposed before
        // it is replaced, and the last one is disposed in onDestroy.
        subscribeToCommands(params.commandsBus())
        return MusicSearchCatalogVh(
            this,
            configuration, params, searchRequestFactory, withSearchToolbar, suggestionModel,
            // layout resource
            2131558651
        )
    }

    override fun subscribeToEvents(eventBus: CatalogEventsBus): Disposable {
        // Only CatalogBlocksEvent instances whose block ids include "local_block_id" get through;
        // each one reloads the suggestion model.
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
        // Position is compared with a view id: the suggestion field runs a search, and any other
        // value closes the screen.
        when (position) {
            R.id.suggestion_search_field -> {
                val suggestion = block as? UIBlockSearchSuggestion
                if (suggestion != null) {
                    getSearchViewHolder()?.search(suggestion.getSuggestion().getTitle(), suggestion.getSuggestion().getSearchContext())
                    // The chosen title is also posted on the global RxBus as a SearchQueryEvent,
                    // so listeners outside this fragment receive the query.
                    RxBus.getInstance().post(DiscoverSearchFragment.SearchQueryEvent(suggestion.getSuggestion().getTitle()))
                }
            }
            else -> finish()
        }
    }

    override fun scrollToTop() {
        (getViewHolder() as? CatalogScrollableViewHolder)?.scrollToTop()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val superView = super.onCreateView(inflater, container, savedInstanceState)!!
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

    override fun onDestroy() {
        // Disposed here rather than in onDestroyView, so commands keep refreshing suggestions
        // while the view is gone.
        commandSubscription?.dispose()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        getSearchViewHolder()?.onActivityResult(requestCode, resultCode, data)
    }

    override fun setQuery(query: String?) {
        // Equal queries, including two nulls, return early; calling setQuery("abc") twice searches
        // only once.
        if (this.query == query) return
        this.query = query
        // A null query searches for an empty string, with no search context.
        getSearchViewHolder()?.search(query ?: "", null)
    }

    private fun subscribeToCommands(commandsBus: CatalogCommandsBus) {
        // The old subscription is disposed first, so a recreated holder does not leave two
        // subscriptions that each refresh on one command.
        commandSubscription?.dispose()
        // Every CatalogCommand, of any subtype, triggers a refresh.
        commandSubscription = commandsBus.observe().ofType(CatalogCommand::class.java).subscribe(
            Consumer {
                suggestionModel.refresh()
            },
            MusicLogger.getErrorLogger()?.let { Consumer<Throwable> { f -> it(f) } }
        )
    }

    companion object DefaultHolder
}
