package com.vk.dto.newsfeed.entries

/** The background card of a post with a poster. */
class Poster {
    /** The limits the poster editor works within, as the server sends them. */
    class Constants
}
