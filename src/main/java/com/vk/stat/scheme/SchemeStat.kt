/*
 * Declares the statistics schema: an event item names the kind of thing an event concerns and its
 * ids, and a list of screens events come from.
 */
package com.vk.stat.scheme

/** The statistics schema: the items that events are about. */
class SchemeStat {
    class EventItem(val type: Type, val id: Long?, val ownerId: Int?, val url: String?) {
        /**
         * The Int id is widened to Long and the url is left null.
         */
        constructor(type: Type, id: Int, ownerId: Int?) : this(type, id.toLong(), ownerId, null)

        enum class Type { MUSIC, GROUP, MARKET_ORDER_ITEM }
    }

    /** The screens that events are sent from. */
    enum class EventScreen {
        STORY_VIEWER,
        IM_ATTACHES_PHOTO,
        IM_ATTACHES_VIDEO,
        IM_ATTACHES_AUDIO,
        IM_ATTACHES_DOCS,
        IM_ATTACHES_LINKS,
        IM,
        LIVE_CAROUSEL
    }
}
