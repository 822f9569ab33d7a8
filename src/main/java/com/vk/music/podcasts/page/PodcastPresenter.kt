/*
 * Presents a podcast page. It loads episode pages through an offset-based PaginationHelper, turns
 * each result into typed recycler items, and keeps a flat track list that serves as the playback
 * queue. It also toggles subscription and group membership. Every request uses ownerId, which only
 * restoreState sets, so it has to be set before pagination starts loading. Each page result flows
 * through onNewData, which updates the state flags, refreshes tracks and then either replaces or
 * appends the shared items data set. Subscriptions are handed to the view through addDisposable.
 */
package com.vk.music.podcasts.page

import android.os.Bundle
import com.vk.common.items.RecyclerItem
import com.vk.common.links.ParsedText
import com.vk.core.util.Screen
import com.vk.dto.hints.Hint
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastInfo
import com.vk.hints.HintsManager
import com.vk.imageloader.VKImageLoader
import com.vk.lists.ListDataSet
import com.vk.lists.PaginationHelper
import com.vk.lists.PreloadCallback
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.i.PodcastsAnalytics
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerModel
import com.vk.music.player.TrackInfo
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R
import com.vtosters.lite.api.podcasts.PodcastsGetEpisodesWithInfo
import com.vtosters.lite.api.podcasts.PodcastsSubscribe
import com.vtosters.lite.api.podcasts.PodcastsToggleGroupMembership
import com.vtosters.lite.data.Analytics
import com.vtosters.lite.data.Groups
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.ArrayList
import java.util.RandomAccess

class PodcastPresenter(private val contract: PodcastScreenView) : PodcastScreenContract, PaginationHelper.PageLoader<PodcastsGetEpisodesWithInfo.Result> {

    /**
     * One player model per presenter; play calls, listeners, play state and track info all go
     * through it.
     */
    private val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
    private var paginationHelper: PaginationHelper? = null
    /**
     * Stays 0 until restoreState runs. Episode and subscribe requests use it as is, while the
     * group-membership request negates it.
     */
    private var ownerId: Int = 0
    /**
     * Holds info.canJoinGroup from the latest result and is flipped after each successful
     * membership request. It is also the flag sent with that request, and isPlaying returns its
     * negation.
     */
    private var firstLoad: Boolean = true
    /**
     * Mirrors info.isSubscribed, is flipped by loadNextPage on success, and is what isEmpty
     * reports.
     */
    private var subscribed: Boolean = false
    private var editable: Boolean = false
    /**
     * Only withParsedDescription sets this, and only from a non-empty text. A later result with an
     * empty description therefore keeps the old parsed text.
     */
    private var description: ParsedText? = null
    private var podcastInfo: PodcastInfo? = null
    /**
     * Playback queue in display order: the info's track, then top episodes, then episodes from
     * every loaded page. The 200 is only the starting capacity.
     */
    private val tracks: ArrayList<MusicTrack> = ArrayList(200)
    private val items = ListDataSet<RecyclerItem>()

    override fun getItems(): ListDataSet<RecyclerItem> = items

    fun initPagination() {
        paginationHelper = createPaginationHelper()
    }

    override fun getPlayState(): PlayState = playerModel.playState

    /**
     * False until a result arrives whose info has canJoinGroup false, because firstLoad starts as
     * true.
     */
    override fun isPlaying(): Boolean = !firstLoad

    override fun reload() {
        // Passes the last received info, which is null before any result has arrived.
        contract.openPodcastInfo(podcastInfo)
    }

    override fun loadNext(offset: Int, paginationHelper: PaginationHelper): Observable<PodcastsGetEpisodesWithInfo.Result> {
        return PodcastsGetEpisodesWithInfo(ownerId, offset, paginationHelper.pageSize).toObservable()
    }

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<PodcastsGetEpisodesWithInfo.Result> {
        // Re-enables paging before the first page is fetched again, so an earlier
        // setHasMore(false) cannot block paging after a refresh.
        helper.setHasMore(true)
        // Only this path parses the description, so description changes only on the first page or
        // on a reload.
        return loadNext(0, helper).withParsedDescription()
    }

    override fun play(track: MusicTrack) {
        contract.openTrack(track)
    }

    override fun playTrack(track: MusicTrack, playbackLaunchContext: MusicPlaybackLaunchContext) {
        // The collected tracks list is passed as the queue for the chosen track.
        playerModel.playTrack(track, tracks, playbackLaunchContext)
    }

    override fun removePlayerListener(listener: PlayerListener) {
        playerModel.removeListener(listener)
    }

    override fun attachPlayerListener(listener: PlayerListener, restartPlayback: Boolean) {
        playerModel.addListenerAndNotify(listener, restartPlayback)
    }

