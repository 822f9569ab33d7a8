/*
 * Supplies pages of podcast episodes to PodcastEpisodesListView through a PaginationHelper.
 * onScreenStart configures 30-item pages and hands the builder to the view. reload fetches the
 * podcast page, sends its header to showPage and passes on its episodes; loadNext fetches later
 * pages by offset. onNewData subscribes to either request, appends the tracks and advances the
 * paging state. The view registers each subscription for disposal.
 */
package com.vk.music.podcasts.list

import com.vk.bridges.AuthBridge
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastListPage
import com.vk.lists.PaginationHelper
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.MusicTrackModel
import com.vk.music.model.track.MusicTrackModelImpl
import com.vk.music.player.PlayerModel
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.music.stats.MusicStatsTracker
import com.vtosters.lite.api.podcasts.GetPodcastListPage
import com.vtosters.lite.api.podcasts.PodcastsGetEpoisodeList
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

class PodcastEpisodesListPresenter(
    val view: PodcastEpisodesListView,
    private val playerModel: PlayerModel,
    boomModel: BoomModel,
    authBridge: AuthBridge,
    val statsTracker: MusicStatsTracker
) :
    PodcastEpisodesListScreenContract,
    PaginationHelper.PageLoader<VKList<MusicTrack>> {

    /**
     * Built from the same player and boom models the fragment passes in.
     */
    private val trackModel: MusicTrackModel = MusicTrackModelImpl(playerModel, boomModel, authBridge, statsTracker)
    private val launchContext: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.PODCAST_LIST_PAGE
    /**
     * Set by the fragment from its arguments. Together with position, which holds the owner id, it
     * selects what both requests fetch.
     */
    private var order = "recent"
    private var position: Int = 0

    // The Java contract's getters and setters over the fields above.
    override fun getTrackModel() = trackModel
    override fun getLaunchContext() = launchContext
    override fun getPlayerModel() = playerModel
    override fun getOrder() = order
    override fun setOrder(order: String) { this.order = order }
    override fun getPosition() = position
    override fun setPosition(position: Int) { this.position = position }

    // BaseScreenContract's defaults, named here: reached through the Java contract, Kotlin would
    // look for them in the contract's DefaultImpls, which a Java interface has not.
    override fun isScreenActive() = true
    override fun onScreenCreate() {}
    override fun onScreenRestore() {}
    override fun onScreenResume() {}
    override fun onScreenPause() {}
    override fun onScreenStop() {}
    override fun onScreenDestroy() {}

    /**
     * Fetches one page at the helper's current offset, using the same position and order as
     * reload.
     */
    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<VKList<MusicTrack>> =
        PodcastsGetEpoisodeList(
            position,
            order,
            offset,
            helper.pageSize
        )
            .toUiObservable()

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<VKList<MusicTrack>> {
        // Re-enables paging before fetching, so a refresh after the list has ended can load
        // further pages again.
        helper.setHasMore(true)
        return GetPodcastListPage(
            position,
            order,
            helper.pageSize
        )
            .toUiObservable()
            .map(object : Function<PodcastListPage, VKList<MusicTrack>> {
                // Shows the header as a side effect, before the episodes reach onNewData. If
                // episodes is not a VKList, an empty list is passed on instead of failing.
                override fun apply(page: PodcastListPage): VKList<MusicTrack> {
                    view.showPage(page)
                    return page.episodes as? VKList<MusicTrack>
                        ?: VKList()
                }
            })
    }

    /**
     * Opens the episode screen for the track rather than playing it here, tagged with this list's
     * launch context and source.
     */
    override fun playTrack(track: MusicTrack, fragment: FragmentImpl) {
        PodcastEpisodeFragment
            .Builder(track.ownerId, track.id)
            .run {
                withContext(launchContext)
                withSection(16)
                withSource(launchContext.source)
                open(fragment)
            }
    }

    override fun onNewData(
        loader: Observable<VKList<MusicTrack>>,
        clean: Boolean,
        helper: PaginationHelper
    ) {
        loader.subscribe(object : Consumer<VKList<MusicTrack>> {
            override fun accept(tracks: VKList<MusicTrack>) {
                view.showTracks(tracks)
                // Advances by the page size, not by the count received. From offset 0, a page of
                // 30 moves the offset to 30 and keeps hasMore true. A page of 12 moves it to 30 as
                // well, but ends paging.
                helper.setOffset(helper.offset + helper.pageSize)
                // A full page means more episodes may follow
                helper.setHasMore(tracks.size == 30)
            }
        }, object : Consumer<Throwable> {
            override fun accept(e: Throwable) {
                view.showError(e)
            }
        })
            .let { view.addDisposable(it) }
    }

    override fun onScreenStart() {
        // With 30-item pages and a preload count of 10, the next page is requested while about 10
        // items remain unseen.
        val builder = PaginationHelper.createWithOffset(this)
        builder.setPageSize(30)
        builder.setPreloadCount(10)
        view.setPagination(builder)
    }

}
