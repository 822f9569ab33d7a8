/*
 * Builds one radio button per speed in SPEEDS and checks the one equal to the player's current
 * speed. Checking a button sets that speed on the player. The view creates its own player model
 * and destroys it when detached.
 */
package com.vk.music.view

import android.content.Context
import android.widget.RadioButton
import android.widget.RadioGroup
import com.vk.music.common.Music
import com.vk.music.player.PlayerModel
import java.text.DecimalFormat

/**
 * The podcast speed chooser of the player's sheet: one choice a speed, the player's speed checked;
 * a choice sets the player's speed at once.
 */
class PodcastPlaybackSpeedBottomSheetContentView(context: Context) : RadioGroup(context) {

    private val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()

    init {
        orientation = VERTICAL
        val format = DecimalFormat("#.##x")
        SPEEDS.forEachIndexed { i, speed ->
            addView(RadioButton(context).apply {
                // Ids start at 1 because a RadioGroup reports -1 when nothing is checked. Button i
                // maps back to SPEEDS[i], for example id 4 to 1.25.
                id = i + 1
                // Example: 1.25 shows as 1.25x and 2 as 2x, since # digits drop trailing zeros.
                text = format.format(speed.toDouble())
                // Exact float match, so a player speed outside SPEEDS leaves every button
                // unchecked.
                isChecked = playerModel.playbackSpeed == speed
            })
        }
        // Set after the buttons are added, so checking the current speed above does not call
        // setPlaybackSpeed.
        setOnCheckedChangeListener { _, checkedId ->
            if (checkedId > 0) playerModel.setPlaybackSpeed(SPEEDS[checkedId - 1])
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        playerModel.onDestroy()
    }

    private companion object {
        val SPEEDS = floatArrayOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f)
    }
}
