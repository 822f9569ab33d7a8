/*
 * Builds a music search screen from nested catalog holders: a header block, a column of
 * recent-search rows, a placeholder block and a MusicTracksVh, stacked in one LinearLayout in that
 * order. search is the single entry point. An empty query shows the suggestions from the
 * suggestion model; a non-empty one runs the search request and binds the results into the tracks
 * holder. Only one request is live at a time, because search disposes the previous one first. The
 * header and placeholder exist only when the configuration is a VkCatalogConfiguration; otherwise
 * they are null and every step touching them is skipped.
 */
package com.vk.catalog2.core.holders.music

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.vk.catalog2.core.CatalogConfiguration
import com.vk.catalog2.core.CatalogEntryPointParams
import com.vk.catalog2.core.VkCatalogConfiguration
import com.vk.catalog2.core.api.dto.CatalogDataType
import com.vk.catalog2.core.api.dto.CatalogViewType
import com.vk.catalog2.core.api.music.CatalogGetAudioSearchRequestFactory
import com.vk.catalog2.core.blocks.UIBlock
import com.vk.catalog2.core.blocks.UIBlockList
import com.vk.catalog2.core.blocks.UIBlockSearchSuggestion
import com.vk.catalog2.core.holders.common.CatalogScrollableViewHolder
import com.vk.catalog2.core.holders.common.CatalogViewHolder
import com.vk.catalog2.core.util.CatalogOnClickListener
import com.vk.dto.music.SearchSuggestion
import com.vk.music.k.MusicSuggestionModel
import com.vk.music.logger.MusicLogger
import com.vtosters.lite.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * The music search of a catalog: with no query, the recent searches (a tap searches one again,
 * "Clear" empties them); with a query, the tracks found or the placeholder when there are none.
 * The query field shows only [withSearchToolbar]; otherwise the enclosing search gives the query.
 */
