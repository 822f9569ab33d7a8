/*
 * Runs once the sheet's view is created. It records a VIDEO.DIALOG_VIEW_CREATED tracking event,
 * then applies the dark theme to the shared VideoBottomSheet.sheet only if forceDarkTheme was set.
 */
package com.vk.libvideo.bottomsheet

import android.view.View
import com.vk.metrics.eventtracking.Event
import com.vk.metrics.eventtracking.VkTracker

internal class VideoBottomSheetViewCreatedListener(private val forceDarkTheme: Boolean) : (View) -> Unit {
    override fun invoke(view: View) {
        VkTracker.track(Event.builder().apply {
            setName("VIDEO.DIALOG_VIEW_CREATED")
            withDefaults()
        }.build())
        // The theme step is also skipped if sheet is still null at this point.
        if (forceDarkTheme) {
            VideoBottomSheet.sheet?.applyDarkTheme()
        }
    }
}
