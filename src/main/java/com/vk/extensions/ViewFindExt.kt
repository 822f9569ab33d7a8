/*
 * Extension helpers that find a child view by id and, in the same expression, run setup code on it
 * or attach a click listener, so a holder can declare its views as initialised fields. Each
 * returns the view as the caller's T. The non-null variants expect the id to be present in the
 * layout.
 */
package com.vk.extensions

import android.view.View
import androidx.annotation.IdRes
import com.vk.core.ui.IdClickListener

/** The view [id] under this one, handed to [block] first. */
inline fun <T : View> View.findViewAndApply(@IdRes id: Int, block: (T) -> Unit): T =
    findViewById<T>(id).also(block)

/** The view [id] under this one, or null where the layout has none; [block] sees it when found. */
inline fun <T : View> View.findOptionalView(@IdRes id: Int, block: (T) -> Unit = {}): T? =
    findViewById<T>(id)?.also(block)

/** The view [id], whose clicks [listener] hears by that id. */
fun <T : View> View.findClickableView(@IdRes id: Int, listener: IdClickListener<*>): T =
    findViewById<T>(id).also { view -> view.setOnClickListener { listener.onIdClick(id) } }

/**
 * Same as findClickableView under a second name. The listener is told the id rather than the view,
 * so one listener can serve several views by switching on the id.
 */
fun <T : View> View.findViewWithIdListener(@IdRes id: Int, listener: IdClickListener<*>): T =
    findClickableView(id, listener)

/** The view [id], whose clicks go to [listener]. */
fun <T : View> View.findView(@IdRes id: Int, listener: View.OnClickListener): T =
    findViewById<T>(id).also { it.setOnClickListener(listener) }

/** Sets the paddings given, keeping the others. */
fun View.updatePadding(left: Int = paddingLeft, top: Int = paddingTop, right: Int = paddingRight, bottom: Int = paddingBottom) =
    setPadding(left, top, right, bottom)

/** The view [id] under this one, or null where there is none. */
fun <T : View> View.findViewSafe(@IdRes id: Int): T? = findViewById(id)
