/*
 * Splits the player into one shared PlayerCore, which owns the queue, the modes and the media
 * player, and PlayerModelImpl objects that each screen creates and that forward the other calls to
 * that core. A screen's model registers itself in the core's clients when it is built and leaves
 * on onDestroy; the core reaches listeners only through those clients. Playback starts by building
 * the queue in setQueue, then playCurrent hands the current item to the media player, fetching its
 * address first when needed. The media player's callbacks pick the next index, and every state
 * change goes through setPlayState to the restriction model, the statistics and the listeners.
 */
package com.vk.music.model

import android.os.Bundle
import com.vk.core.util.AppContextHolder
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.player.LoopMode
import com.vk.music.player.PauseReason
import com.vk.music.player.PlayState
import com.vk.music.player.PlayerListener
import com.vk.music.player.PlayerMode
import com.vk.music.player.PlayerModel
import com.vk.music.player.PlayerTrack
import com.vk.music.player.TrackInfo
import com.vk.music.stats.MusicPlayerStats
import com.vtosters.lite.audio.player.BackgroundLimitCounter
import com.vtosters.lite.audio.player.MediaPlayerHelperI
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import com.vk.music.n.AudioPlayerUtils
import java.util.Collections

/**
 * The player of the app, one for all its screens: the play queue (in play order, with the order before shuffling
 * kept aside), loop and shuffle modes, and one media player that plays the current queue item.
 * A restricted track is skipped and reported to the restriction manager; while the restriction
 * model says playback is restricted nothing starts.
 */
