package com.vk.dto.common.data

/** A notice the server puts at the top of the feed (newsfeed.get's notifications). */
class UserNotification(val id: String?) {
    /** The server took the user's answer to the notice. */
    var processed = false
}
