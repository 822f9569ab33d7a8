/*
 * Converts causes to their string ids and back; a null or unknown id gives null, which
 * SyncCmdReader treats as an unreadable command.
 */
package com.vk.im.engine.synchelper

/** Why an app stopped asking the engine to sync; sent between apps by [id]. */
enum class SyncStopCause(val id: String) {
    APP_PAUSE("app_pause"),
    PUSH("push"),
    EXCLUDED_FROM_COMPANION("excluded_from_companion");

    companion object {
        fun fromId(id: String?): SyncStopCause? = values().firstOrNull { it.id == id }
    }
}
