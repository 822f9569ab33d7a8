/*
 * Runs the audio-message player bar. It mirrors the state of a shared legacy player into
 * AudioMsgPlayerModel and from there onto a view controller. Player events flow through
 * PlayerListener into the model's setters. The model's streams then push values into the vc. User
 * actions come back from the vc through ControlsCallback as player calls tagged with this
 * component's source. Updates arrive only between attach() and detach(). The vc exists only
 * between onCreateView and onDestroyView, so every push to it allows for null. Tapping the track
 * loads related entities through the engine and hands them to the listener.
 */
package com.vk.im.ui.components.audio_msg_player

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import androidx.annotation.MainThread
import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.Source
import com.vk.audiomsg.player.Speed
import com.vk.audiomsg.player.utils.BaseAudioMsgPlayerListener
import com.vk.core.extensions.subscribeTo
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.attaches.FindAttachRelatedEntitiesCmd
import com.vk.im.engine.concurrent.ImExecutors
import com.vk.im.engine.models.attaches.AttachRelatedEntities
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.ui.q.Component
import com.vk.im.ui.reporters.AudioMsgPlayerReporter
import com.vk.im.ui.themes.DialogThemeBinder
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class AudioMsgPlayerComponent(context: Context, private val engine: ImEngine, bridge: ImBridge, private val source: Source, var listener: Listener, private val themeBinder: DialogThemeBinder) : Component() {
    /**
     * All methods have empty default bodies, so DEFAULT acts as a listener that does nothing and
     * an implementer overrides only what it needs.
     */
    interface Listener {
        companion object DefaultHolder {
            val DEFAULT: Listener = object : Listener {}
        }

        fun onRelatedReset() {}

        fun onRelatedLoaded(entities: AttachRelatedEntities) {}
    }

    /**
     * The player comes from the root bridge and is not owned here. Teardown only removes this
     * component's listener and never stops playback.
     */
    private val player: AudioMsgPlayer = ImRootBridgeHolder.getBridge().legacyAudioMsgPlayer
    private val playerListener = PlayerListener()
    private val model = AudioMsgPlayerModel()
    private val disposables = CompositeDisposable()
    /**
     * This is kept apart from disposables so that a new request cancels only the previous one, and
     * so that detach() leaves a running request alone.
     */
    private var relatedDisposable: Disposable? = null
    private var vc: AudioMsgPlayerVc? = null
    /**
     * This guards against registering twice. A second attach() or detach() in a row does nothing.
     */
    private var started = false

    @MainThread
    private fun syncVcState() {
        // Without a view this returns early. The model still holds the state, so the next
        // onCreateView catches up.
        val vc = vc ?: return
        vc.setTitle(model.currentTrack()?.title)
        vc.setDuration(model.currentTrack()?.durationSeconds)
        vc.setIsPlaying(model.isPlaying())
        vc.setProgress(model.progress())
        // When the player reports that speed is unavailable, null is sent instead of the last
        // known speed.
        if (model.isSpeedAvailable()) {
            vc.setSpeed(model.speed())
        } else {
            vc.setSpeed(null)
        }
    }

    @MainThread
    private fun observeModel() {
        // clear() in detach() keeps this container usable for the next attach(). dispose() in
        // onDestroy ends it.
        model
            .observeCurrentTrack()
            .subscribe(Consumer {
                // When there is no current track, orNull gives null, which clears both the title
                // and the duration.
                vc?.setTitle(it.orNull()?.title)
                vc?.setDuration(it.orNull()?.durationSeconds)
            })
            .subscribeTo(disposables)

        model
            .observeIsPlaying()
            .subscribe(Consumer {
                vc?.setIsPlaying(it)
            })
            .subscribeTo(disposables)

        model
            .observePlayProgress()
            .subscribe(Consumer {
                vc?.setProgress(it)
            })
            .subscribeTo(disposables)

        model
            .observeSpeed()
            .subscribe(Consumer {
                vc?.setSpeed(it)
            })
            .subscribeTo(disposables)
    }

    private fun clearSubscriptions() {
        disposables.clear()
    }

    @MainThread
    private fun syncModelFromPlayer() {
        // The current player state is copied in here, so the model is correct at attach time
        // instead of waiting for the next player event.
        model.setTrackList(player.trackList())
        model.setCurrentTrack(player.getCurrentTrack())
        model.setPlaying(player.isPlaying())
        // -1 marks progress that is not known yet
        model.setProgress(if (player.isLoading()) -1f else player.progress())
        model.setSpeedAvailable(player.isSpeedAvailable())
        model.setSpeed(player.speed())
    }

    private fun loadRelatedEntities() {
        // With no current track nothing is requested, and any earlier request keeps running.
        // Otherwise the earlier request is disposed, so a late result for a previous track cannot
        // arrive after the new one.
        val attachId = player.getCurrentTrack()?.attachId ?: return
        relatedDisposable?.dispose()
        // Results are observed on the main scheduler, so the listener and the vc are only touched
        // on the main thread. An error is shown only if a view exists.
        relatedDisposable = engine.submitSingle(this, FindAttachRelatedEntitiesCmd(attachId))
            .observeOn(ImExecutors.mainScheduler)
            .subscribe(Consumer { entities ->
                listener.onRelatedLoaded(entities)
            }, Consumer {
                vc?.showError(it)
            })
    }

    @MainThread
    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, slot: ViewStub?, savedInstanceState: Bundle?): View {
        vc = AudioMsgPlayerVc(inflater, parent, slot, themeBinder, ControlsCallback())
        // This fills the new view from the model right away instead of waiting for the next
        // emission.
        syncVcState()
        return vc!!.getRootView()
    }

    @MainThread
    override fun onDestroy() {
        // detach() removes the player listener before the containers are disposed.
        detach()
        disposables.dispose()
        relatedDisposable?.dispose()
    }

    @MainThread
    override fun onDestroyView() {
        // Only the reference is dropped. Subscriptions stay active, and their vc?. calls do
        // nothing until a new view is created.
        vc = null
    }

    @get:MainThread
    val isPlaying: Boolean
        get() = player.isActive()

    @MainThread
    fun attach() {
        if (!started) {
            started = true
            player.addListener(playerListener)
            syncModelFromPlayer()
            syncVcState()
            observeModel()
        }
    }

    @MainThread
    fun detach() {
        if (started) {
            started = false
            clearSubscriptions()
            player.removeListener(playerListener)
        }
    }


    @MainThread
    private inner class PlayerListener : BaseAudioMsgPlayerListener() {
        override fun onTrackPlayStarted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
            model.setPlaying(true)
        }

        override fun onTrackPlayStopped(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
            model.setPlaying(false)
        }

        override fun onTrackPlayCompleted(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
            model.setPlaying(false)
        }

        override fun onTrackPlayProgressChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, f: Float) {
            model.setProgress(f)
        }

        override fun onTrackDownloadError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri, e: Throwable) {
            model.setProgress(0f)
        }

        override fun onTrackDownloadStart(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri) {
            // This uses the same -1 for unknown progress as syncModelFromPlayer uses while
            // loading. Download completion or a download error resets it to 0.
            model.setProgress(-1f)
        }

        override fun onTrackDownloadComplete(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, pcmPath: Uri) {
            model.setProgress(0f)
        }

        override fun onError(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack, throwable: Throwable) {
            model.setPlaying(false)
        }

        override fun onTrackPlayPaused(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
            model.setPlaying(false)
        }

        override fun onTrackChanged(player: AudioMsgPlayer, source: Source, track: AudioMsgTrack) {
            model.setCurrentTrack(track)
        }

        override fun onSpeedChange(player: AudioMsgPlayer, source: Source, speed: Speed) {
            model.setSpeed(speed)
        }

        override fun onTrackListChange(player: AudioMsgPlayer, source: Source, tracklist: MutableList<AudioMsgTrack>) {
            model.setTrackList(tracklist)
            // An empty list clears the track, the playing flag and the progress. onRelatedReset
            // fires on every track list change, empty or not.
            if (tracklist.isEmpty()) {
                model.setCurrentTrack(null)
                model.setPlaying(false)
                model.setProgress(0f)
            }

            listener.onRelatedReset()
        }
    }

    private inner class ControlsCallback : AudioMsgPlayerVc.Callback {
        override fun onPauseClick() {
            // Each control passes this component's source, so the player sees which source gave
            // the command.
            player.pause(source)
        }

        override fun onPlayClick() {
            player.play(source)
        }

        override fun onSpeedSelect(speed: Speed) {
            player.setSpeed(source, speed)
        }

        override fun onTrackClick() {
            // The related entities are requested before the click is reported, and the result
            // arrives later through the listener.
            loadRelatedEntities()
            AudioMsgPlayerReporter.reportTrackClick(source)
        }

        override fun close() {
            player.stop(source)
            AudioMsgPlayerReporter.reportClose(source)
        }
    }
}
