/*
 * Holds the state behind music search: the query, kept in a search sections loader; a sections
 * model that loads results through that loader; and a suggestion model that keeps history in
 * private shared preferences. applyQuery marks a query pending, and the next sections data change
 * records it as submitted and tells view listeners to clear. Choosing a smart suggestion section
 * records its title and sends it to the listeners. The force-open flag and the child models' state
 * go through saveState and restoreState. Start and destroy are forwarded to the player and
 * sections models.
 */
package com.vk.music.search

import android.content.Context
import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.SearchSuggestion
import com.vk.dto.music.Section
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.ObservableModel
import com.vk.music.model.MusicSearchSuggestionModel
import com.vk.music.model.MusicSearchSuggestionModelImpl
import com.vk.music.player.PlayerModel
import com.vk.music.search.MusicSearchModel.MusicSearchListener
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.sections.MusicSectionsModelImpl
import com.vk.music.sections.SearchMusicSectionsLoader
import com.vk.music.stats.MusicStatsTracker
import com.vtosters.lite.utils.ModelHelper

class MusicSearchModelImpl(
    initialQuery: String = "",
    private var forceOpenResults: Boolean = false,
    context: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.SEARCH,
    private val playerModel: PlayerModel,
    model: BoomModel,
    bridge: AuthBridge,
    tracker: MusicStatsTracker
) : ObservableModel<MusicSearchListener>(), MusicSearchModel {

    /**
     * Source of the query: query reads it back and applyQuery writes it.
     */
    private val sectionsRequester = SearchMusicSectionsLoader()
    val sectionsModel =
        MusicSectionsModelImpl(
            sectionsRequester = sectionsRequester,
            context = context,
            syncHeaderDisabled = true,
            playerModel = playerModel,
            model = model,
            bridge = bridge,
            tracker = tracker
        )
    /**
     * Uses the preferences file "music_search" in private mode.
     */
    val suggestionModel: MusicSearchSuggestionModel = MusicSearchSuggestionModelImpl(
        AppContextHolder.context.getSharedPreferences("music_search", Context.MODE_PRIVATE)
    )
    val query: String get() = sectionsRequester.query
    /**
     * Raised by applyQuery and cleared by the next onDataChanged, so each applied query is
     * recorded as submitted once.
     */
    private var queryPending = false
    val isForceOpenResults get() = forceOpenResults

    /**
     * Runs after the properties above and before sectionsListener is set, so it may only touch
     * sectionsRequester and queryPending; an empty initialQuery still marks a pending query.
     */
    init {
        applyQuery(initialQuery)
    }

    private val sectionsListener = object : MusicSectionsModel.MusicSectionsListener {
        override fun onSectionChanged(section: Section, action: Any?) {
            // Only smart-suggestion sections whose action is a SearchSuggestion are handled; the
            // suggestion's search context is passed to the loader.
            if (section.type == Section.Type.suggestions_smart && action is SearchSuggestion) {
                sectionsRequester.setSearchContext(action.getSearchContext())
                val title = action.getTitle()

                // A selection is recorded in history only when no applied query is waiting for
                // data.
                if (!queryPending) suggestionModel.onSuggestionSelected(title)

                // Listeners receive the title, and the container puts it into the search bar.
                notifyObservers(QueryTitleAction(title))
            }
        }

        override fun onDataChanged() {
            // Example: applyQuery("rock") sets the flag; the next data change calls
            // onQuerySubmitted("rock") and clears it, and later data changes only notify clear.
            if (queryPending) {
                queryPending = false
                suggestionModel.onQuerySubmitted(query)
            }
            notifyObservers(NotifyClearAction)
        }

        // Load and refresh events are ignored.
        override fun onLoadError(model: MusicSectionsModel, exception: VKApiExecutionException) {}

        override fun onLoadFinished(model: MusicSectionsModel) {}

        override fun onLoadStarted(model: MusicSectionsModel) {}

        override fun onRefreshError(model: MusicSectionsModel, exception: VKApiExecutionException) {}
    }

    override fun onStart() {
        ModelHelper.start(playerModel, sectionsModel)
    }

    /**
     * A bundle without the key restores false.
     */
    override fun restoreState(bundle: Bundle) {
        forceOpenResults = bundle.getBoolean(MUSIC_STATE_FORCE_OPEN_RESULTS)
        ModelHelper.restoreState(bundle, sectionsModel, suggestionModel)
    }

    /**
     * Each view listener also attaches sectionsListener, so section events are followed only while
     * a view listens; removeListener undoes both.
     */
    override fun addListener(listener: MusicSearchListener) {
        addObserver(listener)
        sectionsModel.addListener(sectionsListener)
    }

    override fun removeListener(listener: MusicSearchListener) {
        removeObserver(listener)
        sectionsModel.removeListener(sectionsListener)
    }

    /**
     * Writes the same key that restoreState reads, next to the child models' state.
     */
    override fun saveState(): Bundle {
        return Bundle().apply {
            putBoolean(MUSIC_STATE_FORCE_OPEN_RESULTS, forceOpenResults)
            ModelHelper.saveState(this, sectionsModel, suggestionModel)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the same two models that onStart starts.
        ModelHelper.release(playerModel, sectionsModel)
    }

    /**
     * Acceptors given to notifyObservers, each calling one listener method.
     */
    private object NotifyClearAction : ObservableModel.Acceptor<MusicSearchListener> {
        override fun accept(listener: MusicSearchListener) {
            listener.onSearchCleared()
        }
    }

    private class QueryTitleAction(private val title: String) : ObservableModel.Acceptor<MusicSearchListener> {
        override fun accept(listener: MusicSearchListener) {
            listener.onSearchQueryChanged(title)
        }
    }

    /**
     * The flag is raised before the loader's query changes, so a data change that follows records
     * this query.
     */
    override fun applyQuery(query: String) {
        queryPending = true
        sectionsRequester.query = query
    }

    companion object {
        private const val MUSIC_STATE_FORCE_OPEN_RESULTS = "forceOpenResults"
    }
}
