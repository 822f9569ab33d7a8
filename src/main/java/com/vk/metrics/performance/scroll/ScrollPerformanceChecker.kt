/*
 * Measures scroll smoothness by counting Choreographer frames from the moment a RecyclerView
 * leaves the idle state until it returns to it. Each frame interval longer than
 * frameDurationMillis counts as jank, and the totals go to the FreezeScrollInfoListener when
 * scrolling stops. listenersByView keeps every scroll and detach listener pair added for a
 * RecyclerView so stopTracking can remove them all. Detaching the view also triggers that removal.
 */
package com.vk.metrics.performance.scroll

import android.os.SystemClock
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import java.util.concurrent.TimeUnit

internal class ScrollPerformanceChecker(private val choreographer: Choreographer) {

    companion object {
        /**
         * Long division gives 1000 / 60 = 16, so any interval of 17 ms or more counts as jank.
         */
        val frameDurationMillis = TimeUnit.SECONDS.toMillis(1L) / 60
    }

    /**
     * Словарь, по которому можно получить объекты, прикрепленные ранее к рецайклерам
     */
    private val listenersByView: MutableMap<RecyclerView, MutableList<ScrollListeners>> = mutableMapOf()

    /**
     * Включить отслеживание изменений скролла.
     *
     * @param recyclerView RecyclerView для котрого отслеживается скролл.
     * @param listener Слушатель, которому оповещается о состояния скролла RecyclerView.
     */
    @UiThread
    fun startTracking(recyclerView: RecyclerView, listener: FreezeScrollInfoListener) {
        val scrollListener = FrameTrackingScrollListener(choreographer, listener)
        val attachListener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = Unit

            override fun onViewDetachedFromWindow(v: View) = stopTracking(recyclerView)
        }
        val listenersOfRecycler = ScrollListeners(scrollListener, attachListener)

        // Repeated calls for the same RecyclerView add more pairs; each one measures and reports
        // on its own.
        listenersByView[recyclerView]?.add(listenersOfRecycler) ?:
        run { listenersByView[recyclerView] = mutableListOf(listenersOfRecycler) }

        recyclerView.addOnScrollListener(scrollListener)
        (recyclerView as ViewGroup).addOnAttachStateChangeListener(attachListener)
    }

    /**
     * Остановить отслеживание изменений скролла.
     *
     * @param recyclerView RecyclerView для которого отключается слушатель.
     */
    fun stopTracking(recyclerView: RecyclerView) {
        // The pending frame callback is cancelled before the listeners are removed. A scroll still
        // in progress is dropped without a report, because stopMeasuring is not called here.
        listenersByView[recyclerView]?.forEach {
            it.scrollListener.cancelFrameCallback()
            recyclerView.removeOnScrollListener(it.scrollListener)
            (recyclerView as ViewGroup).removeOnAttachStateChangeListener(it.attachListener)
        }
        listenersByView.remove(recyclerView)
    }


    /**
     * Собранные из разных слушателей обратные вызовы, для управления жизненным циклом
     */
    private class ScrollListeners(val scrollListener: FrameTrackingScrollListener, val attachListener: View.OnAttachStateChangeListener)

    /**
     * Слушатель скролла
     */
    private class FrameTrackingScrollListener(private val choreographer: Choreographer, private val listener: FreezeScrollInfoListener) : RecyclerView.OnScrollListener() {
        /**
         * Обратный вызов отрисовки кадра.
         */
        private val frameCallback = object : Choreographer.FrameCallback {
            // The frame is recorded first; the callback is posted again only while scrolling, so
            // it stops once setScrolling has cleared the flag.
            override fun doFrame(frameTimeNanos: Long) {
                recordFrame(frameTimeNanos)
                if (scrolling) {
                    // скролл продолжается, ждём следующий кадр
                    choreographer.postFrameCallback(this)
                }
            }
        }

        /**
         * A value of 0 means no frame has been seen in this scroll yet.
         */
        private var lastFrameNanos = 0L
        private var scrolling = false
        private var scrollStartMillis = 0L
        private var frameCount = 0
        private var totalJankMillis = 0L
        private var jankCount = 0

        /**
         * Dragging and settling both count as scrolling, so a change between them does not restart
         * the measurement.
         */
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = (newState != RecyclerView.SCROLL_STATE_IDLE).let(this::setScrolling)

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = Unit

        /**
         * Сбросить обратнй вызов отображения кадра.
         */
        fun cancelFrameCallback() = choreographer.removeFrameCallback(frameCallback)

        /**
         * Собрать информацию о времени отображения кадров.
         */
        private fun recordFrame(frameTimeNanos: Long) {
            // The first frame only sets the baseline and is not counted; stopMeasuring adds it
            // back.
            if (lastFrameNanos == 0L) {
                lastFrameNanos = frameTimeNanos
                return
            }
            val lastFrameNanos = lastFrameNanos
            val frameDurationNanos = frameTimeNanos - lastFrameNanos
            // The division truncates: 16.9 ms becomes 16 and is not jank. Frames at 0 and
            // 50,000,000 ns give 50 ms, which adds 50 to totalJankMillis and 1 to jankCount.
            val frameDurationMillis = frameDurationNanos / 1000000
            frameCount++
            if (frameDurationMillis > ScrollPerformanceChecker.frameDurationMillis) {
                totalJankMillis += frameDurationMillis
                jankCount++
            }
            this.lastFrameNanos = frameTimeNanos
        }

        /**
         * Управлять запуском отслеживания скролла.
         */
        private fun setScrolling(scrolling: Boolean) {
            // Only a real change of state starts or stops a measurement, so repeated reports of
            // the same state are ignored.
            val isChanged = this.scrolling != scrolling
            this.scrolling = scrolling
            if (scrolling && isChanged) {
                startMeasuring()
            } else if (!scrolling && isChanged) {
                stopMeasuring()
            }
        }

        /**
         * Собрать метрики отслеживания скролла и обнулить счётчики для следующего запуска.
         */
        private fun stopMeasuring() {

            val nowMillis = SystemClock.uptimeMillis()
            // The callback is removed before reporting so that no further frame changes the
            // counters.
            choreographer.removeFrameCallback(frameCallback)

            // A baseline frame plus three intervals gives frameCount 3, reported as 4. A scroll
            // with no frames at all is still reported as 1 frame.
            listener.onScrollInfo(nowMillis - scrollStartMillis, frameCount + 1, totalJankMillis, jankCount)

            resetMeasurements()
        }

        /**
         * Старт отслеживания скролла.
         */
        private fun startMeasuring() {
            // The reset clears scrollStartMillis, so the start time must be set after it.
            resetMeasurements()
            scrollStartMillis = SystemClock.uptimeMillis()
            choreographer.postFrameCallback(frameCallback)
        }

        /**
         * Сбросить все счетчики отслеживания скролла.
         */
        private fun resetMeasurements() {
            lastFrameNanos = 0L
            scrollStartMillis = 0
            frameCount = 0
            totalJankMillis = 0
            jankCount = 0
        }
    }
}
