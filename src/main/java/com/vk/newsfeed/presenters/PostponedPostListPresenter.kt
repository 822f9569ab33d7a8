/*
 * Loads a wall's postponed posts page by page with WallGet and appends them to the entry list
 * inherited from EntriesListPresenter. createPaginationHelper registers this presenter as the page
 * loader. reload fetches offset 0, loadNext fetches later offsets, and onNewData appends each
 * result and decides when paging ends. ownerId comes only from restoreState, so requests made
 * before it runs use owner 0. Every insertion re-sorts the whole list by post date.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.lists.PaginationHelper
import com.vk.navigation.NavigatorKeys
import com.vk.newsfeed.contracts.EntriesListView
import com.vtosters.lite.api.wall.WallGet
import io.reactivex.Observable

class PostponedPostListPresenter(
    private val contract: EntriesListView
) : EntriesListPresenter(
    contract
), PaginationHelper.PageLoader<WallGet.Result> {
    override fun getRef(): String = "postponed"
    /**
     * Wall owner sent with every request; stays 0 until restoreState sets it.
     */
    private var ownerId = 0
    /**
     * Always null here, so WallGet gets no filter.
     */
    fun getFilter(): String? = null
    public override fun loadNext(offset: Int, helper: PaginationHelper): Observable<WallGet.Result> {
        val call = WallGet(ownerId, offset, helper.getPageSize(), "postponed", getFilter())
        return call.toUiObservable()
    }

    public override fun reload(
        helper: PaginationHelper,
        fromCache: Boolean
    ): Observable<WallGet.Result> {
        helper.setHasMore(true)
        // Entries are cleared only when the first page emits, so the old list stays visible while
        // the request runs and is kept if it fails.
        return loadNext(0, helper).doOnNext { clear() }
    }

    public override fun onNewData(
        observable: Observable<WallGet.Result>,
        fromCache: Boolean,
        helper: PaginationHelper
    ) {
        val d = observable.subscribe { result ->
            helper.setTotalCount(result.total)
            addEntries(result)
            // Paging stops on an empty page or once the loaded count reaches the server total;
            // with total 60 and pages of 25 it stops after the third page brings the count to 60.
            if (result.isEmpty() || getEntries().size >= result.total) {
                helper.setHasMore(false)
            }
        }
        contract.addDisposable(d)
    }

    public override fun restoreState(saveState: Bundle?) {
        // A missing bundle falls back to owner 0.
        ownerId = saveState?.getInt(NavigatorKeys.OWNER_ID) ?: 0
        super.restoreState(saveState)
    }

    public override fun createPaginationHelper(): PaginationHelper {
        val builder = PaginationHelper.createWithOffset(this)
        builder.setPageSize(25)
        builder.setPreloadCount(25)
        return contract.createPagination(builder)
    }

    private fun sortAndReload() {
        // Ascending by getDate, earliest first; every entry must be a Post or the cast throws.
        val sortedEntries = getEntries().sortedWith(compareBy { (it as Post).getDate() })
        clear()
        addEntries(sortedEntries)
    }

    override fun onEntryInserted(item: NewsEntry) {
        super.onEntryInserted(item)
        // Runs after the base insertion so the new entry takes its date position among the rest.
        sortAndReload()
    }
}
