/*
 * Shows a game's page followed by its owner's wall as a paged feed. A reload first fetches the
 * game page and hands it to the view. It then takes the owner id from that page and chains the
 * first wall page. Later pages come from loadNext, using the cursor the pagination helper keeps.
 * onNewData subscribes to every page, drops a duplicate of the flagged post, updates paging state
 * and the entry list, and logs errors. The app comes from saved state, so without restoreState the
 * game page is requested with app id 0.
 */
package com.vk.newsfeed.presenters

import android.os.Bundle
import android.text.TextUtils
import com.vk.api.apps.AppsGetGamePage
import com.vk.dto.common.data.ApiApplication
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.lists.PaginationHelper
import com.vk.newsfeed.contracts.GameCardContract
import com.vk.newsfeed.contracts.GameCardView
import com.vtosters.lite.api.wall.WallGet
import io.reactivex.Observable
import io.reactivex.functions.Consumer

class GameCardPresenter(val contract: GameCardView) :
        EntriesListPresenter(contract),
        GameCardContract,
        PaginationHelper.RequestProvider<WallGet.Result> {

    /**
     * Read from saved state; while null, loadGamePage requests app id 0.
     */
    private var app: ApiApplication? = null
    /**
     * Owner of the wall being paged; zero until a game page supplies one, and while zero loadNext
     * emits nothing. A later game page without a game keeps the previous value.
     */
    private var ownerId = 0
    /**
     * Id of the post that had flag bit 1024 at the head of the last reload; a copy of it without
     * the flag is removed from every page, later ones included.
     */
    private var pinnedPostId = 0

    override fun getRef(): String = "wall_game"

    override fun getTitle(): String? = null

    override fun reloadGame() {
        paginationHelper?.reload()
    }

    override fun reload(helper: PaginationHelper, reload: Boolean): Observable<WallGet.Result> {
        // Resets hasMore before loading, so an end of list reached earlier does not block paging
        // of the new wall.
        helper.setHasMore(true)
        return loadGamePage()
                .concatMap { result ->
                    contract.showGamePage(result)
                    // Disposes the previous wall subscription so a page from the old load cannot
                    // reach the list once the new one starts.
                    unsubscribe()
                    if (result.game != null) ownerId = result.game.ownerId
                    // A null cursor starts the wall from its first page.
                    loadNext(null, helper)
                }.doFinally { contract.startHidingRequest() }
    }

    override fun loadNext(from: String?, helper: PaginationHelper): Observable<WallGet.Result> {
        // Example: before any game page arrives ownerId is 0, so the helper gets an empty stream
        // and no WallGet request is sent.
        return if (ownerId == 0)
            Observable.empty()
        else
            WallGet(ownerId, from, helper.getPageSize(), WallGet.Mode.OWNER, getTitle()).toObservable()
    }

    override fun onNewData(observable: Observable<WallGet.Result>,
                                     reload: Boolean,
                                     helper: PaginationHelper) {
        // Errors go to ErrorLogger, so a failed page is only logged and updateEntries is not
        // called for it.
        wallDisposable = observable
                .subscribe(Consumer { result ->
                    // on reload, a flagged first post marks the post whose copy is dropped below
                    if (reload && result.size > 0) {
                        val entry = result[0]
                        if (entry is Post) {
                            val post = entry
                            if (post.getFlags().has(1024)) {
                                pinnedPostId = post.getPostId()
                            }
                        }
                    }
                    var entry: NewsEntry?
                    for (i in result.indices) {
                        entry = result[i]
                        if (entry !is Post) continue
                        val post = entry
                        // Only the first unflagged copy is removed. The break is needed because
                        // the indices were fixed before the loop, so going on after remove would
                        // read past the shrunk list.
                        if (post.getPostId() == pinnedPostId && !post.getFlags().has(1024)) {
                            result.remove(entry)
                            break
                        }
                    }
                    // A null or empty cursor ends paging; otherwise it is stored for the next
                    // loadNext.
                    if (TextUtils.isEmpty(result.next_from))
                        helper.setHasMore(false)
                    else
                        helper.setNextFrom(result.next_from)
                    contract.onGameStarted()
                    updateEntries(result, result.next_from)
                }, ErrorLogger)
        wallDisposable?.let { contract.addDisposable(it) }
    }

    /** The wall's page load under way (one at a time). */
    private var wallDisposable: io.reactivex.disposables.Disposable? = null

    private fun unsubscribe() {
        wallDisposable?.dispose()
    }

    private fun loadGamePage(): Observable<AppsGetGamePage.Response> {
        val app = app
        val appId = app?.id ?: 0
        return AppsGetGamePage(appId, GameRequestsProvider).toObservable()
    }

    override fun restoreState(savedState: Bundle?) {
        // A missing bundle or key leaves app null.
        app = savedState?.getParcelable<ApiApplication>("app")
        super.restoreState(savedState)
    }

    override fun createPaginationHelper(): PaginationHelper {
        val builder = PaginationHelper.createWithStartFrom(this)
        // The page size is also the count loadNext sends to WallGet.
        builder.setPageSize(25)
        builder.setPreloadCount(25)
        builder.setDataSet(getDataSet())
        return contract.createPagination(builder)
    }
}
