/*
 * Keeps special events in memory and in SerializerCache under the key "special_events", and
 * refreshes them with StoreGetSpecialEvents. The events getter reads the cache once with a
 * blocking call. cacheEvents writes both memory and the cache, or clears the cache and stops
 * updates when the list is empty. nextPopupText rotates an event's popup texts and saves the new
 * order. scheduleUpdates starts a refreshEvents loop that posts itself again after refreshDelay
 * while reloadScheduled stays true, and stopUpdates ends it at the next check; requestInFlight
 * keeps server requests from overlapping.
 */
package com.vk.newsfeed

import com.vk.api.store.StoreGetSpecialEvents
import com.vk.common.cache.SerializerCache
import com.vk.dto.stickers.SpecialEvent
import com.vk.dto.stickers.SpecialEvents
import com.vk.log.L
import com.vtosters.lite.ViewUtils
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Scheduler
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.atomic.AtomicBoolean

object SpecialEventController {

    /**
     * Becomes true once the getter or cacheEvents has filled cachedEvents, after which the getter
     * no longer reads the cache.
     */
    private val eventsLoaded = AtomicBoolean(false)
    /**
     * True while a refresh loop is active; compareAndSet in scheduleUpdates keeps a second call
     * from starting a parallel loop.
     */
    private val reloadScheduled = AtomicBoolean(false)
    /**
     * Claimed by compareAndSet before each StoreGetSpecialEvents request and cleared in both its
     * success and error handlers.
     */
    private val requestInFlight = AtomicBoolean(false)
    private var lastRequestTime = 0L
    private var cachedEvents: SpecialEvents? = null

    fun loadEvents(scheduler: Scheduler): Observable<SpecialEvents> {
        return SerializerCache.load("special_events", scheduler = scheduler)
    }

    /**
     * Emits the chosen event's current first text with a flag, and each call advances the rotation
     * by one step. An unknown eventId or an event without texts gives (null, false) and leaves the
     * cache unchanged.
     */
    fun nextPopupText(eventId: String): Observable<Pair<SpecialEvent.Popup.Text?, Boolean>> {
        return loadEvents().flatMap(PopupTextRotator(eventId))
    }

    /**
     * Sends a server request only when the cache already holds non-empty events and no request is
     * running. A missing or empty cache clears reloadScheduled instead.
     */
    private object UpdateIfCached : Consumer<SpecialEvents?> {
        override fun accept(specialEvents: SpecialEvents?) {

            val events = specialEvents?.events

            if (events == null || events.isEmpty()) {
                reloadScheduled.set(false)
            } else if (requestInFlight.compareAndSet(false, true)) {
                lastRequestTime = System.currentTimeMillis()
                // A result goes through cacheEvents. An error only releases requestInFlight, so
                // the cached events stay as they were.
                StoreGetSpecialEvents().toObservable().subscribe(OnEventsLoaded, OnLoadError)
            }
        }

        object OnEventsLoaded : Consumer<SpecialEvents?> {

            override fun accept(specialEvents: SpecialEvents?) {
                requestInFlight.set(false)
                cacheEvents(specialEvents)
            }
        }

        object OnLoadError : Consumer<Throwable> {
            override fun accept(th: Throwable) {
                requestInFlight.set(false)
            }
        }
    }

    // Moves the first popup text to the end of the list; the flag is true when the
    // text that comes first afterwards is the popup's first text again.
    private class PopupTextRotator(private val eventId: String) :
        Function<SpecialEvents, ObservableSource<out Pair<SpecialEvent.Popup.Text?, Boolean>>> {
        override fun apply(specialEvents: SpecialEvents): ObservableSource<out Pair<SpecialEvent.Popup.Text?, Boolean>> {
            val events = specialEvents.events
            val event = events.firstOrNull { it.id == eventId }
            val texts = event?.popup?.texts
            val text: SpecialEvent.Popup.Text? = texts?.firstOrNull()

            var isFullCycle = false

            if (text != null && texts != null && texts.isNotEmpty()) {
                // Rotation in place, for texts [A, B, C] with firstText A: calls emit (A, false)
                // leaving [B, C, A], then (B, false) leaving [C, A, B], then (C, true) leaving [A,
                // B, C], because A is first again.
                texts.removeAt(0)
                texts.add(text)

                // Saves the rotated list, so the next call, which loads from the cache again,
                // continues from this position.
                cacheEvents(specialEvents)

                val nextText = texts.firstOrNull()
                isFullCycle = nextText != null && nextText == event?.popup?.firstText
            }

            val nextPair = Pair(text, isFullCycle)

            return Observable.just(nextPair)
        }

    }