    override fun onNewData(loadObservable: Observable<PodcastsGetEpisodesWithInfo.Result>, firstPage: Boolean, paginationHelper: PaginationHelper) {
        // Per result, state flags are set first, then tracks, then items. Failures go to
        // ErrorIgnorer, so a failed page changes nothing and shows nothing.
        loadObservable.subscribe(Consumer {
            if (it.info != null) {
                firstLoad = it.info.canJoinGroup
                editable = it.info.isEditable
                subscribed = it.info.isSubscribed
                podcastInfo = it.info
                contract.bindPodcastInfo(it.info)
            }
            collectTracks(tracks, it, firstPage)
            val items = mutableListOf<RecyclerItem>()
            if (firstPage) {
                if (it.info != null) {
                    items.addAll(buildHeaderItems(it.info))
                    // Separator (type 7) after the header only when the info has a track or a
                    // non-empty raw description, some episodes exist, and the catalog hint is not
                    // due.
                    if ((hasTrack(it.info) || hasDescription(it.info)) && hasItems(it) && !hasCatalogApp())
                        items += PodcastPageRecyclerItem(Unit, 7)
                    // When the catalog hint is due, its hint item (type 4) takes the separator's
                    // place. If getHint returns null, nothing is added.
                    if (hasCatalogApp())
                        getCatalogHint()?.let {
                            items += PodcastPageRecyclerItem(it, 4)
                        }
                }
                if (it.topEpisodes?.isNotEmpty() == true) {
                    // True when the server reports more top episodes than it returned. For
                    // example, total 12 with size 5 gives true. The flag is the payload of the
                    // type 2 header.
                    val hitsCount = it.topEpisodes.total > it.topEpisodes.size
                    items += PodcastPageRecyclerItem(hitsCount, 2)
                    items += it.topEpisodes.toRecyclerItems()
                    // The separator between the two lists is added only when regular episodes
                    // follow.
                    if (it.episodes?.isNotEmpty() == true)
                        items += PodcastPageRecyclerItem(Unit, 7)
                }
            }
            if (it.episodes?.isNotEmpty() == true) {
                // The episodes section header (type 3) appears once, on the first page.
                if (firstPage)
                    items += PodcastPageRecyclerItem(Unit, 3)
                items += it.episodes.toRecyclerItems()
                // The total lets the helper stop at the end of the list, and an empty page ends
                // paging explicitly.
                paginationHelper.setTotalCount(it.episodes.total)
            } else {
                paginationHelper.setHasMore(false)
            }

            // The first page replaces the whole list, so a reload drops earlier pages. Later pages
            // are appended.
            if (firstPage)
                this.items.setItems(items)
            else
                this.items.appendAll(items)

        }, ErrorIgnorer).addDisposable()
    }

    /**
     * Uses the same hint key as getCatalogHint, so the check and the item agree.
     */
    fun hasCatalogApp(): Boolean = HintsManager.HintDisplay.shouldShow("podcast:catalog_app")

