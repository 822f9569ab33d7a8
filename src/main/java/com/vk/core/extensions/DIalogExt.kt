/*
 * Null-tolerant dialog visibility check. The file name annotation gives Java callers DialogExtKt
 * for the top-level extensions, and both of them forward to DIalogExt.isShowing.
 */
@file:JvmName("DialogExtKt")

package com.vk.core.extensions

import android.app.Dialog

/** Whether a dialog that may not exist is on screen. */
object DIalogExt {
    @JvmStatic
    fun isShowing(dialog: Dialog?): Boolean = dialog?.isShowing == true
}

fun Dialog?.isShowing(): Boolean = DIalogExt.isShowing(this)

fun Dialog?.isDialogShowing(): Boolean = DIalogExt.isShowing(this)
