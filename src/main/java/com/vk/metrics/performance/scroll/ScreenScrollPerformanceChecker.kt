/*
 * Connects a RecyclerView to ScrollPerformanceChecker and adds each finished scroll's duration,
 * frame count, jank time and jank count to running totals in PerformanceStorage for the given
 * screen type. startTracking registers the scroll measurement first and then a detach listener, so
 * leaving the window calls stopTracking without any caller help. recyclerAttachListeners keeps
 * that detach listener per type and per RecyclerView so stopTracking can unregister it.
 */
package com.vk.metrics.performance.scroll

import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import common.core.metrics.performance.checker.PerformanceStorage

internal class ScreenScrollPerformanceChecker(choreographer: Choreographer, private val storage: PerformanceStorage) {

    companion object {
        /**
         * Zero time and zero count, used when storage holds no stats for the type yet, so the
         * first report starts the sum from zero.
         */
        private val emptyInfo = 0L to 0
    }

    /**
     * Контейнер для слушателей аттача/детача RecyclerView
     */
    private val recyclerAttachListeners = mutableMapOf<ScrollScreenType, MutableMap<RecyclerView, View.OnAttachStateChangeListener>>()

    /**
     * Слушатель скролла
     */
    private val scrollChecker = ScrollPerformanceChecker(choreographer)

    /**
     * Добавляет фиксацию состояния скролла в отчет.
     *
     * @param type Тип экрана, на котором ведется отслеживание.
     * @param recyclerView Список, к которому привязано отслеживание. При уничтожении вью, дабавленного сюда отслеживание сбрасывается.
     */
    @UiThread
    fun startTracking(type: ScrollScreenType, recyclerView: RecyclerView) {
        startScrollTracking(type, recyclerView)
        startAttachListening(type, recyclerView)
    }

    /**
     * Начать отслеживание скролла.
     */
    private fun startScrollTracking(type: ScrollScreenType, recyclerView: RecyclerView) {
        val listener = object : FreezeScrollInfoListener {
            override fun onScrollInfo(scrollMillis: Long, frameCount: Int, totalJankMillis: Long, jankCount: Int) {
                with(storage) {
                    // Totals build up across scrolls: stored (1200 ms, 70 frames) plus a scroll of
                    // 300 ms and 19 frames becomes (1500, 89); the jank pair is summed the same
                    // way.
                    val scrollStats = getScrollStats(type) ?: emptyInfo
                    setScrollStats(type, scrollStats.first + scrollMillis, scrollStats.second + frameCount)
                    val jankStats = getJankStats(type) ?: emptyInfo
                    setJankStats(type, jankStats.first + totalJankMillis, jankStats.second + jankCount)
                }
            }
        }
        scrollChecker.startTracking(recyclerView, listener)
    }

    /**
     * Начать отслеживание аттача экрана, для своевременного отключения отслеживания
     */
    private fun startAttachListening(type: ScrollScreenType, recyclerView: RecyclerView) {
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            // Removes this listener and the scroll checker's listeners, so a detached list is no
            // longer measured.
            override fun onViewDetachedFromWindow(v: View) = stopTracking(type, recyclerView)
        }

        (recyclerView as ViewGroup).addOnAttachStateChangeListener(attachListener)

        // The inner map is created on the first RecyclerView of a type; a later call for the same
        // RecyclerView replaces its stored listener.
        val listeners = recyclerAttachListeners[type]
        if (listeners == null) {
            recyclerAttachListeners[type] = mutableMapOf(recyclerView to attachListener)
        } else {
            listeners[recyclerView] = attachListener
        }
    }

    /**
     * Прекратить отслеживание скролла
     */
    fun stopTracking(type: ScrollScreenType, recyclerView: RecyclerView) {
        // If the type was never tracked, nothing is removed and the scroll checker is not stopped
        // either.
        recyclerAttachListeners[type]?.also {
            it[recyclerView]?.apply { (recyclerView as ViewGroup).removeOnAttachStateChangeListener(this) }
            it.remove(recyclerView)
            scrollChecker.stopTracking(recyclerView)
        }
    }
}
