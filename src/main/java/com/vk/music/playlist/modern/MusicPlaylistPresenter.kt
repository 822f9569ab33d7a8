/*
 * Drives the playlist screen between the view, ModernPlaylistModel and the player.
 * PaginationHelper calls reload and loadNext for pages and hands each observable to onNewData.
 * onNewData subscribes, updates has-more, and keeps shown, the presenter's own ordered copy of the
 * tracks, in step with the view. toggleOrder flips both shown and the reversed flag, and later
 * pages are placed according to that flag. Every subscription is handed to disposables.
 */
package com.vk.music.playlist.modern

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.vk.api.audio.AudioDeletePlaylist
import com.vk.api.audio.AudioFollowPlaylist
import com.vk.api.audio.AudioGetPlaylist
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.lists.PaginationHelper
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.EditPlaylistFragment
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.getPlaylistUrl
import com.vk.music.playlist.isOwnedByUser
import com.vk.music.stats.MusicStatsTracker
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The playlist screen's presenter: loads the playlist and its tracks page by page (the
 * PaginationHelper asks for the pages), plays them, follows and edits the playlist.
 */
class MusicPlaylistPresenter(
    private val view: MusicPlaylistViewContract,
    playlist: Playlist?,
    referrer: MusicPlaybackLaunchContext?,
    private val disposables: MusicPlaylistContract,
    private val playerModel: PlayerModel,
    private val playlistModel: ModernPlaylistModel,
    private val boomModel: BoomModel,
    private val statsTracker: MusicStatsTracker
) : MusicPlaylistPresenterContract, PaginationHelper.PageLoader<AudioGetPlaylist.PlaylistWithTracks> {

    /**
     * With no referrer, a default context built from "playlist" is used for plays and as the refer
     * value in attachTracks.
     */
    private val launchContext = referrer ?: MusicPlaybackLaunchContext("playlist", 0)

    /** The tracks shown, in the order shown (the playlist's, or reversed by toggleOrder). */
    private val shown = ArrayList<MusicTrack>()
    /**
     * True while shown is in the reverse of the playlist's order. onNewData and toggleOrder both
     * keep shown matching it.
     */
    private var reversed = false

    override fun getPlaylist(): Playlist? = playlistModel.getPlaylist()

    override fun getPlaybackContext(): MusicPlaybackLaunchContext = launchContext

    override fun getPlaylistModel(): ModernPlaylistModel = playlistModel

    override fun getPlayerModel(): PlayerModel = playerModel

    override fun reload(helper: PaginationHelper, isPullToRefresh: Boolean): Observable<AudioGetPlaylist.PlaylistWithTracks> =
        playlistModel.loadFirstPage(launchContext, helper.pageSize)

    override fun loadNext(offset: Int, helper: PaginationHelper): Observable<AudioGetPlaylist.PlaylistWithTracks> =
        playlistModel.loadNextPage(offset, helper.pageSize)

    override fun onNewData(observable: Observable<AudioGetPlaylist.PlaylistWithTracks>, isReload: Boolean, helper: PaginationHelper) {
        disposables.addDisposable(observable.subscribe({ page ->
            val playlist = playlistModel.getPlaylist() ?: page.playlist
            // More is expected only while fewer tracks are loaded than the playlist counts and the
            // page was not empty. With 66 loaded of 100 and 33 just received, paging goes on; an
            // empty page stops it even if the count is higher.
            helper.setHasMore(playlistModel.getLoadedTracks().size < playlist.tracksCount && page.musicTracks.isNotEmpty())
            if (isReload) {
                shown.clear()
                // The first page is reversed to match the current order, so after a reload in
                // reversed order the page's last track comes first.
                shown.addAll(if (reversed) page.musicTracks.asReversed() else page.musicTracks)
                view.showScreen(PlaylistScreenData(playlist, playlist.isFollowing || playlist.followed != null, isLoadingCompleted = true), playerModel)
                // The view gets a copy, so later changes to shown do not reach its list.
                view.showTracks(ArrayList(shown), true, false)
                // The empty state is shown only for a playlist with no tracks at all that is not
                // the user's own.
                if (playlist.tracksCount == 0 && page.musicTracks.isEmpty() && !playlist.isOwnedByUser) view.showEmpty()
            } else {
                // Tracks already shown are skipped, so overlapping pages add no duplicate rows.
                val added = page.musicTracks.filter { it !in shown }
                if (reversed) {
                    // In reversed order, each new page goes to the top, reversed itself, and the
                    // whole list is resent instead of using addTracks.
                    shown.addAll(0, added.asReversed())
                    view.showTracks(ArrayList(shown), true, false)
                } else {
                    shown.addAll(added)
                    view.addTracks(added)
                }
            }
        }, { view.onError() }))
    }

    override fun onTrackClick(track: MusicTrack) {
        // Clicking the current track toggles play and pause. Any other click plays from that
        // track, passing the shown list in its current order.
        if (playerModel.currentTrack == track) {
            playerModel.togglePlayPause()
        } else {
            playerModel.playTracks(track, ArrayList(shown), playlistModel.getPlaylist(), launchContext)
        }
    }

    override fun toggleFollowing() {
        val playlist = playlistModel.getPlaylist() ?: return
        val followed = playlist.followed
        // The same choice as ModernPlaylistModel.toggleFollow: an existing copy is deleted,
        // otherwise the playlist is followed. The Playlist is updated before the view is told.
        val request: Observable<*> = if (followed != null) {
            AudioDeletePlaylist(followed.ownerId, followed.id).toObservable().doOnNext {
                playlist.followed = null
                playlist.isFollowing = false
            }
        } else {
            AudioFollowPlaylist(playlist).toObservable().doOnNext {
                playlist.followed = it
                playlist.isFollowing = true
            }
        }
        disposables.addDisposable(request.observeOn(AndroidSchedulers.mainThread()).subscribe({
            // Runs only on success. On failure, doOnNext never ran, so the playlist is unchanged
            // and onError is called.
            view.showScreen(PlaylistScreenData(playlist, playlist.isFollowing, isLoadingCompleted = true, isButtonsSyncRequired = true), playerModel)
        }, { view.onError() }))
    }

    override fun toggleOrder() {
        reversed = !reversed
        // Reverses in place without reloading; pages loaded afterwards are placed by the flag.
        shown.reverse()
        view.showTracks(ArrayList(shown), true, false)
    }

    override fun share(context: Context?) {
        val playlist = playlistModel.getPlaylist() ?: return
        context ?: return
        // The shared text is only the playlist's URL. FLAG_ACTIVITY_NEW_TASK lets a context that
        // is not an activity start the chooser.
        val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, playlist.getPlaylistUrl())
        context.startActivity(Intent.createChooser(intent, playlist.title).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    override fun openEditor(activity: Activity) {
        val playlist = playlistModel.getPlaylist() ?: return
        EditPlaylistFragment.Builder().setPlaylist(playlist).open(activity)
    }

    override fun refresh() {
        // Clears only the presenter's list; the model's loadedTracks and the view are untouched.
        shown.clear()
    }

    override fun attachTracks(tracks: List<MusicTrack>) {
        // Only added tracks not already shown are appended and passed to the view.
        disposables.addDisposable(playlistModel.attachTracks(tracks, launchContext.source).subscribe({ added ->
            val fresh = added.filter { it !in shown }
            shown.addAll(fresh)
            view.addTracks(fresh)
        }, { view.onError() }))
    }
}
