/*
 * Stores only the pressed flag, which is false until setPressed changes it and is read back
 * through isPressed.
 */
package com.vk.im.ui.views.span

import android.text.style.ClickableSpan

/** A clickable span that draws itself differently while the finger is on it. */
abstract class PressableSpan : ClickableSpan() {

    private var pressed = false

    val isPressed: Boolean
        get() = pressed

    fun setPressed(pressed: Boolean) {
        this.pressed = pressed
    }
}
