/*
 * Runs the voice recording panel animations: the wave container's reveal, its slide back, and a
 * hand-free sequence that widens it and then bounces in the send and play/pause buttons. The
 * locked flag, set during the reveal and by setLocked, blocks hint changes, and cancelled stops
 * the reveal from fading in the cancel container. Every started animation is registered with one
 * CompositeDisposable, so clearDisposables ends them together; handFree is only stored and read
 * back.
 */
package com.vk.im.ui.components.msg_send.recording

import android.animation.ObjectAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import lib.core.view.animation.BetterBounceInterpolator
import com.vk.core.extensions.cancelOnDispose
import com.vk.core.extensions.disposeWith
import com.vk.core.extensions.doOnEnd
import com.vk.core.extensions.fadeIn
import com.vk.core.extensions.fadeOut
import com.vk.core.util.Screen
import com.vk.extensions.isVisible
import com.vk.extensions.setVisible
import com.vk.extensions.setWidth
import com.vk.im.ui.R
import io.reactivex.disposables.CompositeDisposable
import kotlin.math.max

internal class AudioRecordAnimator(private val view: View) {

    companion object {
        /**
         * 44 dp in pixels; animateCancelState slides the cancel text and arrow by this much.
         */
        private val SLIDE_DISTANCE = Screen.toPx(44f).toFloat()
        private val NEGATIVE_SLIDE_DISTANCE = -Screen.toPx(44f).toFloat()
    }

    private val waveContainer = view.findViewById<ViewGroup>(R.id.vkim_wave_container)
    private val cancelContainer = view.findViewById<View>(R.id.vkim_cancel_container)
    private val audioSend = view.findViewById<View>(R.id.vkim_audio_send)
    private val playPause = view.findViewById<View>(R.id.vkim_play_pause)
    private val voiceRecordHold = view.findViewById<View>(R.id.vkim_voice_record_hold)

    private val cancelLabel = view.findViewById<View>(R.id.vkim_cancel_label)
    private val cancelText = view.findViewById<TextView>(R.id.vkim_cancel)
    private val cancelArrow = view.findViewById<ImageView>(R.id.vkim_cancel_arrow_img)
    private val cancelContainerBorder = view.findViewById<View>(R.id.vkim_cancel_container_border)
    private val cancelMicImage = view.findViewById<View>(R.id.vkim_cancel_mic_image)

    private val disposables = CompositeDisposable()
    private val linearInterpolator = LinearOutSlowInInterpolator()

    private val bounceInterpolator = BetterBounceInterpolator(2, 1.0)

    private val animationDuration = 130L

    /**
     * Kept at construction so setCancelled can restore the background after setting it to null.
     */
    private val cancelBackground = cancelContainer.background

    /**
     * True while the reveal runs or after setLocked(true); showHints and hideHints then do
     * nothing.
     */
    private var locked = false
    private var handFree = false

    private var cancelled = false

    private fun animateCancelView(
        view: View,
        to: Float,
        interpolator: Interpolator,
        from: Float,
        destination: Float
    ) {
        // Jumps to the start offset first, so each call animates from a known position over 200 ms
        // to alpha to and translation destination.
        view.translationX = from
        view.animate()
            .alpha(to).setDuration(200).setInterpolator(interpolator)
            .translationX(destination).start()
    }

    private fun animateButtonsBounce() {
        // Both buttons take their scale from audioSend's visibility: 1 when already visible, else
        // 0.8, then grow to 1 with the bounce interpolator over 260 ms.
        val scale = if (audioSend.isVisible()) 1f else 0.8f
        audioSend.scaleX = scale
        audioSend.scaleY = scale
        audioSend.fadeIn(animationDuration * 2)?.run {
            scaleX(1f)
            scaleY(1f)
            setInterpolator(bounceInterpolator)
            disposeWith(disposables)
        }

        playPause.scaleX = scale
        playPause.scaleY = scale
        playPause.fadeIn(animationDuration * 2)?.run {
            scaleX(1f)
            scaleY(1f)
            setInterpolator(bounceInterpolator)
            disposeWith(disposables)
        }
    }

