/*
 * True from the moment the view is added to a parent until it is removed.
 */
package com.vk.core.extensions

import android.view.View

fun View.hasParent(): Boolean = parent != null