class MusicSearchCatalogVh(
    private val clickListener: CatalogOnClickListener,
    private val configuration: CatalogConfiguration,
    private val params: CatalogEntryPointParams,
    private val searchRequestFactory: CatalogGetAudioSearchRequestFactory,
    private val withSearchToolbar: Boolean,
    private val suggestionModel: MusicSuggestionModel,
    private val layoutRes: Int
) : CatalogScrollableViewHolder {

    /**
     * Gets the configuration's ref, so a tap on a found track starts playback with that source.
     */
    private val tracks = MusicTracksVh(params, configuration.getRef())
    /**
     * Used as the heading above the suggestions; showSuggestions hides its view whenever there are
     * none.
     */
    private val header = blockHolder(CatalogDataType.DATA_TYPE_BLOCKS, CatalogViewType.BLOCKS_PLAIN)
    private val placeholder = blockHolder(CatalogDataType.DATA_TYPE_EMPTY, CatalogViewType.INTERNAL_PLACEHOLDER)
    /**
     * Holds the commands-bus subscription made in createView. unbind calls clear rather than
     * dispose, so the composite can take new subscriptions afterwards.
     */
    private val disposables = CompositeDisposable()
    /**
     * The current suggestions or search request, disposed whenever search runs again or the holder
     * unbinds.
     */
    private var request: Disposable? = null
    private var scroll: ScrollView? = null
    private var queryField: EditText? = null
    private var headerView: View? = null
    private var suggestionsView: LinearLayout? = null
    private var placeholderView: View? = null
    private var tracksView: View? = null

    /**
     * Returns null for any configuration that is not a VkCatalogConfiguration. The block handed
     * over carries only the search factory's local block id.
     */
    private fun blockHolder(dataType: CatalogDataType, viewType: CatalogViewType): CatalogViewHolder? =
        (configuration as? VkCatalogConfiguration)?.createViewHolder(dataType, viewType, UIBlock(searchRequestFactory.localBlockId), params)

    override fun createView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(layoutRes, parent, false)
        // scroll stays null when the layout root is not a ScrollView, and scrollToTop then does
        // nothing.
        scroll = view as? ScrollView
        queryField = view.findViewById<EditText>(R.id.music_search_catalog_query).also {
            // Hidden without the toolbar, but search still writes each query into it, so the field
            // keeps in step with the query.
            it.visibility = if (withSearchToolbar) View.VISIBLE else View.GONE
            it.setOnEditorActionListener { field, actionId, _ ->
                val handled = actionId == EditorInfo.IME_ACTION_SEARCH
                if (handled) search(field.text.toString(), null)
                handled
            }
        }
        val content = view.findViewById<LinearLayout>(R.id.music_search_catalog_content)
        // The order of the addView calls sets the order on screen: header, suggestions,
        // placeholder, tracks.
        headerView = header?.createView(inflater, content, savedInstanceState)?.also { content.addView(it) }
        // Created in code with a fixed id instead of coming from the layout; showSuggestions adds
        // its rows.
        suggestionsView = LinearLayout(inflater.context).apply { id = R.id.music_search_catalog_suggestions; orientation = LinearLayout.VERTICAL }.also { content.addView(it) }
        placeholderView = placeholder?.createView(inflater, content, savedInstanceState)?.also { content.addView(it) }
        tracksView = tracks.createView(inflater, content, savedInstanceState).also { content.addView(it) }
        // Every command on the bus, whatever it is, empties the suggestion rows and hides the
        // header.
        disposables.add(params.commandsBus().observe().subscribe { showSuggestions(emptyList()) })
        return view
    }

    override fun bind(block: UIBlock) {
        // The header gets a fresh block with the local id, while the placeholder gets the block
        // passed in.
        header?.bind(UIBlock(searchRequestFactory.localBlockId))
        placeholder?.bind(block)
        // Starts in the empty-query state, so the recent searches load as soon as the holder is
        // bound.
        search("", null)
    }

    override fun unbind() {
        request?.dispose()
        disposables.clear()
        tracks.unbind()
        header?.unbind()
        placeholder?.unbind()
    }

    override fun scrollToTop() {
        scroll?.scrollTo(0, 0)
    }

    /** Searches [query]; an empty one shows the recent searches. */
    fun search(query: String, searchContext: String?) {
        request?.dispose()
        // The field is written only when its text differs, so text that already matches is left
        // untouched. setText does not fire the editor action listener.
        if (queryField?.text?.toString() != query) queryField?.setText(query)
        if (query.isEmpty()) {
            // Hides both result views, so only the header and suggestion rows can show.
            show(placeholder = false, tracks = false)
            // Suggestions are moved to the main thread before touching views; the search request
            // below is used as delivered.
            request = suggestionModel.load().observeOn(AndroidSchedulers.mainThread())
                .subscribe({ showSuggestions(it) }, { MusicLogger.e(it) })
            return
        }
        // Clears the old rows at once, so earlier suggestions never sit above the results.
        showSuggestions(emptyList())
        request = searchRequestFactory.search(query).subscribe({ found ->
            tracks.bind(UIBlockList(searchRequestFactory.localBlockId, CatalogDataType.DATA_TYPE_MUSIC_TRACKS, CatalogViewType.LIST, null, found, null))
            // Zero tracks shows the placeholder and hides the list, and any found track does the
            // reverse. On error, only the log is written and both views keep their previous state.
            show(placeholder = found.isEmpty(), tracks = found.isNotEmpty())
        }, { MusicLogger.e(it) })
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    private fun show(placeholder: Boolean, tracks: Boolean) {
        placeholderView?.visibility = if (placeholder) View.VISIBLE else View.GONE
        tracksView?.visibility = if (tracks) View.VISIBLE else View.GONE
    }

    private fun showSuggestions(queries: List<String>) {
        // Returns quietly before createView has made the container.
        val list = suggestionsView ?: return
        list.removeAllViews()
        // An empty list hides the header, so the heading never shows above nothing.
        headerView?.visibility = if (queries.isEmpty()) View.GONE else View.VISIBLE
        for (query in queries) {
            val row = LayoutInflater.from(list.context).inflate(R.layout.music_search_catalog_suggestion, list, false) as TextView
            row.text = query
            row.setOnClickListener {
                // A tap does not search directly. It reports a suggestion block, under the
                // suggestion field id, to the click listener.
                clickListener.onBlockClick(R.id.suggestion_search_field, UIBlockSearchSuggestion(searchRequestFactory.localBlockId, SearchSuggestion(query, null)))
            }
            list.addView(row)
        }
    }
}
