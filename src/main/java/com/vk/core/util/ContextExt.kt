/*
 * Toast helpers, plus the context a bottom sheet is shown from. toSheetContext relies on
 * toActivity to unwrap ContextWrapper chains.
 */
package com.vk.core.util

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** A short toast of the string [text] (of [duration], Toast's LENGTH_SHORT or LENGTH_LONG). */
fun showToast(context: Context, @StringRes text: Int, duration: Int = Toast.LENGTH_SHORT) {
    // The resource overload of makeText resolves the string itself, so no getString call is needed
    // here.
    Toast.makeText(context, text, duration).show()
}

/** A short toast of the string [text]. */
fun Context.toast(@StringRes text: Int) = showToast(this, text)

/** A short toast of [text]. */
fun Context.toast(text: CharSequence) {
    Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
}

/** The context a bottom sheet is shown from: its activity (a dialog needs the activity's window), else itself. */
fun Context.toSheetContext(): Context = toActivity() ?: this
