/*
 * Opens the soft keyboard for an EditText once, just before the field's first draw.
 */
package com.vk.newsfeed.posting

import android.view.ViewTreeObserver
import android.widget.EditText
import com.vk.core.util.KeyboardUtils

class EditTextPreDrawListener(private val editText: EditText) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removing itself first keeps later frames from reopening the keyboard.
        editText.viewTreeObserver.removeOnPreDrawListener(this)

        KeyboardUtils.showKeyboard(editText)

        return true
    }
}
