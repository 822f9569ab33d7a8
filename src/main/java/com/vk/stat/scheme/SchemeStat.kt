package com.vk.stat.scheme

/** The statistics schema: the items that events are about. */
class SchemeStat {
    class EventItem(val type: Type, val id: Long?, val ownerId: Int?, val url: String?) {
        enum class Type { MUSIC }
    }
}
