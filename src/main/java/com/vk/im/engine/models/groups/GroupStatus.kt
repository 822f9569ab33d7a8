/*
 * Gives each group status a fixed integer id for storage. fromId reverses this mapping, and any id
 * other than 0, 1 or 2 throws IllegalArgumentException.
 */
package com.vk.im.engine.models.groups

enum class GroupStatus(val id: Int) {
    NONE(0),
    ONLINE(1),
    ANSWER_MARK(2);

    companion object {
        fun fromId(id: Int): GroupStatus = when {
            id == 0 -> GroupStatus.NONE
            id == 1 -> GroupStatus.ONLINE
            id == 2 -> GroupStatus.ANSWER_MARK
            else -> throw IllegalArgumentException("Unknown id: $id")
        }
    }
}
