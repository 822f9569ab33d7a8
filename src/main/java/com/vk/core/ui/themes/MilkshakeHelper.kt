/*
 * A gate for the new design, fixed off, plus its onboarding state kept in a private
 * SharedPreferences file. That state is a bitmask of shown steps and a completed flag. The
 * notifications step is skipped when the system blocks the app's notifications.
 */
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

    private const val PREFS = "milkshake"
    private const val KEY_MASK = "onboarding_mask"
    private const val KEY_COMPLETED = "onboarding_completed"

    /**
     * Mode 0 is MODE_PRIVATE. The file is opened through the application context on each call.
     */
    private fun prefs() = com.vk.core.util.AppContextHolder.context.getSharedPreferences(PREFS, 0)

    /** Whether the new design's tour may show: not once it was completed. */
    @JvmStatic
    fun isOnboardingAvailable() = !prefs().getBoolean(KEY_COMPLETED, false)

    /** The tour's steps already shown, a bit each. */
    @JvmStatic
    fun onboardingMask() = prefs().getInt(KEY_MASK, 0)

    @JvmStatic
    fun setOnboardingMask(mask: Int) {
        // This overwrites the whole mask, so the caller must combine a new step's bit with
        // onboardingMask(). apply writes asynchronously.
        prefs().edit().putInt(KEY_MASK, mask).apply()
    }

    @JvmStatic
    fun setOnboardingCompleted(completed: Boolean) {
        prefs().edit().putBoolean(KEY_COMPLETED, completed).apply()
    }

    /** The tour's notifications step is left out while the app may post no notifications. */
    @JvmStatic
    fun shouldSkipNotificationsOnboarding() =
        !androidx.core.app.NotificationManagerCompat.from(com.vk.core.util.AppContextHolder.context).areNotificationsEnabled()
}
