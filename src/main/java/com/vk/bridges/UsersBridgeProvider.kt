package com.vk.bridges

import android.content.Context

/** The way to a user's or community's page from other parts of the app. */
interface UsersBridge {
    /** Opens the page of [id] (negative: a community). */
    fun openProfile(context: Context, id: Int)
}

/**
 * Holds the [UsersBridge] that the part with the profile pages sets. Until one is set (no profile
 * page is in the build yet) opening a profile does nothing.
 */
object UsersBridgeProvider {
    @JvmStatic
    var bridge: UsersBridge = object : UsersBridge {
        override fun openProfile(context: Context, id: Int) {}
    }

    @JvmStatic
    fun get(): UsersBridge = bridge
}
