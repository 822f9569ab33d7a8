package com.vk.newsfeed

import com.vk.core.concurrent.VkExecutors
import com.vk.newsfeed.controllers.NewsfeedController
import com.vk.newsfeed.loading.NewsfeedLoadingDelegate
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.auth.VKAccountManager
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/**
 * Periodically reloads the feed through [NewsfeedLoadingDelegate].
 * [cancelPolling] stops the current feed polling
 * [schedulePeriodic] cancels the current poller and schedules a new one
 * [scheduleAfterLastUpdate] schedules the poller so that its first run comes one period after the last feed update
 */

class NewsfeedFreshDaemon(delegate: NewsfeedLoadingDelegate) {
    /**
     * A weak reference lets the delegate be collected while a poll is still scheduled.
     */
    private val delegateRef = WeakReference(delegate)
    private val scheduler = VkExecutors.scheduler
    private var poller: FreshPoller? = null
    private var pollDisposable: Disposable? = null

    companion object {
        val isSeamlessCacheEnabled: Boolean
            get() = FeatureManager.isEnabled(Features.Type.FEATURE_SEAMLESS_CACHE)
    }

    fun scheduleAfterLastUpdate(listId: Int): Disposable {
        val currentTime = System.currentTimeMillis()
        val lastFeedUpdateTime = NewsfeedController.getLastUpdateTime(listId)
        var period = TimeUnit.SECONDS.toMillis(VKAccountManager.getCurrent().newsfeedUpdatePeriod().toLong())
        // A period from the account that is not positive falls back to ten minutes.
        if (period <= 0) {
            period = TimeUnit.SECONDS.toMillis(10 * 60L)
        }
        val elapsed = currentTime - lastFeedUpdateTime
        // Example: with a 600000 ms period and 450000 ms since the last update, the first run
        // comes in 150000 ms; if more than a period has passed, it runs at once.
        val initialDelay = (period - elapsed).coerceAtLeast(0)

        return schedulePeriodic(initialDelay, period)
    }

    fun schedulePeriodic(initialDelay: Long, period: Long): Disposable {
        // Cancelling first keeps only one poller running at a time.
        cancelPolling()
        val poller = FreshPoller(delegateRef)
        this.pollDisposable = scheduler.schedulePeriodicallyDirect(poller, initialDelay, period, TimeUnit.MILLISECONDS)
        this.poller = poller
        return pollDisposable!!
    }

    fun cancelPolling() {
        // The poller is cancelled as well as disposed, so a run already in progress cannot start a
        // new load.
        poller?.cancel()
        pollDisposable?.dispose()
    }

    private class FreshPoller(val delegateRef: WeakReference<NewsfeedLoadingDelegate>) : Runnable {

        var cancelled: Boolean = false
        var pollDisposable: Disposable? = null

        fun cancel() {
            cancelled = true
            pollDisposable?.dispose()
        }

        override fun run() {
            // The flag covers a run already dispatched before disposal took effect.
            if (cancelled)
                return
            delegateRef.get()?.let { delegate ->
                val newsfeedGetResponse = delegate.loadCurrentState()
                // The last update time is recorded before the response is applied; errors are only
                // logged, and the schedule keeps running.
                pollDisposable = newsfeedGetResponse
                        .doOnNext(CacheRefreshConsumer)
                        .subscribe(LoadingDelegateConsumer(delegate), ErrorTrackingConsumer)
            }
        }
    }
}
