/*
 * Names two local settings, gives a lookup by name string, and holds a position constant.
 */
package com.vk.music.player

enum class LocalSetting {
    START_WRITE_LOGS,
    IMMEADIATE_SEND_ANALYTICS;

    companion object {
        const val ADVERTISEMENT_POSITION = -2

        /**
         * Returns null for a null or unknown name instead of throwing as valueOf does.
         */
        fun fromName(name: String?): LocalSetting? {
            return when (name) {
                START_WRITE_LOGS.name -> START_WRITE_LOGS
                IMMEADIATE_SEND_ANALYTICS.name -> IMMEADIATE_SEND_ANALYTICS
                else -> null
            }
        }
    }
}
