/*
 * Turns a raw source label into the label used for live videos. Each input is checked against two
 * wall source names, and a feed ref is checked last.
 */
package com.vk.libvideo.a0

class Lives {

    companion object {

        // Maps wall sources to their profile/club names; a "feed_lives" ref overrides the source.
        @Suppress("NAME_SHADOWING")
        fun resolveSource(source: String, ref: String?): String {
            var source = source
            when {
                // The hashCode match only picks a branch, and the string equality then confirms
                // it. Any other non-empty source, and an empty one, comes back unchanged.
                source.isNotEmpty() -> when (source.hashCode()) {
                    -2010190902 -> if (source == "wall_group") {
                        source = "club"
                    }
                    1459593504 -> if (source == "wall_user") {
                        source = "profile"
                    }
                }
            }
            // This runs after the mapping, so the feed ref wins even over a mapped wall source. A
            // null or empty ref leaves the source as it is.
            if (ref != null && ref.isNotEmpty() && ref == "feed_lives") {
                source = "feed_lives"
            }
            return source
        }
    }
}
