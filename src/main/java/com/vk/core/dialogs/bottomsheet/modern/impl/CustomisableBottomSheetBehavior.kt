package com.vk.core.dialogs.bottomsheet.modern.impl

import android.content.Context
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The sliding settings of a modal bottom sheet (skip collapsed, peek height, first state); the
 * sheet's dialog takes them over when it is built.
 */
open class CustomisableBottomSheetBehavior(val context: Context) : BottomSheetBehavior<View>()
