// Stand-in: the analytics service that events went to is not in this build. Events are built
// as the code builds them, and send() drops them.
package com.vtosters.lite.data

object Analytics {

    @JvmStatic
    fun event(name: String) = Event(name)

    class Event(val name: String) {
        val params = LinkedHashMap<String, Any?>()

        fun put(key: String, value: Any?): Event {
            params[key] = value
            return this
        }

        fun send() {}
    }
}
