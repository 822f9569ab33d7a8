/*
 * Loads a wall's suggested posts page by page through WallGet with the "suggests" type and appends
 * them to the inherited entry list. The flow matches the postponed list: createPaginationHelper
 * registers this presenter as the page loader, reload starts at offset 0, and onNewData appends
 * each page and ends paging. ownerId and filter are read on each request, so they must be set
 * before loading.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.EntriesListView
import com.vtosters.lite.api.wall.WallGet
import io.reactivex.Observable

class SuggestedPostListPresenter(
    private val contract: EntriesListView
) : EntriesListPresenter(contract), PaginationHelper.PageLoader<WallGet.Result> {
    override fun getRef(): String = "postponed"
    private var ownerId: Int = 0
    /**
     * Starts as null and is passed unchanged to WallGet through getFilter.
     */
    private var filter: String? = null

    fun getFilter(): String? {
        return filter
    }

    public override fun loadNext(offset: Int, helper: PaginationHelper): Observable<WallGet.Result> {
        return WallGet(ownerId, offset, helper.getPageSize(), "suggests", getFilter()).toUiObservable()
    }

    public override fun reload(
        helper: PaginationHelper,
        fromCache: Boolean
    ): Observable<WallGet.Result> {
        helper.setHasMore(true)
        // Clearing waits for the first emitted page, so a failed reload leaves the current entries
        // in place.
        return loadNext(0, helper).doOnNext { clear() }
    }

    public override fun restoreState(saveState: Bundle?) {
        // A missing bundle or key both give owner 0.
        ownerId = saveState?.getInt("owner_id", 0) ?: 0
        super.restoreState(saveState)
    }

    public override fun onNewData(
        observable: Observable<WallGet.Result>,
        fromCache: Boolean,
        helper: PaginationHelper
    ) {
        val d = observable.subscribe { result ->
            helper.setTotalCount(result.total)
            addEntries(result)
            // An empty page, or a loaded count at or above the reported total, marks the end of
            // paging.
            if (result.isEmpty() || getEntries().size >= result.total) {
                helper.setHasMore(false)
            }
        }
        contract.addDisposable(d)
    }

    public override fun createPaginationHelper(): PaginationHelper {
        val builder = PaginationHelper.createWithOffset(this)
        builder.setPageSize(25)
        builder.setPreloadCount(25)
        return contract.createPagination(builder)
    }
}
