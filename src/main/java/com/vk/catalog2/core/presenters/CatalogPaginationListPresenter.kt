/*
 * Supplies the pages of a list to a PaginationHelper. The helper asks for the first page or the
 * next one through the request-provider methods, and onNewData subscribes to that page on the main
 * thread. It then stores the page's cursor in the helper and passes the page to the attached view
 * callback. attach and detach mark the view's lifetime, and detach also drops the running
 * subscriptions.
 */
package com.vk.catalog2.core.presenters

import com.vk.lists.PaginationHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 * Loads a catalog list page by page, each page from where the one before said the next starts
 * ([loadPage] with null for the first), and hands the pages to the list it is attached to.
 * [nextFromOf] reads a page's cursor (null: the last page).
 */
open class CatalogPaginationListPresenter<T>(
    private val loadPage: (nextFrom: String?) -> Observable<T>,
    private val nextFromOf: (T) -> String?
) : PaginationHelper.RequestProvider<T> {

    private var view: ((page: T, isReload: Boolean) -> Unit)? = null
    private val disposables = CompositeDisposable()

    fun attach(view: (page: T, isReload: Boolean) -> Unit) {
        this.view = view
    }

    fun detach() {
        view = null
        // clear disposes of the pending page subscriptions but keeps the container usable, so a
        // later attach and load still work.
        disposables.clear()
    }

    override fun loadNext(nextFrom: String?, helper: PaginationHelper): Observable<T> = loadPage(nextFrom)

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<T> = loadPage(null)

    override fun onNewData(observable: Observable<T>, isReload: Boolean, helper: PaginationHelper) {
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread()).subscribe({ page ->
            val next = nextFromOf(page)
            helper.setNextFrom(next)
            // An empty cursor ends paging just as null does.
            helper.setHasMore(!next.isNullOrEmpty())
            view?.invoke(page, isReload)
        }, {}))
    }
}
