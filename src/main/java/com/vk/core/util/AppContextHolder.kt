/*
 * Holds one Context for the whole process; reading context before it is assigned throws
 * UninitializedPropertyAccessException.
 */
package com.vk.core.util

import android.annotation.SuppressLint
import android.content.Context

/**
 * The application context, set once by the Application class at start.
 */
@SuppressLint("StaticFieldLeak")
object AppContextHolder {
    @JvmStatic
    lateinit var context: Context
}