internal class PlayerCore(
    private val mediaPlayerFactory: MediaPlayerHelperI.Factory = MediaPlayerHelperI.Factory.INSTANCE
) : PlayerModel, MediaPlayerHelperI.MediaPlayerHelperListener {

    /** The screens' models; each one's listeners hear of every change. */
    val clients = ArrayList<PlayerModelImpl>()

    /**
     * The queue in play order. While shuffled, its earlier order is kept in orderBeforeShuffle,
     * and that field being non-null is what marks shuffle as on.
     */
    private val queue = ArrayList<PlayerTrack>()
    private var orderBeforeShuffle: List<PlayerTrack>? = null
    /**
     * This is -1 while nothing is queued. Readers of the current item go through getOrNull, so -1
     * gives null.
     */
    private var currentIndex = -1
    private var loopMode = LoopMode.NONE
    private var playState = PlayState.IDLE
    private var launchContext = MusicPlaybackLaunchContext.NONE
    private var playbackSpeed = 1f
    private var loading = false
    /**
     * Both lists are rebuilt from the clients on every read, so a listener that adds or removes
     * listeners while being notified doesn't change the list being walked.
     */
    private val listeners get() = clients.flatMap { it.listeners }
    private val modelListeners get() = clients.flatMap { it.modelListeners }

    /** The playback statistics: what was played, for how long, paused or skipped. */
    private val stats by lazy {
        MusicPlayerStats(Music.Dependencies.musicRestrictionModel as BackgroundLimitCounter, Music.Dependencies.statsTracker)
    }
    /**
     * Set by pauseWithReason before the state changes, so the pause statistics in setPlayState
     * record why playback paused.
     */
    private var pauseReason = PauseReason.USER_CLICKED
    /**
     * Only the latest address request is kept, so a newer one in playCurrent can dispose the older
     * one.
     */
    private var urlRequest: Disposable? = null

    private fun snapshot() = MusicPlayerStats.PlayerSnapshot(
        getCurrentTrack(), loopMode, isShuffleEnabled(), getPosition(), getDuration(), playState, "none", launchContext
    )

    /**
     * Created on first use. The currentIndex checks in the getters, stop and release avoid
     * creating it while nothing has been queued.
     */
    private val mediaPlayer: MediaPlayerHelperI by lazy {
        mediaPlayerFactory.get(MediaPlayerHelperI.Type.exoPlayerCached, AppContextHolder.context, 0, this, 500L, true)
    }

    override fun onStart() {
        Music.Dependencies.musicRestrictionModel.setPlayerModel(this)
        // While the restriction model stops playback, it pauses with reason AUTO, which the pause
        // statistics record.
        Music.Dependencies.musicRestrictionModel.setRestrictionAction { pauseWithReason(PauseReason.AUTO, Runnable {}) }
    }

    override fun onDestroy() {}

    override fun saveState(): Bundle = Bundle().apply {
        putInt("index", currentIndex)
        putInt("loop", loopMode.ordinal)
    }

    override fun restoreState(bundle: Bundle) {
        loopMode = LoopMode.fromOrdinal(bundle.getInt("loop"))
    }

    override fun isShuffleEnabled() = orderBeforeShuffle != null

    override fun getCurrentIndex() = currentIndex

    override fun getQueue(): List<PlayerTrack> = Collections.unmodifiableList(queue)

    override fun getCurrentPlayerTrack(): PlayerTrack? = queue.getOrNull(currentIndex)

    override fun getCurrentTrack(): MusicTrack? = getCurrentPlayerTrack()?.musicTrack

    override fun getPlayState() = playState

    override fun getLoopMode() = loopMode

    override fun isRepeatTrack() = loopMode == LoopMode.TRACK

    override fun isPodcastMode() = getCurrentTrack()?.isPodcast == true

    override fun isLoading() = loading

    override fun isDownloading() = false

    override fun getLaunchContext() = launchContext

    override fun setLaunchContext(launchContext: MusicPlaybackLaunchContext) {
        this.launchContext = launchContext
    }

    override fun getPlaybackSpeed() = playbackSpeed

    override fun setPlaybackSpeed(speed: Float) {
        playbackSpeed = speed
        mediaPlayer.setPlaybackSpeed(speed)
    }

    /** Podcast speeds step 1, 1.5, 2, then back to 1. */
    override fun togglePodcastSpeed() {
        // Any speed of 2 or more wraps to 1, so 1.5 goes to 2 and 2 goes back to 1.
        setPlaybackSpeed(if (playbackSpeed >= 2f) 1f else playbackSpeed + 0.5f)
    }

    /**
     * With nothing current, the position and duration read 0 without touching the media player.
     */
    override fun getPosition(): Long = if (currentIndex < 0) 0L else mediaPlayer.getCurrentPosition().toLong()

    override fun getDuration(): Long = if (currentIndex < 0) 0L else mediaPlayer.duration

    override fun getTrackInfo(): TrackInfo {
        val mode = when {
            // Having no current item reports LOADING even when nothing was asked to play.
            currentIndex < 0 -> PlayerMode.LOADING
            isPodcastMode -> PlayerMode.PODCAST
            else -> PlayerMode.AUDIO
        }
        return TrackInfo(getCurrentPlayerTrack(), mode, getPosition(), getDuration(), if (currentIndex < 0) 0 else mediaPlayer.getBufferedPercent())
    }

    /**
     * Uses the skip rule rather than the completion rule, so with a repeated track this still
     * names the following item.
     */
    override fun getNextTrack(): MusicTrack? = nextPlayableIndex(false)?.let { queue[it].musicTrack }

    override fun isTrackInQueue(uuid: String) = queue.any { it.uuid == uuid }

    override fun isTrackSaved(track: MusicTrack?) = track != null && track == getCurrentTrack()

    // Starting playback

    override fun playTrack(current: MusicTrack?, queue: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext) {
        // setQueue notifies queue listeners before playback starts, so onQueueChanged comes before
        // onTrackChanged.
        setQueue(current, queue, launchContext)
        playCurrent()
    }

    override fun playTracks(current: MusicTrack?, queue: List<MusicTrack>?, playlist: Playlist?, launchContext: MusicPlaybackLaunchContext) {
        playTrack(current, queue, launchContext)
    }

    override fun playPlaylist(playlist: Playlist, launchContext: MusicPlaybackLaunchContext) {
        this.launchContext = launchContext
    }

    override fun playTracksShuffled(current: MusicTrack?, queue: List<MusicTrack>?, needToastIfNewQueue: Boolean?, launchContext: MusicPlaybackLaunchContext) {
        // With no list, the one given track becomes the queue. With no current track, a random one
        // is chosen, and shuffle then moves it to the front.
        val tracks = queue ?: listOfNotNull(current)
        if (tracks.isEmpty()) return
        setQueue(current ?: tracks.random(), tracks, launchContext)
        shuffle()
        playCurrent()
    }

    override fun playObservableTracks(queue: Observable<out List<MusicTrack>>, toastTracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext, needToastIfNewQueue: Boolean) {
        loading = true
        // The result is taken on the main thread, where the queue is changed, and the first track
        // of the list plays. An empty list gives an empty queue, so currentIndex is -1 and nothing
        // plays.
        queue.observeOn(AndroidSchedulers.mainThread()).subscribe({
            loading = false
            playTrack(it.firstOrNull(), it, launchContext)
        }, {
            loading = false
            listeners.forEach { it.onError() }
        })
    }

    override fun playAudioById(uuid: String, needToastIfNewQueue: Boolean?, launchContext: MusicPlaybackLaunchContext) {
        // Only an item already in the queue can be chosen; an unknown id changes nothing, not even
        // the launch context.
        val index = queue.indexOfFirst { it.uuid == uuid }
        if (index >= 0) {
            this.launchContext = launchContext
            currentIndex = index
            playCurrent()
        }
    }

    /** Inserts the tracks after the current one; with an empty queue they start playing. */
    override fun playTracksNext(current: MusicTrack?, queue: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext) {
        val tracks = queue ?: listOfNotNull(current)
        if (currentIndex < 0) {
            playTrack(current, tracks, launchContext)
            return
        }
        // New items are made without a position. While shuffled they are also appended to the kept
        // order, so turning shuffle off puts them at its end.
        val added = tracks.map { PlayerTrack(it) }
        this.queue.addAll(currentIndex + 1, added)
        orderBeforeShuffle = orderBeforeShuffle?.plus(added)
        onQueueChanged()
    }

    override fun addTracks(tracks: List<MusicTrack>) {
        val added = tracks.map { PlayerTrack(it) }
        queue.addAll(added)
        orderBeforeShuffle = orderBeforeShuffle?.plus(added)
        onQueueChanged()
    }

    /** Switches to a queue item (a tap on it in the queue list). */
    override fun addTrack(playerTrack: PlayerTrack) {
        // Items are matched by uuid rather than identity, so a copy of a queue item selects the
        // original.
        val index = queue.indexOfFirst { it.uuid == playerTrack.uuid }
        if (index >= 0) {
            currentIndex = index
            playCurrent()
        }
    }

    /** Moves oldTrack to the place of newTrack (dragging in the queue list). */
    override fun replaceTrack(oldTrack: PlayerTrack, newTrack: PlayerTrack) {
        val from = queue.indexOfFirst { it.uuid == oldTrack.uuid }
        val to = queue.indexOfFirst { it.uuid == newTrack.uuid }
        if (from < 0 || to < 0) return
        val current = getCurrentPlayerTrack()
        // Removing first and then inserting at the target index moves the item. With [a, b, c, d],
        // moving a to c's place gives [b, c, a, d].
        queue.add(to, queue.removeAt(from))
        // The current item is found again by equality after the move; with no current item,
        // indexOf(null) gives -1.
        currentIndex = queue.indexOf(current)
        onQueueChanged()
    }

    override fun removeTrack(playerTrack: PlayerTrack): Boolean {
        val index = queue.indexOfFirst { it.uuid == playerTrack.uuid }
        // The playing item can't be removed this way, and the result tells the caller whether
        // anything was removed.
        if (index < 0 || index == currentIndex) return false
        removeTrackAt(index)
        return true
    }

    override fun removeTrackAt(index: Int) {
        if (index !in queue.indices) return
        val removed = queue.removeAt(index)
        // The kept order loses the item too, so turning shuffle off doesn't bring it back.
        orderBeforeShuffle = orderBeforeShuffle?.minus(removed)
        // Removing an item before the current one shifts the current index down by one; removing
        // an item after it leaves the index as it is.
        if (index < currentIndex) {
            currentIndex--
        } else if (index == currentIndex) {
            if (queue.isEmpty()) {
                stop()
                currentIndex = -1
            } else {
                // The item that moved into the removed slot plays next, or the new last item when
                // the last one was removed. With three items and index 2 removed, index 1 plays.
                currentIndex = Math.min(currentIndex, queue.size - 1)
                playCurrent()
            }
        }
        onQueueChanged()
    }

    override fun removeTracks(tracks: List<MusicTrack>) {
        // Walking backwards keeps the indices still to be visited valid as items are removed. The
        // current item is always kept.
        for (i in queue.indices.reversed()) {
            if (i != currentIndex && queue[i].musicTrack in tracks) removeTrackAt(i)
        }
    }

    /** Keeps only the current track. */
    override fun clearQueue() {
        val current = getCurrentPlayerTrack() ?: return
        queue.clear()
        queue.add(current)
        // While shuffled, the kept order is cut the same way, so turning shuffle off leaves the
        // single item.
        orderBeforeShuffle = orderBeforeShuffle?.let { listOf(current) }
        currentIndex = 0
        onQueueChanged()
    }

    // Transport

    override fun togglePlayPause() {
        if (playState == PlayState.PLAYING) pausePlayback() else resumePlayback()
    }

    override fun resumePlayback() {
        // A paused track resumes where it was unless playback is restricted. A stopped one with a
        // current item starts again through playCurrent.
        if (playState == PlayState.PAUSED) {
            if (isPlaybackRestricted()) return
            if (mediaPlayer.tryResume()) setPlayState(PlayState.PLAYING)
        } else if (currentIndex >= 0 && playState.isStopState()) {
            playCurrent()
        }
    }

    override fun pausePlayback() {
        pauseWithReason(PauseReason.USER_CLICKED, Runnable {})
    }

    override fun pauseWithReason(reason: PauseReason, whenPaused: Runnable) {
        pauseReason = reason
        if (mediaPlayer.tryPause()) setPlayState(PlayState.PAUSED)
        // whenPaused runs whether or not the media player reported a pause.
        whenPaused.run()
    }

    override fun stop() {
        if (currentIndex >= 0) mediaPlayer.stop()
        setPlayState(PlayState.STOPPED)
    }

    override fun release() {
        if (currentIndex >= 0) mediaPlayer.release()
        setPlayState(PlayState.IDLE)
    }

    override fun next() {
        // The skip is recorded before the index changes, so the snapshot still describes the track
        // being left.
        stats.onSkip(snapshot())
        val index = nextPlayableIndex(false)
        if (index == null) {
            // With no playable track ahead, for example at the end of a list that doesn't loop,
            // playback stops.
            stop()
        } else {
            currentIndex = index
            playCurrent()
        }
    }

    /** A podcast goes back 15 seconds; a track past its first 3 seconds restarts, else the previous track plays. */
    override fun rewind() {
        val position = getPosition()
        when {
            // In a podcast, a position of 10 s seeks to 0. Past 3 s a track restarts. At 2 s on
            // the third item the second one plays, and the first item always restarts.
            isPodcastMode -> mediaPlayer.seekTo(Math.max(0L, position - 15000L).toInt())
            position > 3000L || currentIndex <= 0 -> mediaPlayer.seekTo(0)
            else -> {
                currentIndex--
                playCurrent()
            }
        }
    }

    // Modes

    override fun toggleShuffle() {
        if (isShuffleEnabled) {
            // Turning shuffle off restores the kept order and finds the current item in it, so
            // playback goes on where it was.
            val current = getCurrentPlayerTrack()
            queue.clear()
            queue.addAll(orderBeforeShuffle!!)
            orderBeforeShuffle = null
            currentIndex = queue.indexOf(current)
        } else {
            shuffle()
        }
        // shuffle() doesn't notify, so this line covers both directions.
        onQueueChanged()
    }

    override fun toggleRepeat() {
        loopMode = LoopMode.next(loopMode)
        // Loop mode has no callback of its own; listeners learn of it through a play state notice
        // with an unchanged state.
        listeners.forEach { it.onPlayStateChanged(playState, trackInfo) }
    }

    override fun toggleRepeatNoneOrTrack() {
        loopMode = if (loopMode == LoopMode.TRACK) LoopMode.NONE else LoopMode.TRACK
        listeners.forEach { it.onPlayStateChanged(playState, trackInfo) }
    }

    /** The player's seek bar calls this with the position in percent of the track. */
    override fun seekToPercent(percent: Int) {
        stats.onSeekStarted(percent, snapshot())
        // A duration of 200000 ms at 25 percent seeks to 50000 ms. The product is taken as a Long
        // before dividing.
        mediaPlayer.seekTo((getDuration() * percent / 100).toInt())
    }

    override fun isPlaying() = playState == PlayState.PLAYING

    override fun seekForward() {
        // Jumps 15 seconds ahead, capped at the track's duration.
        mediaPlayer.seekTo(Math.min(getDuration(), getPosition() + 15000L).toInt())
    }

    // Listeners are kept by each screen's PlayerModelImpl

    override fun removeListener(playerListener: PlayerListener) {}

    override fun addListener(playerListener: PlayerListener) {}

    override fun addListenerAndNotify(playerListener: PlayerListener, notifyListener: Boolean) {}

    override fun addModelListener(activeModelListener: PlayerModel.ModelListener) {}

    override fun removeModelListener(activeModelListener: PlayerModel.ModelListener) {}

    // Media player callbacks

    override fun onPrepared(helper: MediaPlayerHelperI) {
        loading = false
        // Loading clears once the media player is ready, and listeners get the track info again.
        listeners.forEach { it.onTrackPrepared(trackInfo) }
    }

    override fun onCompleted(helper: MediaPlayerHelperI) {
        // Completion is recorded before the index moves on.
        stats.onFinish(snapshot())
        listeners.forEach { it.onPlayEnd() }
        // Passing true lets a track loop repeat the same item.
        val index = nextPlayableIndex(true)
        if (index == null) {
            // At the end of the list the state becomes STOPPED without calling stop on the media
            // player.
            setPlayState(PlayState.STOPPED)
        } else {
            currentIndex = index
            playCurrent()
        }
    }

    override fun onError(helper: MediaPlayerHelperI, errorType: MediaPlayerHelperI.MediaPlayerHelperListener.ErrorType?) {
        // Any media error stops playback; no next track is tried.
        loading = false
        setPlayState(PlayState.STOPPED)
        listeners.forEach { it.onError() }
    }

    override fun onProgress(helper: MediaPlayerHelperI, progressInMs: Int) {
        stats.updatePosition(progressInMs.toLong(), snapshot())
        listeners.forEach { it.onProgressChanged(helper.getBufferedPercent(), progressInMs.toLong()) }
    }

    // Internals

    private fun setQueue(current: MusicTrack?, tracks: List<MusicTrack>?, launchContext: MusicPlaybackLaunchContext) {
        this.launchContext = launchContext
        // A null or empty list becomes a one-item queue holding current, or an empty queue when
        // current is null too.
        val list = if (tracks.isNullOrEmpty()) listOfNotNull(current) else tracks
        queue.clear()
        // Each item keeps its position in the given list.
        list.forEachIndexed { i, track -> queue.add(PlayerTrack(i, track)) }
        orderBeforeShuffle = null
        // If current is missing from the list, the queue starts at index 0.
        currentIndex = if (queue.isEmpty()) -1 else Math.max(0, list.indexOf(current))
        onQueueChanged()
    }

    /** The current item stays first; the others follow in random order. */
    private fun shuffle() {
        // With no current item, nothing is shuffled and shuffle stays off.
        val current = getCurrentPlayerTrack() ?: return
        // The kept order is a copy, so later changes to the queue don't alter it.
        orderBeforeShuffle = ArrayList(queue)
        // Comparing by identity leaves out exactly the current item, even when an equal one is
        // also queued.
        val rest = queue.filter { it !== current }.shuffled()
        queue.clear()
        queue.add(current)
        queue.addAll(rest)
        currentIndex = 0
    }

    /**
     * The index to play after the current one, skipping restricted tracks: the same track when a
     * finished track repeats, the first one after the last when the list loops, else null.
     */
    private fun nextPlayableIndex(completed: Boolean): Int? {
        if (currentIndex < 0) return null
        if (completed && loopMode == LoopMode.TRACK) return currentIndex
        // At most one full pass is made. With queue size 3, current index 2 and no list loop, step
        // 1 reaches index 3 and gives null. With list loop it wraps to 0, and if that track is
        // restricted it tries 1. An item without a track is skipped like a restricted one.
        for (step in 1..queue.size) {
            val index = currentIndex + step
            if (index >= queue.size && loopMode != LoopMode.LIST) return null
            val candidate = index % queue.size
            if (queue[candidate].musicTrack?.isRestricted == false) return candidate
        }
        return null
    }

    private fun isPlaybackRestricted(): Boolean {
        if (Music.Dependencies.musicRestrictionModel.isRestricted()) {
            Music.Dependencies.musicRestrictionManager.showLaunchRestriction(launchContext)
            return true
        }
        return false
    }

    private fun playCurrent() {
        val track = getCurrentTrack() ?: return
        // A restricted track doesn't advance the queue: playback stops on it and the restriction
        // is shown.
        if (track.isRestricted) {
            stop()
            Music.Dependencies.musicRestrictionManager.showTrackRestriction(track)
            return
        }
        if (isPlaybackRestricted()) return
        val url = track.url
        if (url == null) {
            // A track given without its address: the server gives it, then the track plays.
            urlRequest?.dispose()
            loading = true
            urlRequest = Observable.fromCallable { AudioPlayerUtils.getPlayUrl(track.mid(), track) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loading = false
                    // The track's address is read again after the request. The track plays only if
                    // it is still the current item, and playCurrent then takes the branch below.
                    if (track.url.isNullOrEmpty()) listeners.forEach { it.onError() } else if (getCurrentTrack() === track) playCurrent()
                }, {
                    loading = false
                    listeners.forEach { it.onError() }
                })
            return
        }
        // The restriction model is told of the track before playback starts.
        Music.Dependencies.musicRestrictionModel.setTrack(track)
        loading = true
        mediaPlayer.play(track, 0, MediaPlayerHelperI.Type.exoPlayerCached.getPlayerUrl(track, url), launchContext)
        // Only podcasts keep the chosen speed; other tracks always play at normal speed.
        mediaPlayer.setPlaybackSpeed(if (track.isPodcast) playbackSpeed else 1f)
        // This is read before setPlayState changes the state, so onPlayerStarted fires only when
        // playback starts from a state that was not a play state. Switching tracks while playing
        // doesn't send it.
        val wasStopped = !playState.isPlayState()
        listeners.forEach { it.onTrackChanged(trackInfo) }
        setPlayState(PlayState.PLAYING)
        if (wasStopped) modelListeners.forEach { it.onPlayerStarted(this) }
    }

    private fun setPlayState(state: PlayState) {
        // Repeated states are ignored, so statistics and listeners see only real changes.
        if (state == playState) return
        val previous = playState
        playState = state
        // The restriction model runs only while playing.
        if (state == PlayState.PLAYING) Music.Dependencies.musicRestrictionModel.start() else Music.Dependencies.musicRestrictionModel.stop()
        when (state) {
            PlayState.PAUSED -> stats.onPause(pauseReason, snapshot())
            // Leaving a pause counts as a resume; any other way into PLAYING counts as a new play.
            PlayState.PLAYING -> if (previous == PlayState.PAUSED) stats.onResume(snapshot()) else stats.onPlay(snapshot())
            else -> stats.onStop(snapshot())
        }
        listeners.forEach { it.onPlayStateChanged(state, trackInfo) }
        when (state) {
            PlayState.PAUSED -> modelListeners.forEach { it.onPlayerPaused(this) }
            // Model listeners hear of a resume only after a pause. Starting from other states is
            // announced by playCurrent's onPlayerStarted.
            PlayState.PLAYING -> if (previous == PlayState.PAUSED) modelListeners.forEach { it.onPlayerResumed(this) }
            else -> modelListeners.forEach { it.onPlayerStopped(this) }
        }
    }

    private fun onQueueChanged() {
        listeners.forEach { it.onQueueChanged(queue) }
    }
}

