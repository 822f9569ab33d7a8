/*
 * Holds one run's performance figures as nullable fields with getters, plus two per-screen maps of
 * (milliseconds, count) pairs for scrolling and for dropped frames. A null result from a getter
 * means that figure was never stored.
 */
package common.core.metrics.performance.checker

import com.vk.metrics.performance.scroll.ScrollScreenType

/**
 * The values of the performance report, each null until it is measured.
 */
class PerformanceStorage {
    private var ramSize: Int? = null
    private var appLoadingTime: Long? = null
    private var appInitTime: Long? = null
    private var firstScreenTime: Long? = null
    private var firstFeedDataTime: Long? = null
    private var firstLongpollConnectionTime: Long? = null
    private var netUsageStart: Long? = null
    private var netUsage: Long? = null
    private var netLoadApiCount: Int? = null
    private var netBackgroundTraffic: Long? = null
    private var netErrorCount: Int? = null
    private var anr: Boolean? = null
    /**
     * The map is keyed by screen type; the pair's first value is the total milliseconds and the
     * second a frame count.
     */
    private val scrollStats = HashMap<ScrollScreenType, Pair<Long, Int>>()
    /**
     * Has the same shape as scrollStats but counts dropped frames instead.
     */
    private val jankStats = HashMap<ScrollScreenType, Pair<Long, Int>>()

    fun getRamSize() = ramSize
    fun getAppLoadingTime() = appLoadingTime
    fun getAppInitTime() = appInitTime
    fun getFirstScreenTime() = firstScreenTime
    fun getFirstFeedDataTime() = firstFeedDataTime
    fun getFirstLongpollConnectionTime() = firstLongpollConnectionTime
    fun getNetUsageStart() = netUsageStart
    fun getNetUsage() = netUsage
    fun getNetLoadApiCount() = netLoadApiCount
    fun getNetBackgroundTraffic() = netBackgroundTraffic
    fun getNetErrorCount() = netErrorCount
    fun getAnr() = anr

    /** Total scroll time and frame count of a screen type. */
    fun getScrollStats(type: ScrollScreenType): Pair<Long, Int>? = scrollStats[type]

    fun setScrollStats(type: ScrollScreenType, millis: Long, frames: Int) {
        // A new value replaces the old one rather than adding to it, so storing (1200, 70) and
        // then (300, 20) for one type leaves (300, 20).
        scrollStats[type] = millis to frames
    }

    /** Total dropped-frame time and count of a screen type. */
    fun getJankStats(type: ScrollScreenType): Pair<Long, Int>? = jankStats[type]

    fun setJankStats(type: ScrollScreenType, millis: Long, count: Int) {
        // The same replace rule holds here, and a type that was never stored reads back as null.
        jankStats[type] = millis to count
    }
}
