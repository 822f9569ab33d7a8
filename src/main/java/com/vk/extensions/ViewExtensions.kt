package com.vk.extensions

import android.view.View
import android.view.ViewTreeObserver

fun View.isVisible(): Boolean = visibility == View.VISIBLE

/** Runs block once the view has been laid out with a size (at once if it has one). */
inline fun <T : View> T.afterMeasured(crossinline block: T.() -> Unit) {
    if (width > 0 && height > 0) {
        block()
        return
    }
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            if (width > 0 && height > 0) {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                block()
            }
        }
    })
}
