/*
 * Keeps a short list of suggestion ids in SharedPreferences under keys rec0 through
 * rec(maxSize-1). A cold Observable reads the entries again on each subscription. load maps that
 * single snapshot to a list. dismiss appends an id and writes the queue back, and refresh clears
 * the preferences. Reads and writes run on VkExecutors.scheduler, and the subscriptions that
 * nothing waits on pass errors to the music error logger when one is available.
 */
package com.vk.music.k

import android.annotation.SuppressLint
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting

import core.utils.common.collections.EvictingQueue

import com.vk.core.concurrent.VkExecutors
import com.vk.music.logger.MusicLogger

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.concurrent.Callable

class MusicSuggestionModelImpl(private val preferences: SharedPreferences,
                               private val maxSize: Int = 5) : MusicSuggestionModel {

    companion object {
        // Preference key under which the entry at the given position is stored
        @VisibleForTesting
        fun getSuggestionKey(i: Int): String {
            // Example: i = 3 gives "rec3".
            val s = StringBuilder()
            s.append("rec").append(i)
            return s.toString()
        }
    }

    // Reads the stored entries from preferences on every subscription, then completes
    private val dataSource =
        Observable.create(ObservableOnSubscribe<EvictingQueue<String>> { emitter ->
            val queue = EvictingQueue<String>(maxSize)
            val size = maxSize
            // Missing indices are skipped, so with maxSize 5 and only rec0 and rec2 stored, the
            // queue holds two entries.
            for (i in 0 until size) {
                val string = preferences.getString(getSuggestionKey(i), null)
                if (string != null) {
                    queue.add(string)
                }
            }
            // Exactly one item is emitted before completion, so singleOrError in load succeeds.
            emitter.onNext(queue)
            emitter.onComplete()
        })

    override fun load(): Single<List<String>> {
        return dataSource
            .singleOrError()
            .subscribeOn(VkExecutors.scheduler)
            .map(QueueToListMapper)
    }

    @SuppressLint("CheckResult")
    override fun dismiss(artistId: String) {
        // An empty id is ignored, and nothing is read or written.
        if (artistId.isEmpty()) return
        dataSource
            .subscribeOn(VkExecutors.scheduler)
            .map(Function<EvictingQueue<String>, EvictingQueue<String>> {
                // Duplicates are not added, so dismissing the same id twice leaves the stored
                // entries unchanged.
                if (!it.contains(artistId)) {
                    it.add(artistId)
                }
                it
            })
            .doOnNext(Consumer { queue -> saveSuggestions(queue) })
            .subscribe(NoOpQueueConsumer,
               MusicLogger.getErrorLogger()?.let { logError -> ErrorHandlerConsumer(logError) })
    }

    override fun refresh() {
        clearStored()
    }

    @SuppressLint("CheckResult")
    private fun saveSuggestions(queue: EvictingQueue<String>) {
        buildSaveCompletable(queue)
            .subscribeOn(VkExecutors.scheduler)
            .subscribe(NoOpAction,
               MusicLogger.getErrorLogger()?.let { logError -> ErrorHandlerConsumer(logError) })
    }

    @SuppressLint("CheckResult")
    private fun clearStored() {
        buildClearCompletable()
            .subscribeOn(VkExecutors.scheduler)
            .subscribe(NoOpCompletion,
               MusicLogger.getErrorLogger()?.let { logError -> ErrorHandlerConsumer(logError) })
    }

    private fun buildSaveCompletable(queue: EvictingQueue<String>): Completable {
        return Completable.fromCallable(Callable {
            val editor = preferences.edit()
            var i = 0
            for (id in queue) {
                // Keys follow iteration order, so the first entry goes to rec0 and the next to
                // rec1.
                editor.putString(getSuggestionKey(i++), id)
            }
            editor.apply()
        })
    }

    private fun buildClearCompletable(): Completable {
        return Completable.fromCallable(Callable {
            val editor = preferences.edit()
            // clear removes every key in this preferences file, not only the rec keys, and apply
            // writes to disk asynchronously.
            editor.clear().apply()
        })
    }
}
