/*
 * Builds analytics events. A Builder gathers a name, ordered parameters, tags and a log type, and
 * build copies them into an Event that later builder calls can't change.
 */
package com.vk.metrics.eventtracking

/**
 * An analytics event: its name (or stat type), its parameters and tags.
 */
class Event private constructor(
    val name: String,
    val params: Map<String, Any?>,
    val tags: List<String>,
    val logType: LogType = LogType.DEFAULT
) {
    override fun toString() = "Event(name=$name, params=$params, tags=$tags, logType=$logType)"

    /** How often the tracker takes the event: each time, or once a day (repeats dropped). */
    enum class LogType { DEFAULT, ONCE_PER_DAY }

    /**
     * name, type and setName all write the same field, just as addParam and put write the same
     * map; the last call wins.
     */
    class Builder {
        private var name = ""
        private val params = LinkedHashMap<String, Any?>()
        private val tags = ArrayList<String>()

        fun name(name: String) = apply { this.name = name }

        /** The stat type of the event; events of the statistics go by their type. */
        fun type(type: String) = apply { this.name = type }

        fun addParam(key: String, value: Any?) = apply { params[key] = value }

        fun addStringTags(tags: Collection<String>) = apply { this.tags.addAll(tags) }

        /** The trackers the event goes to. */
        fun trackers(vararg trackers: String) = apply { this.tags.addAll(trackers) }

        private var logType = LogType.DEFAULT

        fun setLogType(logType: LogType) = apply { this.logType = logType }

        /**
         * Copies the map and the list, so one builder can go on to build further events
         * independently.
         */
        fun build() = Event(name, LinkedHashMap(params), ArrayList(tags), logType)

        fun setName(name: String) = apply { this.name = name }

        /**
         * withDefaults writes "time" into this same map, so it and a put of "time" overwrite each
         * other in call order.
         */
        fun put(key: String, value: Any?) = apply { params[key] = value }

        /** Adds what every event carries: when it happened. */
        fun withDefaults() = apply { params["time"] = System.currentTimeMillis() }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
