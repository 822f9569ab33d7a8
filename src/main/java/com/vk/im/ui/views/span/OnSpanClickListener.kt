/*
 * Receives a tap on a clickable span together with the view holding the text.
 */
package com.vk.im.ui.views.span

import android.text.style.ClickableSpan
import android.view.View

interface OnSpanClickListener {
    fun onSpanClick(view: View, span: ClickableSpan)
}
