/*
 * Returns a new formatter on each call, using the default locale, e.g. "05 March 14:30".
 */
package ru.vtosters.lite.hooks

import java.text.SimpleDateFormat

/**
 * The mod's hook on the date format of the attachment lists. It has no settings here, so the
 * format is the app's own: day, month and time.
 */
object DateHook {

    @JvmStatic
    fun setDateFormat(): SimpleDateFormat = SimpleDateFormat("dd MMMM HH:mm")
}