    private fun animateButtonsLayout() {
        // Width animates from the measured width, but at least 168 dp, to 168 + 2 × 44 = 256 dp;
        // for example, a 150 dp container starts at 168 dp.
        val anim = intArrayOf(max(waveContainer.measuredWidth, Screen.dp(168)), Screen.dp(168) + Screen.dp(44) * 2)
        ObjectAnimator.ofInt(*anim).apply {
            interpolator = linearInterpolator
            duration = animationDuration
            addUpdateListener { waveContainer.setWidth(animatedValue as Int) }
            // The buttons bounce only after the widening ends, which finishes the chain begun in
            // animateHandFree.
            doOnEnd {
                animateButtonsBounce()
            }
            start()
            cancelOnDispose(disposables)
        }
    }

    fun resetWavePosition() {
        waveContainer.animate()
            .translationX(0f)
            .translationY(0f)
            .setDuration(animationDuration)
            .apply {
                start()
                disposeWith(disposables)
            }
    }

    fun animateCancelState(state: Int) {
        // State 0 slides in from +44 dp and state 2 from −44 dp, both ending at 0 with alpha 0.7
        // and decelerating; state 1 slides from 0 to −44 dp, fading to alpha 0 and accelerating.
        // Any other value stays at 0 and becomes visible.
        val visible = state != 1

        val redAlpha = if (visible) 0.7f else 0f

        val from =
            when (state) {
                0 -> SLIDE_DISTANCE
                2 -> NEGATIVE_SLIDE_DISTANCE
                else -> 0f
            }

        val destination =
            when (state) {
                1 -> NEGATIVE_SLIDE_DISTANCE
                else -> 0f
            }

        val interpolator = if (visible) DecelerateInterpolator() else AccelerateInterpolator()

        animateCancelView(cancelText, redAlpha, interpolator, from, destination)
        animateCancelView(cancelArrow, redAlpha, interpolator, from, destination)
    }

    fun showHints(withVoiceRecordHold: Boolean) {
        // Skipped while locked, so the hints do not change during the reveal.
        if (locked) return

        if (withVoiceRecordHold) {
            voiceRecordHold.fadeIn(animationDuration)?.disposeWith(disposables)
        }
        cancelLabel.fadeOut(animationDuration)?.disposeWith(disposables)
    }

    fun hideHints() {
        if (locked) return
        voiceRecordHold.fadeOut(animationDuration)?.disposeWith(disposables)
        // The label's alpha target is then set to 0.8 on the returned animator.
        cancelLabel.fadeIn(animationDuration)?.alpha(0.8f)?.disposeWith(disposables)
    }

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    fun animateHandFree() {
        waveContainer
            .animate()
            .setInterpolator(linearInterpolator)
            .setDuration(animationDuration)
            .translationX(0f)
            .translationY(0f)
            .withEndAction {
                // The widening starts only once the wave is back at its origin.
                animateButtonsLayout()
            }
            .apply {
                start()
                disposeWith(disposables)
            }

        voiceRecordHold
            .fadeOut(animationDuration)?.run {
                setInterpolator(linearInterpolator)
                disposeWith(disposables)
            }
    }

    fun setHandFree(handFree: Boolean) {
        this.handFree = handFree
    }

    fun animateShow() {
        // Locks the hints until the 300 ms reveal ends, when the end action unlocks them.
        locked = true
        with(waveContainer) {
            // The start pose is 32 dp lower, nearly transparent and at 30% size, so the animation
            // grows the container up into place.
            translationX = 0f
            translationY = Screen.dp(32).toFloat()
            alpha = 0.1f
            scaleX = 0.3f
            scaleY = 0.3f
        }
        waveContainer
            .animate()
            .setInterpolator(linearInterpolator)
            .scaleX(1f)
            .scaleY(1f)
            .translationY(0f)
            .setDuration(300)
            .alpha(1f)
            .withEndAction {
                setLocked(false)
            }
            .apply {
                start()
                disposeWith(disposables)
            }

        voiceRecordHold.fadeIn(200, 300)?.disposeWith(disposables)

        // The cancel container does not fade in when cancelled is set.
        if (!cancelled) {
            cancelContainer.fadeIn(animationDuration)?.disposeWith(disposables)
        }

    }

    fun setCancelled(cancelled: Boolean) {
        this.cancelled = cancelled
        // Cancelling hides the border and mic image and removes the background; false restores all
        // three.
        val background = if (cancelled) null else cancelBackground
        cancelContainer.background = background
        cancelContainerBorder.setVisible(!cancelled)
        cancelMicImage.setVisible(!cancelled)
    }

    fun clearDisposables() {
        // Disposes everything registered so far through disposeWith and cancelOnDispose.
        disposables.dispose()
    }

    fun isHandFree() = handFree

}
