/*
 * Shows a search field over a list of menu results and a child music search page. Each edit of the
 * field goes to SearchMenuPresenter and to the music page. The presenter answers through the
 * contract methods below, which drive SearchMenuAdapter, and a tapped result goes back to the
 * presenter. SearchQueryEvent posts on RxBus write a query into the field, which then flows out
 * the same way as typing. The navigator's focus flag opens the keyboard when the view is built.
 */
package com.vk.search.fragment

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.items.RecyclerItem
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.KeyboardUtils
import com.vk.core.view.search.MilkshakeSearchView
import com.vk.menu.SearchMenuAdapter
import com.vk.menu.SearchMenuContract
import com.vk.menu.SearchMenuContractView
import com.vk.menu.SearchMenuPresenter
import com.vk.music.fragment.MusicDiscoverSearchCatalogFragment
import com.vk.navigation.Navigator
import com.vk.search.SearchPage
import core.util.rx.RxBus
import io.reactivex.disposables.Disposable
import com.vtosters.lite.R

/**
 * The search opened from the menu's search bar: the menu's sections and games whose titles hold
 * the query, each opening as it does in the menu.
 */
class DiscoverSearchFragment : BaseMvpFragment<SearchMenuContract>(), SearchMenuContractView {

    class DiscoverSearchNavigator : Navigator(DiscoverSearchFragment::class.java) {
        /** The query field takes focus (and the keyboard shows) when the screen opens. */
        fun prepareFocus(): DiscoverSearchNavigator {
            // Read once in onCreateView; false or missing leaves the keyboard closed.
            args.putBoolean(KEY_FOCUS, true)
            return this
        }

        /**
         * The set-up the empty feed's placeholder asks for before it opens the search: the user
         * came to look for something, so the query field takes focus as with [prepareFocus].
         */
        fun configure(): DiscoverSearchNavigator = prepareFocus()
    }

    /** Posted to put [query] into the search field. */
    class SearchQueryEvent(val query: String)

    /**
     * Created with this fragment as its view; init also hands it to the base as presenter, so taps
     * and typing reach the same instance.
     */
    private val searchPresenter = SearchMenuPresenter(this)
    /**
     * Set in onCreateView; a contract call before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adapter: SearchMenuAdapter
    /**
     * Held only so that it can be disposed with the view.
     */
    private var queryEvents: Disposable? = null

    init {
        presenter = searchPresenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_discover_search, container, false)
        val searchView = view.findViewById<MilkshakeSearchView>(R.id.discover_search_view)
        searchView.setSearchActive(true)
        searchView.setOnBackClickListener { activity?.onBackPressed() }
        val input = searchView.findViewById<EditText>(R.id.search_line_view)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                // Runs on every edit, so each keystroke starts a new search.
                searchPresenter.setQuery(s.toString())
                // The music page searches the same query.
                (childFragmentManager.findFragmentById(R.id.discover_search_music) as? SearchPage)?.setQuery(s.toString())
            }
        })
        // A page that picks a query (a recent search tapped) puts it into the field.
        queryEvents = RxBus.getInstance().events().ofType(SearchQueryEvent::class.java)
            .subscribe { if (input.text.toString() != it.query) input.setText(it.query) }
        if (arguments?.getBoolean(KEY_FOCUS) == true) KeyboardUtils.showKeyboard(input)
        adapter = SearchMenuAdapter { presenter?.onMenuItemClick(it) }
        view.findViewById<RecyclerView>(R.id.discover_search_results).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@DiscoverSearchFragment.adapter
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // After re-creation the fragment manager restores the music page, so this check keeps a
        // second one from being added.
        if (childFragmentManager.findFragmentById(R.id.discover_search_music) == null) {
            // The music page is given withSearchToolbar false; its query comes from this screen's
            // field through SearchPage.
            val music = MusicDiscoverSearchCatalogFragment().apply { arguments = Bundle().apply { putBoolean("withSearchToolbar", false) } }
            // The commit runs later, so until then the watcher's lookup finds no music page and
            // skips it.
            childFragmentManager.beginTransaction().replace(R.id.discover_search_music, music).commit()
        }
    }

    override fun onDestroyView() {
        // Disposed before the view goes, so an event can't write into a detached field.
        queryEvents?.dispose()
        super.onDestroyView()
    }

    override fun refreshMenu() = adapter.notifyDataSetChanged()

    /**
     * Answers true even when there is no view to scroll.
     */
    override fun scrollToTop(): Boolean {
        view?.findViewById<RecyclerView>(R.id.discover_search_results)?.scrollToPosition(0)
        return true
    }

    /**
     * The contract's names and the adapter's differ; each call forwards its arguments unchanged,
     * so the adapter's method decides what happens.
     */
    override fun insertItems(blockPosition: Int, items: List<RecyclerItem>) = adapter.setBlockItems(blockPosition, items)

    override fun updateItems(blockPosition: Int, items: List<RecyclerItem>) = adapter.addBlockItems(blockPosition, items)

    override fun removeItemAt(position: Int) = adapter.collapseBlock(position)

    override fun setItems(items: List<RecyclerItem>) = adapter.expandMainBlock(items)

    override fun isItemEnabled(position: Int) = adapter.hasItemsInBlock(position)

    companion object {
        // The key for the focus flag, shared by the navigator and onCreateView.
        private const val KEY_FOCUS = "focus"
    }
}
