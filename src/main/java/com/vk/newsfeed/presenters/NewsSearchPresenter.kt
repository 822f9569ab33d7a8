/*
 * Plugs a search query into the entry list's pagination. A query change reloads the helper, reload
 * asks for the first page with no next_from, and each page's next_from is stored on the helper for
 * the following request. Results arrive in subscribeWallResult, which replaces the list on a
 * reload and appends to it otherwise.
 */
package com.vk.newsfeed.presenters

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.NewsSearchContract
import com.vk.search.stories.StoryElongatedData
import com.vtosters.lite.api.newsfeed.NewsfeedSearch
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import com.vk.newsfeed.contracts.NewsSearchPresenter as NewsSearchPresenterContract

/**
 * The search of posts (newsfeed.search): each new query loads its first page again, the next pages
 * from the last one's next_from; an empty query finds nothing. The stories found are kept apart
 * ([getSearchItems]; newsfeed.search gives none).
 */
open class NewsSearchPresenter(private val view: NewsSearchContract) : EntriesListPresenter(view), NewsSearchPresenterContract {

    private var currentQuery: String? = null
    private val storyItems = ListDataSet<StoryElongatedData>()

    /** The query searched now (null: none yet). */
    protected val searchQuery: String?
        get() = currentQuery

    override fun getRef(): String = "news_search"

    override fun setSearchQuery(value: String?) {
        // An unchanged query triggers no request; setting the same text twice reloads only once,
        // and null followed by null does nothing.
        if (value == currentQuery) return
        currentQuery = value
        // Does nothing before restoreState has created the helper, but the query is still kept for
        // the first load.
        paginationHelper?.reload()
    }

    override fun getQuery(): String? = currentQuery

    override fun getSearchItems(): ListDataSet<StoryElongatedData> = storyItems

    override fun createPaginationHelper(): PaginationHelper =
        view.createPagination(PaginationHelper.createWithStartFrom(this).setPageSize(PAGE_SIZE))

    override fun loadNext(nextFrom: String?, helper: PaginationHelper): Observable<NewsfeedSearch.List<NewsEntry>> {
        val query = currentQuery
        // A null, empty or blank query returns an empty list without making a network call.
        if (query.isNullOrBlank()) return Observable.just(NewsfeedSearch.List())
        return NewsfeedSearch(query, nextFrom, helper.getPageSize()).toUiObservable()
    }

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<NewsfeedSearch.List<NewsEntry>> =
        loadNext(null, helper)

    override fun onNewData(observable: Observable<NewsfeedSearch.List<NewsEntry>>, isReload: Boolean, helper: PaginationHelper) =
        subscribeWallResult(observable, isReload, helper)

    /** Shows a page found: the first replaces what is shown, the next ones are added. */
    open fun subscribeWallResult(observable: Observable<NewsfeedSearch.List<NewsEntry>>, reload: Boolean, helper: PaginationHelper) {
        view.addDisposable(observable.subscribe(Consumer { result ->
            helper.setNextFrom(result.next_from)
            // A missing next_from ends paging.
            helper.setHasMore(result.next_from != null)
            if (reload) showEntries(result, null) else addEntries(result)
        }, ErrorLogger))
    }

    private companion object {
        const val PAGE_SIZE = 25
    }
}
