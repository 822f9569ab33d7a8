/*
 * Reads the dnr_voice_listened flag from the same private "dnr" preferences, false until written.
 */
package ru.vtosters.lite.dnr

import android.content.Context
import com.vk.core.util.AppContextHolder

/** The mod's "do not read" preferences: whether voice messages stay unmarked as listened. */
object DNRPrefs {

    @JvmStatic
    fun getVoiceListened(): Boolean =
        AppContextHolder.context.getSharedPreferences("dnr", Context.MODE_PRIVATE).getBoolean("dnr_voice_listened", false)
}
