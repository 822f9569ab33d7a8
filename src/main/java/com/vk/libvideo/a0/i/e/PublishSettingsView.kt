/*
 * Shows the end-of-broadcast options that decide whether the live is kept as a story and on the
 * wall. Both checkboxes start from the LiveVideoController singleton and write each toggle
 * straight back to it. A tap on a holder row flips its box and saves it.
 */
package com.vk.libvideo.a0.i.e

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import com.vk.libvideo.R
import com.vk.libvideo.a0.h.LiveVideoController

class PublishSettingsView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These lazy lookups only succeed after the layout is inflated in init. Nothing may touch them
     * before that.
     */
    val storyHolder: ViewGroup by lazy { findViewById<ViewGroup>(R.id.live_end_broadcast_settings_keep_story_holder) }
    val storyCheck: CheckBox by lazy { findViewById<CheckBox>(R.id.live_end_broadcast_settings_keep_story_check) }
    val wallHolder: ViewGroup by lazy { findViewById<ViewGroup>(R.id.live_end_broadcast_settings_keep_wall_holder) }
    val wallCheck: CheckBox by lazy { findViewById<CheckBox>(R.id.live_end_broadcast_settings_keep_wall_check) }

    /**
     * The initial true value does not run this setter, so the story row stays as the layout
     * inflated it until this is assigned.
     */
    var canPostStory: Boolean = true
        set(value) {
            field = value
            storyHolder.visibility = if (value) View.VISIBLE else View.GONE
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.live_end_broadcast_settings, this, true)
        // The boxes ignore taps, so each change goes through the holder listeners. This keeps the
        // controller in step with what is shown.
        storyCheck.isClickable = false
        wallCheck.isClickable = false
        storyCheck.isChecked = LiveVideoController.getInstance().isStoryEnabled()
        wallCheck.isChecked = LiveVideoController.getInstance().isWallEnabled()
        wallHolder.setOnClickListener {
            wallCheck.isChecked = !wallCheck.isChecked
            // The new checked state is read back after the flip and passed to the controller.
            LiveVideoController.getInstance().setWallEnabled(wallCheck.isChecked)
        }
        storyHolder.setOnClickListener {
            storyCheck.isChecked = !storyCheck.isChecked
            LiveVideoController.getInstance().setStoryEnabled(storyCheck.isChecked)
        }
    }
}
