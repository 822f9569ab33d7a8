/*
 * One method, so callers can close shown UI without knowing its type.
 */
package com.vk.core.util

/** Something shown that can be closed from outside (a sheet, a popup). */
interface Dismissable {
    fun dismiss()
}
