/*
 * Fills the search menu block by block from separate streams: sections from the inflated
 * search_menu resource ordered by the server's picks, super-app services, games and friends'
 * birthdays. onScreenStart subscribes and starts the loads, and onScreenStop drops the
 * subscriptions. Each arrival is turned into rows and passed to fill, which replaces only its own
 * block. The last response, game list and trimmed query are kept, so setQuery redraws from them
 * without a reload.
 */
package com.vk.menu

import android.annotation.SuppressLint
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.view.menu.MenuBuilder
import com.vk.common.items.RecyclerItem
import com.vk.core.util.AppContextHolder
import com.vk.core.util.RxUtil
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.menu.MenuResponse
import com.vk.dto.menu.SuperAppMenuResponse
import com.vk.dto.user.BirthdayEntry
import com.vk.menu.g.SearchMenuBirthdayItem
import com.vk.menu.g.SearchMenuGameItem
import com.vk.menu.g.SearchMenuHeaderItem
import com.vk.menu.g.SearchMenuItem
import com.vk.menu.g.SearchMenuServicesItem
import com.vk.market.orders.MarketOrdersFragment
import com.vk.music.fragment.MusicMainCatalogFragment
import com.vk.navigation.Navigator
import com.vtosters.lite.data.Cache
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * Fills the menu's blocks: the sections (the server's picks first, then the menu's order; those
 * past the screen's count behind a "more" row), the services of the super app and the games; and
 * opens the screen of a section that is tapped.
 */
class SearchMenuPresenter(private val view: SearchMenuContractView) : SearchMenuContract {

    private val disposables = CompositeDisposable()
    /**
     * Set only by a tap on "more" and never reset, so from then on every section shows and there
     * is no "more" row.
     */
    private var expanded = false
    private var sections: List<MenuItem> = emptyList()
    /**
     * Kept across onScreenStop, so on a later start onScreenStart skips its immediate draw of the
     * sections.
     */
    private var response: MenuResponse? = null
    private var games: List<ApiApplication> = emptyList()
    private var query = ""

    @SuppressLint("RestrictedApi")
    private val menu = MenuBuilder(AppContextHolder.context).also {
        MenuInflater(AppContextHolder.context).inflate(R.menu.search_menu, it)
    }

    override fun onScreenStart() {
        disposables.add(MenuCache.menuObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { response = it.get(); showSections() }, RxUtil.errorConsumer()))
        disposables.add(MenuCache.superAppMenuObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { showServices(it.get()) }, RxUtil.errorConsumer()))
        disposables.add(MenuCache.gamesObservable.observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { showGames(it) }, RxUtil.errorConsumer()))
        // Without a response the sections show at once in menu order: picked is empty, so each
        // item sorts as picked.size, which is 0, and the stable sort keeps their order.
        if (response == null) showSections()
        MenuCache.loadMenu(false)
        disposables.add(MenuCache.loadGames())
        // The friends' birthdays (today's, then the coming week's) as the loader makes their rows
        disposables.add(Cache.loadBirthdays().andThen(Single.fromCallable(MenuItemsLoader))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { showBirthdays(it) }, RxUtil.errorConsumer()))
    }

    override fun onScreenStop() {
        // clear disposes the subscriptions but, unlike dispose, leaves the container usable, so
        // the next onScreenStart can add to it.
        disposables.clear()
    }

    override fun onMenuItemClick(itemId: Int) {
        // Without a context no tap is handled, not even the taps that open no screen.
        val context = view.getContext() ?: return
        when (itemId) {
            R.id.menu_store_btn -> {
                expanded = true
                // Shows the sections that were behind "more": with a count of 5 and 8 sections,
                // these are the last 3.
                view.setItems(sections.drop(SearchMenuFragment.getAvailableMenuItemsCount()).map { SearchMenuItem(it) })
            }
            R.id.menu_music -> Navigator(MusicMainCatalogFragment::class.java).open(context)
            R.id.menu_orders -> MarketOrdersFragment.Launcher().open(context)
            R.id.menu_games -> MenuCache.refreshGames()
        }
    }

    /** Shows only the sections and games whose titles hold [query] (all of them for an empty one). */
    fun setQuery(query: String) {
        this.query = query.trim()
        showSections()
        // Birthdays are not redrawn, because their rows never depend on the query.
        showServices(MenuCache.superAppMenu)
        showGames(games)
    }

    private fun matches(title: CharSequence?) = query.isEmpty() || title?.contains(query, ignoreCase = true) == true

    private fun showSections() {
        val all = (0 until menu.size()).map { menu.getItem(it) }.filter { it.itemId != R.id.menu_store_btn }
        val picked = response?.getSmartMenuItems().orEmpty().map { MenuUtils.getMenuItemId(it.getName()) }
        // Picked items sort by their place in picked, and the rest follow all of them in menu
        // order because sortedBy is stable: menu A, B, C, D with picks C, A gives C, A, B, D.
        sections = all.sortedBy { item -> picked.indexOf(item.itemId).let { if (it < 0) picked.size else it } }
        val count = SearchMenuFragment.getAvailableMenuItemsCount()
        // A query shows every matching section and never the "more" row. Otherwise the list is cut
        // at count and "more" is appended: count 4 with 6 sections gives 4 sections plus "more", 5
        // rows.
        val rows = if (query.isNotEmpty()) sections.filter { matches(it.title) }
        else if (expanded || sections.size <= count) sections
        else sections.take(count) + menu.findItem(R.id.menu_store_btn)
        fill(BLOCK_SECTIONS, rows.map { SearchMenuItem(it) })
        view.refreshMenu()
    }

    private fun showServices(response: SuperAppMenuResponse?) {
        val services = response?.services
        // A search shows no services row.
        fill(BLOCK_SERVICES, if (services == null || services.totalCount == 0 || query.isNotEmpty()) emptyList()
        else listOf(SearchMenuServicesItem(services, R.id.menu_services)))
    }

    private fun showGames(all: List<ApiApplication>) {
        // Stored unfiltered, so a later query filters the full list rather than the last filtered
        // one.
        games = all
        val shown = all.filter { matches(it.title) }
        fill(BLOCK_GAMES_HEADER, if (shown.isEmpty()) emptyList() else listOf(SearchMenuHeaderItem(R.string.menu_games, R.id.menu_games)))
        fill(BLOCK_GAMES, shown.map { SearchMenuGameItem(it) })
    }

    /** The birthday rows of [MenuItemsLoader]: its header row, then a row a friend. */
    private fun showBirthdays(rows: List<MenuViewItem>) {
        fill(BLOCK_BIRTHDAYS, rows.mapNotNull {
            when (it.itemViewType) {
                3 -> SearchMenuHeaderItem(R.string.menu_birthdays, R.id.menu_birthdays)
                2 -> SearchMenuBirthdayItem(it.bindObject as BirthdayEntry)
                else -> null
            }
        })
    }

    private fun fill(block: Int, items: List<RecyclerItem>) {
        // Clearing first makes each call a replacement of the block rather than an addition to it.
        // With an empty list the block is simply left empty.
        if (view.isItemEnabled(block)) view.removeItemAt(block)
        if (items.isNotEmpty()) view.updateItems(block, items)
    }

    companion object {
        private const val BLOCK_SECTIONS = 0
        private const val BLOCK_SERVICES = 1
        private const val BLOCK_GAMES_HEADER = 3
        private const val BLOCK_GAMES = 4
        private const val BLOCK_BIRTHDAYS = 5
    }
}
