/*
 * Compares Build.VERSION.SDK_INT with version codes. Every named check goes through isAtLeast, and
 * isModernOs, isStatusBarTransparent and isNewApi all answer the same Lollipop question.
 */
package com.vk.core.util

import android.os.Build

/** Checks of the running system's version. */
object OsUtil {

    /**
     * True on the given level itself: isAtLeast(23) holds on API 23.
     */
    @JvmStatic
    fun isAtLeast(sdk: Int): Boolean = Build.VERSION.SDK_INT >= sdk

    /** Lollipop (API 21) and later, where the media code takes its modern paths. */
    @JvmStatic
    fun isModernOs(): Boolean = isAtLeast(Build.VERSION_CODES.LOLLIPOP)

    /** Light status bars (dark icons) came with Marshmallow. */
    @JvmStatic
    fun canChangeStatusBarStyle(): Boolean = isAtLeast(Build.VERSION_CODES.M)

    /** Whether screens draw under a see-through status bar (from Lollipop on). */
    @JvmStatic
    fun isStatusBarTransparent(): Boolean = isModernOs()

    /** Oreo (API 26) and later, where notifications go through channels. */
    @JvmStatic
    fun isAtLeastOreo(): Boolean = isAtLeast(Build.VERSION_CODES.O)

    /** Marshmallow (API 23) and later. */
    @JvmStatic
    fun isAtLeastM(): Boolean = isAtLeast(Build.VERSION_CODES.M)

    /**
     * Pie (API 28) and later.
     */
    @JvmStatic
    fun isAtLeastP(): Boolean = isAtLeast(Build.VERSION_CODES.P)

    /** Nougat (API 24) and later, where an activity may run in multi-window mode. */
    @JvmStatic
    fun isAtLeastN(): Boolean = isAtLeast(Build.VERSION_CODES.N)

    /** The systems the app's newer view code paths take (Lollipop, API 21, and later). */
    @JvmStatic
    fun isNewApi(): Boolean = isModernOs()
}
