/*
 * Shows search suggestions as one scrolling list that merges four adapters in order: recent-query
 * header, recent queries, related header and suggestion results. updateContent pulls both lists
 * from the suggestion model and shows each header only when its list has items. A model listener,
 * held while attached, reruns it on each query or data update. Picking any entry reports it
 * through suggestionsListener and stores it as a recent query, while the clear action on the
 * recent header empties the recent list through ResetListener.
 */
package com.vk.music.search.suggestions

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.widget.LifecycleListener
import com.vk.lists.MergedAdapter
import com.vk.music.m.o.a.MusicSearchSuggestionsHeaderAdapter
import com.vk.music.m.o.a.SearchSuggestionsListAdapter
import com.vk.music.model.MusicSearchSuggestionModel
import java.util.Collections

@SuppressLint("ViewConstructor")
class MusicSearchSuggestionsContainer(
    context: Context,
    private val model: MusicSearchSuggestionModel
) : RecyclerView(context) {
    private val recentHeaderAdapter: MusicSearchSuggestionsHeaderAdapter
    private val relatedHeaderAdapter: MusicSearchSuggestionsHeaderAdapter
    private val recentAdapter: SearchSuggestionsListAdapter
    private val resultsAdapter: SearchSuggestionsListAdapter
    private val modelListener: MusicSearchSuggestionModel.Listener
    var suggestionsListener: (String) -> Unit = {}

    fun updateContent() {

        recentAdapter.setItems(model.getRecentQueries())
        recentHeaderAdapter.setItem(if (model.getRecentQueries().isEmpty()) nullHeaderItem else headerItem)

        // Shown only for a non-null, non-empty list: an empty list hides the header, and null
        // hides it too.
        relatedHeaderAdapter.setItem(if (model.getSuggestions() != null && model.getSuggestions()?.isEmpty() != true) headerItem else nullHeaderItem)
        resultsAdapter.setItems(model.getSuggestions())
        // Null means the suggestions were never loaded, so a load is requested.
        if (model.getSuggestions() == null) {
            model.loadSuggestions()
        }
    }

    private fun onSuggestionSelected(suggestion: String) {
        suggestionsListener(suggestion)
        // Shows the recent header at once, since the chosen query is about to be added to the
        // recent list.
        recentHeaderAdapter.setItem(Any())
        model.addRecentQuery(suggestion)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        model.addListener(modelListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        model.removeListener(modelListener)
    }

    init {
        recentHeaderAdapter = MusicSearchSuggestionsHeaderAdapter(ClearClickListener(
            ResetListener()))
        relatedHeaderAdapter = MusicSearchSuggestionsHeaderAdapter()
        recentAdapter = SearchSuggestionsListAdapter { onSuggestionSelected(it) }
        resultsAdapter = SearchSuggestionsListAdapter { onSuggestionSelected(it) }
        adapter = MergedAdapter.of(recentHeaderAdapter, recentAdapter, relatedHeaderAdapter, resultsAdapter)
        layoutManager = LinearLayoutManager(context)
        modelListener = object : MusicSearchSuggestionModel.Listener {
            override fun onQueryUpdated(model: MusicSearchSuggestionModel, query: String) {
                updateContent()
            }

            override fun onUpdated(model: MusicSearchSuggestionModel) {
                updateContent()
            }

            override fun onError(model: MusicSearchSuggestionModel) {}
        }
    }

    companion object {
        // A non-null item shows a header, a null one hides it
        private val nullHeaderItem: Void? = null
        private val headerItem = Any()
    }

    /**
     * Its click handler is empty; clearing happens through reset, which ClearClickListener calls.
     */
    internal inner class ResetListener : LifecycleListener(), View.OnClickListener {
        override fun onClick(view: View) {}
        fun reset() {
            // Clears the model and the adapter directly, so the list and header empty without
            // waiting for a model update.
            model.clearRecentQueries()
            recentAdapter.setItems(Collections.emptyList())
            recentHeaderAdapter.setItem(null)
        }
    }
}
