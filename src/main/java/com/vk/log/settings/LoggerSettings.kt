/*
 * Carries logger settings and maps remote log types to local log types. The map comes from the
 * string the remote config callback returns. It is parsed on the first getLogType call and reused
 * after that.
 */
package com.vk.log.settings

import android.content.SharedPreferences
import com.vk.log.L

data class LoggerSettings(
    val appId: String,
    val preferences: SharedPreferences,
    val isDebugMode: Boolean,
    val remoteConfigCallback: (() -> String)?
) {

    /**
     * A null callback or null result leaves the map empty, so every lookup returns null.
     */
    private val remoteConfig by lazy { parseRemoteConfig(remoteConfigCallback?.invoke()) }

    fun getLogType(type: L.RemoteLogType) = remoteConfig.config[type]

    // Entries look like "<remote type>_<log type>" and are separated by commas
    private fun parseRemoteConfig(config: String?): RemoteConfig {
        val configMap: HashMap<L.RemoteLogType, L.LogType> = HashMap()
        config?.split(",")?.let { params ->
            for (param in params) {
                val logType = param.split("_")
                // Entries without an underscore are skipped. For "a_b_c" only "a" and "b" are
                // used.
                if (logType.size > 1) {
                    L.RemoteLogType.find(logType[0])?.let {
                        // The stored value is whatever find returns for the second piece.
                        configMap.put(it, L.LogType.find(logType[1]))
                    }
                }
            }
        }
        // A later entry with the same remote type replaces an earlier one.
        return RemoteConfig(configMap)
    }

    private data class RemoteConfig(val config: HashMap<L.RemoteLogType, L.LogType>)
}
