/*
 * Drives the episode screen. load stores which episode to show, and onScreenStart builds one
 * offset-based PaginationHelper on the view with PAGE_SIZE rows. The helper then calls reload or
 * loadNext, which send the same request with different offsets. onNewData subscribes through the
 * view's disposables: a reload replaces the kept page and shows the header, and every page shows
 * its other episodes. release unbinds the helper so the next onScreenStart builds a fresh one.
 */
package com.vk.music.podcasts.episode

import com.vk.api.fave.FavePodcastEpisode
import com.vk.bridges.AuthBridge
import com.vk.core.fragments.FragmentImpl
import com.vk.dto.music.MusicTrack
import com.vk.dto.podcast.PodcastPage
import com.vk.lists.PaginationHelper
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.PlayerModel
import com.vk.music.stats.MusicStatsTracker
import com.vtosters.lite.api.podcasts.PodcastsGetEpisode
import io.reactivex.Observable

/**
 * Loads an episode's page (podcasts.getEpisode: the episode and the first [PAGE_SIZE] other
 * episodes of its podcast) once the screen starts, and shows it in [view].
 */
class PodcastEpisodePresenter(
    private val view: PodcastEpisodeScreenContract,
    private val playerModel: PlayerModel,
    private val boomModel: BoomModel,
    private val authBridge: AuthBridge,
    private val statsTracker: MusicStatsTracker
) : PodcastEpisodePresenterContract, PaginationHelper.PageLoader<PodcastPage> {

    private var ownerId = 0
    private var episodeId = 0
    private var page: PodcastPage? = null
    private var helper: PaginationHelper? = null

    /**
     * Only stores the ids; nothing loads until onScreenStart, so this has to be called first.
     */
    override fun load(ownerId: Int, episodeId: Int) {
        this.ownerId = ownerId
        this.episodeId = episodeId
    }

    override fun onScreenStart() {
        // The check keeps a second start from building a second helper for the same view.
        if (helper == null) {
            helper = view.setPagination(PaginationHelper.createWithOffset(this).setPageSize(PAGE_SIZE))
        }
    }

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<PodcastPage> =
        PodcastsGetEpisode(ownerId, episodeId, 0, PAGE_SIZE).toObservable()

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<PodcastPage> =
        PodcastsGetEpisode(ownerId, episodeId, offset, PAGE_SIZE).toObservable()

    override fun onNewData(observable: Observable<PodcastPage>, isReload: Boolean, helper: PaginationHelper) {
        view.addDisposable(observable.subscribe({ result ->
            // The other episodes come in one page: the screen shows them as one list.
            helper.setHasMore(false)
            if (isReload) {
                page = result
                // An episode without its track shows the empty state, and its other episodes are
                // not shown either.
                if (result.track == null) {
                    view.showEmpty()
                    return@subscribe
                }
                view.showPodcast(result)
            }
            result.otherEpisodes?.let { view.showTracks(it) }
        }, { view.showError(it) }))
    }

    override fun playTrackFrom(track: MusicTrack, queue: List<MusicTrack>, sourceType: Int) {
        // A track missing from the queue is put in front: with queue [b, c] and track a, the
        // player gets [a, b, c].
        val tracks = if (queue.contains(track)) queue else listOf(track) + queue
        // The numeric source type becomes the launch context's source as its decimal text, so 32
        // becomes "32".
        playerModel.playTrack(track, tracks, MusicPlaybackLaunchContext.fromSource(sourceType.toString()))
    }

    /**
     * Only a reload sets this, so it is null until the first page has arrived.
     */
    override fun getPodcastPage(): PodcastPage? = page

    override fun toggleFave(track: MusicTrack) {
        view.addDisposable(FavePodcastEpisode.Controller.toggle(track).subscribe({}, { view.showError(it) }))
    }

    override fun getLaunchContext(): MusicPlaybackLaunchContext = LAUNCH_CONTEXT

    override fun onTrackClick(track: MusicTrack, fragment: FragmentImpl) {
        PodcastEpisodeFragment.Builder(track.ownerId, track.id)
            .withContext(getLaunchContext())
            .withSection(16)
            .withSource(track.trackCode)
            .open(fragment)
    }

    override fun getPlayerModel(): PlayerModel = playerModel

    override fun release() {
        // Nulling the helper lets onScreenStart build a new one for the next view.
        helper?.unbind()
        helper = null
    }

    private companion object {
        const val PAGE_SIZE = 100
        val LAUNCH_CONTEXT: MusicPlaybackLaunchContext = MusicPlaybackLaunchContext.fromSource("podcast_episode")
    }
}
