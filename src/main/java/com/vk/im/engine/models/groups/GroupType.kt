/*
 * Maps community kinds to the integers they are stored and sent as, and maps those integers back.
 */
package com.vk.im.engine.models.groups

/** The kind of a community: a group, a public page or an event. */
enum class GroupType(private val typeAsInt: Int) {
    GROUP(0),
    PAGE(1),
    EVENT(2);

    fun getTypeAsInt(): Int = typeAsInt

    companion object {
        /**
         * An int that matches no entry, such as 5, falls back to GROUP instead of failing.
         */
        @JvmStatic
        fun fromInt(typeAsInt: Int): GroupType = values().firstOrNull { it.typeAsInt == typeAsInt } ?: GROUP
    }
}
