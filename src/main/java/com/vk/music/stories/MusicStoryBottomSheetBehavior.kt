/*
 * Sets the sheet's peek height and starting state once, when the behavior is built.
 */
package com.vk.music.stories

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.vk.core.dialogs.bottomsheet.modern.impl.CustomisableBottomSheetBehavior

/** The story editor's music sheet: it opens to half the screen, and a drag down past it closes it. */
class MusicStoryBottomSheetBehavior(context: Context) : CustomisableBottomSheetBehavior(context) {
    init {
        // The height is half the display in pixels; for example, a screen 1920 px tall gives 960.
        peekHeight = context.resources.displayMetrics.heightPixels / 2
        skipCollapsed = false
        // The sheet starts collapsed, which here means at half the screen.
        state = BottomSheetBehavior.STATE_COLLAPSED
    }
}
