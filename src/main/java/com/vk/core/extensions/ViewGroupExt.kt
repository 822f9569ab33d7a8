package com.vk.core.extensions

import android.view.View
import com.vk.extensions.setClickListener as setLockedClickListener

/** Sets a click listener that drops the second click of a double tap (see com.vk.extensions.setClickListener). */
fun View.setClickListener(listener: View.OnClickListener?) = setLockedClickListener(listener)

/** Taps on the view reported to [listener] with the view's id. */
fun View.setClickListener(listener: com.vk.core.ui.IdClickListener<*>) =
    setLockedClickListener(View.OnClickListener { listener.onIdClick(it.id, null) })

/** Same as [setClickListener]. */
fun View.setOnClick(listener: View.OnClickListener?) = setLockedClickListener(listener)

/** Same as [setClickListener], under the name the Java part holders call. */
fun View.setOnClickListener(listener: View.OnClickListener?) = setLockedClickListener(listener)

/** Same as [setClickListener], under the name the feed's attachment rows call. */
fun View.attachClickListener(listener: View.OnClickListener?) = setLockedClickListener(listener)

/** Taps on the view run [onClick] (the second tap of a double tap is dropped). */
fun View.clickable(onClick: (View) -> Unit) = setLockedClickListener(View.OnClickListener { onClick(it) })