    override fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            // Only the owner id is restored; everything else is rebuilt from the first loaded
            // page.
            ownerId = it.getInt(NavigatorKeys.OWNER_ID)
        }
    }

    override fun removeTrack(track: MusicTrack) = contract.removeTrack(track.ownerId, track.id, track.accessKey)

    override fun loadNextPage(success: (Boolean) -> Unit, onFail: (Throwable) -> Unit) {
        // Requests the opposite of the current state and flips it only on success. For example,
        // with subscribed false it sends true, then on success sets subscribed to true and calls
        // success(true). A failure leaves the state unchanged.
        val subscribe = !subscribed
        PodcastsSubscribe(ownerId, subscribe).toUiObservable().subscribe(Consumer<Boolean> {
            subscribed = subscribe
            success(subscribe)
        }, ErrorCallback(onFail)).addDisposable()
    }

    override fun loadTracks(success: (Boolean) -> Unit, onFail: (Throwable) -> Unit) {
        // The request is built with the current firstLoad before it is flipped, and with the
        // negated owner id.
        val apiRequest = PodcastsToggleGroupMembership(-ownerId, firstLoad).toUiObservable()

        // Tracked before the request is sent, whatever its outcome.
        PodcastsAnalytics.trackSubscription(ownerId, firstLoad)

        // The analytics observable runs first. Its value is replaced by the prebuilt request,
        // Groups.reload runs on each result, and then state is updated.
        Analytics.createSendAnalyticsObservable().flatMap(ConstantObservable(apiRequest)).doOnNext(GroupsRefresher).subscribe(Consumer {
            // Example: firstLoad true becomes false, and success receives isPlaying(), which is
            // true.
            this@PodcastPresenter.firstLoad = !firstLoad
            editable = it.isEditable
            subscribed = it.isSubscribed
            success(isPlaying())
        }, FailureCallback(onFail)).addDisposable()
    }

    override fun refresh() {
        contract.refresh(ownerId)
    }

    override fun isRefreshing(): Boolean = editable

    override fun resume() {
        contract.hideLoading()
    }

    override fun pause() {
        // Reloads from the first page. This does nothing before initPagination has run.
        paginationHelper?.reload()
    }

    override fun select(id: Int) {
        when (id) {
            R.id.subscribe -> {
                contract.showMenu(ownerId)
            }
            R.id.share -> {
                contract.removeItem(ownerId)
            }
            R.id.copy_link -> {
                contract.report(ownerId)
            }
        }
    }

    override fun isEmpty(): Boolean = subscribed

    override fun getTrackInfo(): TrackInfo = playerModel.trackInfo

    private fun createPaginationHelper(): PaginationHelper = PaginationHelper.createWithOffset(this@PodcastPresenter).run {
        // Every page, including the first, asks for 33 episodes.
        setPageSize(33)
        setPreloadCount(100)
        setInitialPageSize(33)
        // Prefetch the cover of the track that is about to be shown
        setPreloadCallback(object : PreloadCallback {
            // Only track items carry a thumb; its URL is requested at 72dp.
            override fun onPreload(currentBottomIndex: Int) {
                (items.getItemAt(currentBottomIndex) as? PodcastPageRecyclerItem<*>)?.let {
                    (it.item as? MusicTrack)?.let {
                        it.thumb?.getUrl(Screen.dp(72f))?.let {
                            VKImageLoader.prefetch(it)
                        }
                    }
                }
            }
        })
        // Handed to the view only after it is fully configured.
        contract.buildPagination(this)
    }

    /**
     * Passes each result through unchanged; the only effect is storing the parsed description.
     */
    private fun Observable<PodcastsGetEpisodesWithInfo.Result>.withParsedDescription(): Observable<PodcastsGetEpisodesWithInfo.Result> = map({
        it.info?.description?.let {
            if (!it.isEmpty()) {
                description = ParsedText.parse(it, null, 1f)
            }
        }
        it
    })

    private fun Disposable.addDisposable() = contract.addDisposable(this)

    private fun buildHeaderItems(podcastInfo: PodcastInfo): List<RecyclerItem> {
        val items = ArrayList<RecyclerItem>(4)
        // The type 6 item, which holds the info, is added only while the view reports it is
        // loading.
        if (contract.isLoading()) {
            items.add(PodcastPageRecyclerItem(podcastInfo, 6))
        }
        // Uses the stored parsed description, which may come from an earlier reload.
        description?.run {
            items.add(PodcastPageRecyclerItem(this, 0))
        }
        // The type 1 item carries the whole info, not just the track.
        podcastInfo.track?.let {
            items.add(PodcastPageRecyclerItem(podcastInfo, 1))
        }
        return items
    }

    private fun hasItems(it: PodcastsGetEpisodesWithInfo.Result) = it.episodes?.isNotEmpty() == true || it.topEpisodes?.isNotEmpty() == true

    private fun hasTrack(podcastInfo: PodcastInfo) = podcastInfo.track != null

    private fun hasDescription(podcastInfo: PodcastInfo) = podcastInfo.description?.isNotEmpty() == true

    /**
     * Both branches build the same type 5 items; the RandomAccess branch indexes directly instead
     * of using an iterator.
     */
    private fun List<MusicTrack>.toRecyclerItems(): List<RecyclerItem> = if (this is RandomAccess) {
        ArrayList<RecyclerItem>(size).also {
            for (i in 0 until size) {
                it += PodcastPageRecyclerItem(this[i], 5)
            }
        }
    } else {
        ArrayList<RecyclerItem>(size).also {
            for (item in this) {
                it += PodcastPageRecyclerItem(item, 5)
            }
        }
    }

    /**
     * Example: a first page with a track, 3 top episodes and 33 episodes yields 37 tracks, and the
     * next page adds 33 more for 70.
     */
    private fun collectTracks(tracks: ArrayList<MusicTrack>, it: PodcastsGetEpisodesWithInfo.Result, firstPage: Boolean) {
        if (firstPage) {
            tracks.clear()
            it.info?.track?.let {
                tracks.add(it)
            }
            tracks.addAll(it.topEpisodes ?: emptyList())
        }
        tracks.addAll(it.episodes ?: emptyList())
    }

    private fun getCatalogHint(): Hint? = HintsManager.HintDisplay.getHint("podcast:catalog_app")

    /**
     * Forwards the throwable to the given callback, which is how membership failures reach the
     * caller.
     */
    private class FailureCallback(val callback: (Throwable) -> Unit) : Consumer<Throwable> {
        override fun accept(e: Throwable) = callback(e)
    }

    private object GroupsRefresher : Consumer<PodcastsToggleGroupMembership.Result> {
        override fun accept(t: PodcastsToggleGroupMembership.Result) {
            Groups.reload(true)
        }
    }

    /**
     * Ignores the analytics value and always returns the same prebuilt request observable.
     */
    private class ConstantObservable(val observable: Observable<PodcastsToggleGroupMembership.Result>) : Function<Boolean, ObservableSource<out PodcastsToggleGroupMembership.Result>> {
        override fun apply(t: Boolean): ObservableSource<out PodcastsToggleGroupMembership.Result> = observable
    }

    /**
     * Forwards subscription failures to the caller's callback.
     */
    private class ErrorCallback(val callback: (Throwable) -> Unit) : Consumer<Throwable> {
        override fun accept(e: Throwable) = callback(e)
    }

    /**
     * Swallows page-load errors so they do not reach RxJava's global error handler.
     */
    private object ErrorIgnorer : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            ignoreError(e)
        }

        private fun ignoreError(e: Throwable) {
            /* ignore */
        }
    }
}
