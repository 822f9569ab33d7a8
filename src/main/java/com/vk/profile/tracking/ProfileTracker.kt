/*
 * Builds one profile_screen_open analytics event with the owner id and screen name, and sends it
 * at once on every call.
 */
package com.vk.profile.tracking

import com.vtosters.lite.data.Analytics

/** Reports that a screen of an owner's (a user's or a community's) content was opened. */
object ProfileTracker {
    @JvmStatic
    fun track(ownerId: Int, screen: String) {
        Analytics.event("profile_screen_open").put("owner_id", ownerId).put("screen", screen).send()
    }
}
