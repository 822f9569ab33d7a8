package com.vk.core.ui

import android.view.GestureDetector

/** A gesture listener that handles nothing: a subclass overrides the gestures it wants. */
open class GestureListenerAdapter : GestureDetector.SimpleOnGestureListener()
