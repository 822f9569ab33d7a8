/*
 * Stored button action numbers map to these values by id.
 */
package com.vk.im.engine.models

/** What a link snippet's button does when pressed; stored by its number. */
enum class ButtonActionType(val id: Int) {
    OPEN_URL(0),
    JOIN_GROUP_AND_OPEN_URL(1);

    companion object {
        @JvmStatic
        fun fromInt(id: Int): ButtonActionType = values().firstOrNull { it.id == id } ?: OPEN_URL
    }
}
