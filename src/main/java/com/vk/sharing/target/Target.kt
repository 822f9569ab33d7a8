package com.vk.sharing.target

/** Where a post goes: the user's own wall or a community's, with the name and photo shown for it. */
class Target(@JvmField val id: Int, @JvmField val name: String?, @JvmField val photoUrl: String?) {
    /** Marked in a list of walls to choose from. */
    @JvmField
    var selected = false

    /** The user's own wall (a community's otherwise). */
    fun isUser(): Boolean = id == com.vtosters.lite.auth.VKAccountManager.getCurrent().uid
}
