/*
 * Reads the global animator duration scale and treats a missing setting as 1, so only a scale of
 * exactly 0 counts as disabled and any other scale as enabled.
 */
package common.core.ui.animation

import android.provider.Settings
import com.vk.core.util.AppContextHolder

/** Whether the user turned animations off (the system's animator duration scale is 0). */
object AnimationHelper {
    @JvmStatic
    fun areAnimationsDisabled(): Boolean =
        Settings.Global.getFloat(AppContextHolder.context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f
}