/**
 * One screen's view of the app's player: its own listeners, everything else is the shared player.
 * onDestroy drops the listeners.
 */
class PlayerModelImpl internal constructor(private val core: PlayerCore) : PlayerModel by core {

    /**
     * Every model made this way shares the one lazily made core, so all screens see the same queue
     * and playback.
     */
    constructor() : this(shared)

    internal val listeners = ArrayList<PlayerListener>()
    internal val modelListeners = ArrayList<PlayerModel.ModelListener>()

    init {
        // Registering here is what lets the core notify this model's listeners. Until onDestroy
        // runs, the model stays in the core's clients.
        core.clients.add(this)
    }

    override fun onDestroy() {
        listeners.clear()
        modelListeners.clear()
        core.clients.remove(this)
    }

    override fun addListener(playerListener: PlayerListener) {
        addListenerAndNotify(playerListener, true)
    }

    override fun addListenerAndNotify(playerListener: PlayerListener, notifyListener: Boolean) {
        // A listener is kept only once. With notifyListener true it gets the current track and
        // play state at once instead of waiting for the next change.
        if (!listeners.contains(playerListener)) listeners.add(playerListener)
        if (notifyListener) {
            playerListener.onTrackChanged(core.trackInfo)
            playerListener.onPlayStateChanged(core.playState, core.trackInfo)
        }
    }

    override fun removeListener(playerListener: PlayerListener) {
        listeners.remove(playerListener)
    }

    override fun addModelListener(activeModelListener: PlayerModel.ModelListener) {
        // Model listeners aren't checked for duplicates, so one added twice hears each event
        // twice.
        modelListeners.add(activeModelListener)
    }

    override fun removeModelListener(activeModelListener: PlayerModel.ModelListener) {
        modelListeners.remove(activeModelListener)
    }

    private companion object {
        /**
         * Made on first use by any screen's model.
         */
        val shared by lazy { PlayerCore() }
    }
}
