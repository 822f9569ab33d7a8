/*
 * Feeds audio of incoming, not yet listened messages to the player's prefetch. onAfterInit starts
 * three Rx flows. New-message events reload just those messages by local id. Cache or engine
 * invalidation reruns a search over the last lookbackMs. A one-off search also runs at start.
 * Every result goes to player.prefetch under the same SOURCE and prefetchTag. enabledProvider is
 * read per event, so switching it on or off takes effect without resubscribing.
 */
package com.vk.im.ui.providers.audiomsg

import com.vk.audiomsg.player.AudioMsgPlayer
import com.vk.audiomsg.player.AudioMsgPlayerPlugin
import com.vk.audiomsg.player.AudioMsgTrack
import com.vk.audiomsg.player.PrefetchTag
import com.vk.audiomsg.player.Source
import com.vk.core.extensions.values
import com.vk.core.network.TimeProvider
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.attaches.FindNotListenedAudioMsgCmd
import com.vk.im.engine.commands.messages.MsgGetByIdCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnImEngineInvalidateEvent
import com.vk.im.engine.events.OnMsgAddEvent
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.ui.utils.AudioMsgUtils
import com.vk.metrics.eventtracking.VkTracker
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

/**
 * Плагин, подгружающий аудио не прослушанных сообщений.
 *
 * [lookbackMs] - время в мс, сколько в глубь истории забежать
 * [enabledProvider] - флаг, вкл-ен ли плагин
 */
internal class PrefetchByNotListenedMsgPlugin(
    private val imEngine: ImEngine,
    private val lookbackMs: Long,
    private val enabledProvider: () -> Boolean
) : AudioMsgPlayerPlugin {

    /**
     * Holds every subscription made in onAfterInit so they can be disposed together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Источник аудио для prefetch
     */
    private class PrefetchSource : Source {
        override fun toString(): String = "PREFETCH_BY_NOT_LISTENED_MSG_SOURCE"
    }

    companion object {
        /**
         * Shared by all instances, so each prefetch request from this plugin carries the same
         * source and tag.
         */
        private val SOURCE = PrefetchSource()

        /**
         * Тег для prefetch
         */
        private val prefetchTag = PrefetchTag()
    }

    /**
     * Подгрузить не прослушанные треки сообщений с [ids]
     */
    private fun loadNotListenedTracks(ids: IntCollection): Single<Collection<AudioMsgTrack>> {
        // Only the cached part of the response is used. Messages that are not MsgFromUser, are
        // outgoing, are already listened, or carry no audio message are dropped before tracks are
        // built.
        val cmd = MsgGetByIdCmd(MsgIdType.LOCAL_ID, ids)
        return imEngine.submitSingle(this, cmd)
            .map { response ->
                response.cached.values()
                    .asSequence()
                    .filterIsInstance<MsgFromUser>()
                    .filter { msg ->
                        msg.isIncoming && !msg.isAudioMsgListened() && msg.hasAudioMsg()
                    }
                    .map { msg -> AudioMsgUtils.createTrack(msg.getAudioMsg()) }
                    .toList()
            }
    }

    /**
     * Either event means previously found tracks may be stale, which triggers a full search
     * instead of a per-message load.
     */
    private fun isInvalidationEvent(event: Event): Boolean {
        return event is OnCacheInvalidateEvent
                || event is OnImEngineInvalidateEvent
    }

    /**
     * Загрузить не прослушанные аудио-сообщения
     */
    private fun findNotListenedTracks() :Single<Collection<AudioMsgTrack>> {
        // The lower time bound is now minus lookbackMs. For example, lookbackMs=86_400_000 at
        // now=1_000_000_000_000 searches messages from 999_913_600_000 onward.
        val cmd = FindNotListenedAudioMsgCmd(
            loadAdjusent = true,
            onlyByMe = false,
            oldestTimeMs = TimeProvider.currentTimeMs() - lookbackMs
        )

        return imEngine.submitSingle(this, cmd)
            .map { list ->
                // нам нужен только трек
                list.map { msg -> AudioMsgUtils.createTrack(msg.getAudioMsg())}
            }
    }

    /**
     * Both event flows check enabledProvider before debounce, so events while disabled do not
     * restart the 500 ms timer. Debounce emits only the last event of a burst. For flow 1, only
     * that event's msgIds are loaded.
     */
    override fun onAfterInit(player: AudioMsgPlayer) {

        val onTracks = Consumer<Collection<AudioMsgTrack>> { tracks ->
            player.prefetch(SOURCE, prefetchTag, tracks)
        }
        // In flatMapSingle a failing Single ends its whole flow after onErr runs, so later events
        // on that flow are not handled.
        val onErr = Consumer<Throwable> { throwable ->
            if (throwable !is InterruptedException) {
                VkTracker.logException(throwable)
            }
        }

        // 1 - отслеживаем появление новых сообщений
        disposables.add(
            imEngine.observeEvents()
                .ofType(OnMsgAddEvent::class.java)
                .filter { enabledProvider() }
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMapSingle { evt ->
                    loadNotListenedTracks(evt.msgIds)
                }
                .subscribe(onTracks, onErr)
        )

        // 2 - отслеживаем инвалидацию
        disposables.add(
            imEngine.observeEvents()
                .filter { evnt ->
                    enabledProvider() && isInvalidationEvent(evnt)
                }
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMapSingle {
                    // The invalidation event itself is ignored, and each emission runs a fresh
                    // search with the current time bound.
                    findNotListenedTracks()
                }
                .subscribe(onTracks, onErr)
        )

        // 3 - сразу загрузим накопившиеся не прослушанные треки
        if (enabledProvider()) {
            // Skipped entirely if disabled at init. The event flows above may still start
            // prefetching later once enabledProvider returns true.
            disposables.add(
                findNotListenedTracks()
                    .subscribe(onTracks, onErr)
            )
        }
    }
}
