/*
 * Shows a persistent camera hint over the toolbar's left end; tapping the hint opens the camera
 * from the fragment's view.
 */
package com.vk.newsfeed

import android.graphics.Rect
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.vk.core.util.Screen
import com.vk.hints.HintsManager

internal class CameraHintAction(private val toolbar: Toolbar, private val fragment: NewsfeedFragment, private val view: View) : () -> Unit {
    override fun invoke() {
        val hintBounds = Rect()
        toolbar.getGlobalVisibleRect(hintBounds)
        // Shifts the toolbar's on-screen bounds 4 dp right and 8 dp up, then narrows them to 48 dp
        // from the shifted left edge.
        hintBounds.offset(Screen.dp(4), -Screen.dp(8))
        hintBounds.right = hintBounds.left + Screen.dp(48)
        val builder = HintsManager.HintBuilder("stories:camera_toolbar", hintBounds)
        builder.setPersistent()
        builder.setClickListener(View.OnClickListener { NewsfeedFragment.openCamera(view) })
        fragment.showHint(builder.show(fragment.activity!!))
    }
}
