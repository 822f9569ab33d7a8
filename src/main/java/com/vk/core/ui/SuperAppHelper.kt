/*
 * Reads the super app feature toggle from FeatureManager on every call; nothing is cached here.
 */
package com.vk.core.ui

import com.vk.toggle.FeatureManager
import com.vk.toggle.Features

/** Whether the menu is the super app (services by location) rather than the list of sections. */
object SuperAppHelper {
    @JvmStatic
    fun isSuperAppEnabled() = FeatureManager.isEnabled(Features.Type.FEATURE_SUPER_APP)
}
