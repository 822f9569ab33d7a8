package com.vk.core.extensions

import android.view.View

/** Sets a click listener as a lambda that takes the clicked view. */
fun View.onClick(action: (View) -> Unit) = setOnClickListener { action(it) }

/** Clicks go to [action]. */
fun View.setOnClickAction(action: (View) -> Unit) = setOnClickListener { action(it) }
