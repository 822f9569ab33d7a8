/*
 * Maps background sync modes to string ids and back.
 */
package com.vk.im.engine.models.sync

enum class ImBgSyncMode(
    val id: String
) {
    LITE("lite"),
    FULL("full");

    companion object {
        private val VALUES = values()

        fun fromId(id: String): ImBgSyncMode? {
            // Unknown ids give null.
            return VALUES.firstOrNull { it.id == id }
        }
    }
}
