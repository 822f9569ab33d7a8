/*
 * Converts causes to their string ids and back; fromId gives null for a null or unknown id.
 */
package com.vk.im.engine.synchelper

/** Why an app asked the engine to sync; sent between apps by [id]. */
enum class SyncStartCause(val id: String) {
    APP_RESUME("app_resume"),
    PUSH("push");

    companion object {
        fun fromId(id: String?): SyncStartCause? = values().firstOrNull { it.id == id }
    }
}
