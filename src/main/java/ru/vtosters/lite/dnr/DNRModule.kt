/*
 * Reads a per-dialog flag from the private "dnr" preferences under the key dnr_ plus the dialog
 * id, e.g. dnr_42. A dialog never written reads as off.
 */
package ru.vtosters.lite.dnr

import android.content.Context
import com.vk.core.util.AppContextHolder

/**
 * The mod's "do not read" switch: for a dialog that has it on, the app does not tell the server
 * that its messages were read. The dialogs that have it on are kept in the app's preferences.
 */
object DNRModule {

    private const val PREFS = "dnr"

    @JvmStatic
    fun isDnrEnabledFor(dialogId: Int): Boolean =
        AppContextHolder.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("dnr_$dialogId", false)
}
