package com.vk.metrics.reporters

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.Choreographer
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import common.core.lifecycle.AppLifecycleDispatcher
import common.core.metrics.performance.appstart.AppStartDurationChecker
import common.core.metrics.performance.profiler.PerformanceProfiler
import common.core.metrics.performance.checker.PerformanceChecker
import common.core.metrics.performance.checker.PerformanceStorage
import com.vk.log.L
import com.vk.metrics.performance.scroll.ScreenScrollPerformanceChecker
import com.vk.metrics.performance.scroll.ScrollScreenType
import java.util.concurrent.TimeUnit

/**
 * Репортер метрик производительности (время старта, плавность скролла, трафик).
 * Все метрики, добавленные в отчет, хранятся в [PerformanceStorage].
 */
object PerformanceReporter {

    /**
     * Two seconds, 2000 ms.
     */
    private val startupThresholdMillis: Long = TimeUnit.SECONDS.toMillis(2)

    /**
     * Замер длительности старта приложения.
     */
    val appStartChecker = AppStartDurationChecker()

    private val checkers = ArrayList<PerformanceChecker>()

    var isInitialized = false
        private set

    /**
     * Default storage.
     */
    val storage = PerformanceStorage()

    val profiler = PerformanceProfiler()

    /**
     * Always returns null, so every appFtr* field in the metrics is null.
     */
    private fun getScrollFeatureValue(type: ScrollScreenType): Int? = null

    @SuppressLint("NewApi")
    fun initialize(context: Context) {
        // The flag is set only here and only to false, so it never reads true.
        isInitialized = false
    }

    @UiThread
    fun trackScroll(type: ScrollScreenType, recyclerView: RecyclerView) {
        // The checker is created lazily on first use and then reused, so every screen shares one
        // Choreographer and one storage. Choreographer.getInstance() is per thread, so the first
        // call must be on the UI thread.
        val screenScrollChecker = screenScrollChecker ?: createScrollChecker()
        screenScrollChecker.startTracking(type, recyclerView)
    }

    /**
     * Оповестить о том что приложение перешло в активное состояние.
     */
    private fun onStarted() {
    }

    /**
     * Оповестить о том что приложение перешло в пассивное состояние.
     */
    private fun onStopped() {
    }

    private fun createScrollChecker(): ScreenScrollPerformanceChecker {
        val choreographer = Choreographer.getInstance()
        val scrollChecker = ScreenScrollPerformanceChecker(choreographer, storage)
        screenScrollChecker = scrollChecker
        return scrollChecker
    }

    /**
     * Kept null until the first trackScroll call.
     */
    private var screenScrollChecker: ScreenScrollPerformanceChecker? = null

    fun reportError(throwable: Throwable) {
    }

    fun reportError(durationMillis: Long, throwable: Throwable) {
    }

    fun buildMetrics(): PerformanceMetrics {
        // Both timestamps are read from storage and may be null when the stage has not been
        // recorded.
        var appLoadingTime = storage.getAppLoadingTime()
        var appInitTime = storage.getAppInitTime()
        if (appLoadingTime != null && appInitTime != null) {
            // A loading time less than the init time cannot be right, so both are dropped together
            // instead of reporting one without the other.
            if (appLoadingTime - appInitTime < 0) {
                L.e("Hmm, loadingTime=$appLoadingTime less then initTime=$appInitTime")
                appLoadingTime = null
                appInitTime = null
            }
        }

        // Byte values are narrowed with toInt(), so totals above Int.MAX_VALUE wrap around.
        return PerformanceMetrics(
            ramSize = storage.getRamSize(),
            appLoadingTime = appLoadingTime,
            appInitTime = appInitTime,
            appFirstScreenTime = storage.getFirstScreenTime(),
            appFirstFeedDataTime = storage.getFirstFeedDataTime(),
            appFirstLongpollConnection = storage.getFirstLongpollConnectionTime(),
            appFtrFeed = getScrollFeatureValue(ScrollScreenType.FEED),
            appFtrDiscover = getScrollFeatureValue(ScrollScreenType.DISCOVER),
            appFtrDialogs = getScrollFeatureValue(ScrollScreenType.DIALOGS),
            appFtrDialog = getScrollFeatureValue(ScrollScreenType.DIALOG),
            appFtrFriends = getScrollFeatureValue(ScrollScreenType.FRIENDS),
            appFtrFeedVideo = getScrollFeatureValue(ScrollScreenType.FEED_VIDEO),
            netUsageStart = storage.getNetUsageStart()?.toInt(),
            netUsage = storage.getNetUsage()?.toInt(),
            netLoadApiCount = storage.getNetLoadApiCount(),
            netBackgroundTraffic = storage.getNetBackgroundTraffic()?.toInt(),
            netErrorCount = storage.getNetErrorCount(),
            appANR = storage.getAnr()
        )
    }

    /**
     * Текущее состояние отчета по показателям производительности.
     */
    data class PerformanceMetrics(
        /**
         * Оперативная память, доступная приложению.
         */
        val ramSize: Int?,

        /**
         * Время загрузки в мс.
         */
        val appLoadingTime: Long?,

        /**
         * Время инициализации в мс.
         */
        val appInitTime: Long?,

        /**
         * Время до показа первого экрана в мс.
         */
        val appFirstScreenTime: Long?,

        /**
         * Время получения первых данных в ленте в мс.
         */
        val appFirstFeedDataTime: Long?,

        /**
         * Время установки первого longpoll соединения в мс.
         */
        val appFirstLongpollConnection: Long?,

        /**
         * Показатель "лагов" ленты.
         */
        val appFtrFeed: Int?,

        /**
         * Показатель "лагов" дискавера.
         */
        val appFtrDiscover: Int?,

        /**
         * Показатель "лагов" диалогов.
         */
        val appFtrDialogs: Int?,

        /**
         * Показатель "лагов" экрана переписки.
         */
        val appFtrDialog: Int?,

        /**
         * Показатель "лагов" списка друзей.
         */
        val appFtrFriends: Int?,

        /**
         * Показатель "лагов" ленты с видео.
         */
        val appFtrFeedVideo: Int?,

        /**
         * Расход трафика с момента запуска приложения.
         */
        val netUsageStart: Int?,

        /**
         * Расход трафика.
         */
        val netUsage: Int?,

        /**
         * Количество запросов к API.
         */
        val netLoadApiCount: Int?,

        /**
         * Расход трафика в фоне.
         */
        val netBackgroundTraffic: Int?,

        /**
         * Кол-во ошибок загрузки.
         */
        val netErrorCount: Int?,

        /**
         * Было ли ANR.
         */
        val appANR: Boolean?
    )

    /**
     * Наблюдатель за жизненным циклом приложения.
     */
    class LifecycleObserver : AppLifecycleDispatcher.Listener() {

        /**
         * Forwards app lifecycle events to the reporter; the handlers do nothing at present.
         */
        override fun onAppStopped() {
            PerformanceReporter.onStopped()
        }

        override fun onAppStarted(activity: Activity) {
            PerformanceReporter.onStarted()
        }
    }
}