    /**
     * On first access this blocks the calling thread until the cache read on the io scheduler
     * finishes; later reads return the field. An empty cache makes firstElement complete without a
     * value, so cachedEvents stays null.
     */
    val events: SpecialEvents?
        get() {
            if (!eventsLoaded.get()) {
                val scheduler = Schedulers.io()
                cachedEvents = loadEvents(scheduler).firstElement().blockingGet()
                eventsLoaded.set(true)
            }
            return cachedEvents
        }

    fun loadEvents(): Observable<SpecialEvents> {
        return SerializerCache.load("special_events")
    }

    fun invalidateCache() {
        SerializerCache.remove("special_events")
    }

    /**
     * Returns at once if a loop is already marked as scheduled. Otherwise it reads the cache and,
     * when there are events and a refreshDelay, posts the first refreshEvents after that delay.
     * With nothing cached the flag is reset, so a later call can try again.
     */
    fun scheduleUpdates() {
        if (!reloadScheduled.compareAndSet(false, true)) {
            return
        }

        loadEvents().subscribe(
            object : Consumer<SpecialEvents?> {
                override fun accept(specialEvents: SpecialEvents?) {
                    val events = specialEvents?.events
                    val timeToLive = specialEvents?.refreshDelay

                    if (timeToLive == null || events == null || events.isEmpty()) {
                        reloadScheduled.set(false)
                    } else {
                        ViewUtils.postDelayed(Runnable { refreshEvents() }, timeToLive)
                    }
                }
            },
            object : Consumer<Throwable> {
                @Throws(Exception::class)
                override fun accept(throwable: Throwable) {
                    L.error(throwable.message.toString())
                }
            })
    }

    fun stopUpdates() {
        reloadScheduled.set(false)
    }

    /**
     * Null and empty events both clear the disk cache and stop the refresh loop. cachedEvents
     * still takes the given value and eventsLoaded becomes true, so the getter will return it
     * without reading the cache.
     */
    fun cacheEvents(events: SpecialEvents?) {
        this.cachedEvents = events
        eventsLoaded.set(true)

        val list = events?.events
        if (list == null || list.isEmpty()) {
            invalidateCache()
            stopUpdates()
        } else {
            SerializerCache.save("special_events", events)
        }
    }

    /**
     * Performs a single refresh with no rescheduling, and only when the cache already has events.
     */
    fun updateEvents() {
        loadEvents().subscribe(UpdateIfCached, object : Consumer<Throwable> {
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {
                L.error(throwable.message.toString())
            }
        })
    }

    // Reloads the events from the server and keeps rescheduling itself while updates are enabled.
    private fun refreshEvents() {
        loadEvents().subscribe(object : Consumer<SpecialEvents?> {

            override fun accept(specialEvents: SpecialEvents?) {
                val events = specialEvents?.events
                val timeToLive = specialEvents?.refreshDelay

                // A missing delay or an empty cache ends the loop here.
                if (timeToLive == null || events == null || events.isEmpty()) {
                    reloadScheduled.set(false)
                } else if (requestInFlight.compareAndSet(false, true)) {
                    lastRequestTime = System.currentTimeMillis()

                    StoreGetSpecialEvents().toObservable()
                        .subscribe(object : Consumer<SpecialEvents?> {

                            override fun accept(specialEvents: SpecialEvents?) {
                                requestInFlight.set(false)
                                cacheEvents(specialEvents)

                                // Rescheduling on both success and error keeps the loop running
                                // through failed requests. An empty result makes cacheEvents clear
                                // reloadScheduled just before this check, which stops the loop.
                                if (reloadScheduled.get()) {
                                    ViewUtils.postDelayed(Runnable { refreshEvents() }, timeToLive)
                                }
                            }
                        }, object : Consumer<Throwable> {
                            @Throws(Exception::class)
                            override fun accept(throwable: Throwable) {
                                requestInFlight.set(false)

                                if (reloadScheduled.get()) {
                                    ViewUtils.postDelayed(Runnable { refreshEvents() }, timeToLive)
                                }
                            }
                        })
                } else if (reloadScheduled.get()) {
                    ViewUtils.postDelayed(Runnable { refreshEvents() }, timeToLive)
                }
            }
        }, object : Consumer<Throwable> {
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {
                L.error(throwable.message.toString())
            }
        })
    }

}
