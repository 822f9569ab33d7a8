// Stand-in: the analytics service that events went to is not in this build. Events are built
// as the code builds them, and send() drops them.
package com.vtosters.lite.data

object Analytics {

    @JvmStatic
    fun event(name: String) = Event(name)

    @JvmStatic
    fun newEvent(name: String) = Event(name)

    class Event(val name: String) {
        val params = LinkedHashMap<String, Any?>()

        fun put(key: String, value: Any?): Event {
            params[key] = value
            return this
        }

        operator fun set(key: String, value: Any?) {
            params[key] = value
        }

        /** Sent with others in one batch, later (a block's views while the list scrolls). */
        fun setBatched(): Event = apply { batched = true }

        fun setDeferred(): Event = apply { deferred = true }

        var batched = false
            private set
        var deferred = false
            private set

        fun send() {}
    }

    /** The counter of how often [statistic] is shown, kept by the row that shows it. */
    @JvmStatic
    fun fromStatistic(statistic: com.vk.statistic.Statistic): com.vk.statistic.Statistic = statistic

    @JvmStatic
    fun instance(): Analytics = this

    /** Counts an event ("click_post_link" ...) of what [statistic] counts. */
    @JvmStatic
    fun track(statistic: com.vk.statistic.Statistic, event: String) {
        event(event).put("statistic", statistic).send()
    }

    /** Sends the events waiting to go, then gives true; with no service here there are none, so it gives at once. */
    @JvmStatic
    fun createSendAnalyticsObservable(): io.reactivex.Observable<Boolean> = io.reactivex.Observable.just(true)

    /** Tracking of how long each post stays on screen (the developer settings turn it on), read on each call. */
    val viewPostTime: PostViewTimeConfig
        @JvmName("viewPostTimeConfig") get() {
            val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(com.vk.core.util.AppContextHolder.context)
            return PostViewTimeConfig(prefs.getBoolean("post_view_time", false), prefs.getBoolean("post_view_time_debug", false))
        }

    fun getViewPostTime(): PostViewTimeConfig = viewPostTime

    class PostViewTimeConfig(private val enabled: Boolean, private val debugEnabled: Boolean) {
        fun isEnabled(): Boolean = enabled

        /** Also draws each holder's debug overlay. */
        fun isDebugEnabled(): Boolean = enabled && debugEnabled
    }
}
