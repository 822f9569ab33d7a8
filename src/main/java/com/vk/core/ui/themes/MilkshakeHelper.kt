package com.vk.core.ui.themes

/**
 * The new design ("milkshake"): with it the main activity hosts the mini player, without it each
 * screen shows its own. This build has the classic design.
 */
object MilkshakeHelper {
    @JvmStatic
    fun isEnabled() = false

    @JvmStatic
    fun isMilkshake() = isEnabled()
}
