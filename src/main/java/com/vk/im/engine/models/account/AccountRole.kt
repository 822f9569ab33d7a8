/*
 * Maps account roles to the int ids stored with AccountInfo; fromId throws
 * IllegalArgumentException for any unlisted id.
 */
package com.vk.im.engine.models.account

enum class AccountRole(val id: Int) {
    UNKNOWN(0),
    WORKER(1),
    TESTER(2),
    DEVELOPER(3);

    companion object {
        private val VALUES = values()

        fun fromId(id: Int): AccountRole {
            return VALUES.find { it.id == id } ?: throw IllegalArgumentException("Unknown id: $id")
        }
    }
}
