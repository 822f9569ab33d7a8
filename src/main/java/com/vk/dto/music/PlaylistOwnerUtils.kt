package com.vk.dto.music

/** How the screens name a playlist's owner. */
object PlaylistOwnerUtils {
    /** The owner's name, empty where it is not known. */
    @JvmStatic
    fun getName(owner: PlaylistOwner?): String = owner?.name ?: ""
}

/** The owner's full name, empty where it is not known. */
fun PlaylistOwner?.getDisplayName(): String = this?.name.orEmpty()

/** The owner's first name: the first word of the name. */
fun PlaylistOwner?.getFirstName(): String = getDisplayName().substringBefore(' ')

/** The owner's gender as the profiles number it (1 female, 2 male); 0: not known (the list gives none). */
fun PlaylistOwner?.getGender(): Int = 0
