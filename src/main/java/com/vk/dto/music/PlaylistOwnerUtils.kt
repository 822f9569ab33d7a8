package com.vk.dto.music

/** How the screens name a playlist's owner. */
object PlaylistOwnerUtils {
    /** The owner's name, empty where it is not known. */
    @JvmStatic
    fun getName(owner: PlaylistOwner?): String = owner?.name ?: ""
}
