/*
 * Builds the bottom control strip of a video player: a seek bar between an elapsed-time and a
 * remaining-time label, followed by resize, settings and fullscreen buttons. The host pushes
 * playback state in, with setDuration before setProgress or reset, since both read seekBar.max to
 * derive the total. applyMode stores the compact flag that setEnabledAnimated later reads to
 * decide which buttons and thumb to show. fixTimeWidth pins both labels to one width so ticking
 * digits do not shift the bar.
 */
package com.vk.libvideo.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Property
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Space
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.vk.core.extensions.hide
import com.vk.core.extensions.show
import com.vk.core.util.OsUtil
import com.vk.core.util.Screen
import com.vk.extensions.findView
import com.vk.extensions.setClickListener
import com.vk.libvideo.R
import com.vk.libvideo.VideoUtils
import kotlin.math.min

class VideoSeekView : LinearLayout {

    var viewCallback: VideoViewCallback? = null

    private var compactMode: Boolean = false

    val seekBar: AppCompatSeekBar
    private val currentTimeView: TextView
    private val totalTimeView: TextView

    private val resizeButton: ImageView
    private val settingsButton: ImageView
    private val fullscreenButton: ImageView
    private val spacer: Space

    private var resizeButtonVisible: Boolean = false

    /**
     * Exposes a drawable's alpha (0..255) as a property so ObjectAnimator can fade the seek bar
     * thumb.
     */
    private val thumbAlphaProperty = object : Property<Drawable, Int>(Int::class.java, "thumbAlpha") {
            override fun set(drawable: Drawable, value: Int) {
                drawable.alpha = value
            }
            override fun get(drawable: Drawable): Int = drawable.alpha
        }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        orientation = HORIZONTAL
        gravity = Gravity.END or Gravity.CENTER_VERTICAL
        // Height is fixed at SEEK_HEIGHT, 40 dp in pixels, while width fills the parent.
        layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SEEK_HEIGHT)

        // Inflated with attachToRoot true, so the children below are found directly inside this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.video_seek_view, this, true)
        isClickable = true

        currentTimeView = findView<TextView>(R.id.time1)
        totalTimeView = findView<TextView>(R.id.time2)
        spacer = findView<Space>(R.id.space)
        seekBar = findView<AppCompatSeekBar>(R.id.seek_bar)
        resizeButton = findView<ImageView>(R.id.resize)
        settingsButton = findView<ImageView>(R.id.settings)
        fullscreenButton = findView<ImageView>(R.id.fullscreen)
        // The tags give the single listener from setButtonsClickListener a way to tell the three
        // buttons apart.
        fullscreenButton.tag = "fullscreen"
        settingsButton.tag = "settings"
        resizeButton.tag = "resize"

        // On older systems the seek bar gets width 0 and weight 1, so it takes whatever horizontal
        // space the labels and buttons leave.
        if (!OsUtil.isModernOs()) {
            seekBar.layoutParams = LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)
        }
    }

    private fun setIcon(imageView: ImageView, @DrawableRes resId: Int) {
        val icon = ContextCompat.getDrawable(context, resId)
        // Tints the icon white with SRC_IN, keeping only its shape.
        icon?.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_IN)
        imageView.setImageDrawable(icon)
    }

    fun setButtonsClickListener(l: View.OnClickListener) {
        fullscreenButton.setClickListener(l)
        settingsButton.setClickListener(l)
        resizeButton.setClickListener(l)
    }

    fun setDuration(duration: Int) {
        seekBar.max = duration
    }

    fun setProgress(positionMs: Int) {
        seekBar.progress = positionMs
        // Milliseconds become whole seconds by integer division, so 1999 ms shows as 1 s.
        setTimes(positionMs / 1000, seekBar.max / 1000)
    }

    /** Back to the start: no position, nothing buffered. */
    fun reset() {
        seekBar.progress = 0
        seekBar.secondaryProgress = 0
        setTimes(0, seekBar.max / 1000)
    }

    fun setSecondaryProgress(bufferPercentage: Int) {
        // Turns a buffer percentage into the seek bar's units, e.g. 50 % of max 120000 gives
        // 60000.
        seekBar.secondaryProgress = Math.round(bufferPercentage / 100f * seekBar.max)
    }

    fun setSeekBarChangeListener(l: SeekBar.OnSeekBarChangeListener) {
        seekBar.setOnSeekBarChangeListener(l)
    }

    fun setFastSeekMode(fast: Boolean) {
        setEnabledAnimated(fast, true)
    }

    /**
     * Acts only when the seek bar's current enabled state equals the argument, and then inverts
     * it. Buttons end up visible only when enabled is false, and a repeated call with the same
     * argument does nothing. When enabled is true the whole view is made opaque and shown.
     */
    fun setEnabledAnimated(enabled: Boolean, animated: Boolean) {
        if (seekBar.isEnabled == enabled) {
            seekBar.isEnabled = !enabled
            val visible = !enabled
            val newVisibility = if (visible) View.VISIBLE else View.INVISIBLE
            // Only the path that reveals buttons is animated, fading the thumb over 300 ms. Hiding
            // always happens at once.
            if (visible && animated) {
                if (compactMode)
                    settingsButton.hide(onlyAlpha = true)
                else
                    settingsButton.show()

                if (resizeButtonVisible) {
                    resizeButton.show()
                } else {
                    resizeButton.hide(onlyAlpha = true)
                }

                fullscreenButton.show()

                // mutate() keeps the alpha change from reaching other users of the same thumb
                // drawable.
                val drawable = seekBar.thumb.mutate()
                val objectAnimator = ObjectAnimator.ofInt(
                    drawable,
                    thumbAlphaProperty,
                    if (compactMode) 0 else if (enabled) 0 else 255
                )
                objectAnimator.duration = 300
                objectAnimator.start()
            } else {
                // Compact mode keeps settings GONE, and a resize button switched off stays GONE.
                // Otherwise the buttons go INVISIBLE, so they keep their space.
                settingsButton.visibility = if (compactMode) View.GONE else newVisibility
                resizeButton.visibility = if (resizeButtonVisible) newVisibility else View.GONE
                fullscreenButton.visibility = newVisibility

                seekBar.thumb.mutate().alpha = if (compactMode) 0 else if (enabled) 0 else 255
            }

            if (enabled) {
                alpha = 1f
                show()
            }
        }
    }

    /**
     * Records the flag so later calls to setEnabledAnimated respect it.
     */
    fun setResizeButtonVisibility(visibility: Boolean) {
        resizeButtonVisible = visibility
        resizeButton.visibility = if (visibility) View.VISIBLE else View.GONE
    }

    fun setExitFullscreenIcon() {
        setIcon(fullscreenButton, R.drawable.ic_fullscreen_exit_24)
        // The strings on these icon setters are read out by accessibility services.
        fullscreenButton.contentDescription =
            context.getString(R.string.video_accessibility_normal_mode) // for TB
    }

    fun setFullscreenIcon() {
        setIcon(fullscreenButton, R.drawable.ic_fullscreen_24)
        fullscreenButton.contentDescription =
            context.getString(R.string.video_accessibility_full_screen_mode) // for TB
    }

    fun setResizeFillIcon() {
        setIcon(resizeButton, R.drawable.ic_video_fill_24)
        resizeButton.contentDescription =
            context.getString(R.string.video_accessibility_resize) // for TB
    }

    fun setResizeNoneIcon() {
        setIcon(resizeButton, R.drawable.ic_video_fill_none_24)
        resizeButton.contentDescription =
            context.getString(R.string.video_accessibility_resize_none) // for TB
    }

    /**
     * Panorama hides the seek bar as INVISIBLE, which keeps its space, and removes both time
     * labels. Otherwise compact mode disables the seek bar and hides its thumb. The spacer shows
     * only in landscape.
     */
    fun applyMode(portrait: Boolean, panorama: Boolean, compactMode: Boolean) {
        this.compactMode = compactMode
        if (panorama) {
            seekBar.visibility = View.INVISIBLE
            currentTimeView.visibility = View.GONE
            totalTimeView.visibility = View.GONE
        } else {
            seekBar.isEnabled = !compactMode
            seekBar.thumb.mutate().alpha = if (compactMode) 0 else 255
            seekBar.visibility = View.VISIBLE
            currentTimeView.visibility = View.VISIBLE
            totalTimeView.visibility = View.VISIBLE
        }

        settingsButton.visibility = if (compactMode) View.GONE else View.VISIBLE
        spacer.visibility =  if (portrait) View.GONE else View.VISIBLE

        // Outside compact mode this calls setEnabledAnimated(false, true). That does nothing if
        // the seek bar is already enabled, as it is just above when not in panorama.
        if (!compactMode)
            setFastSeekMode(false)
    }

    /** The elapsed and remaining time; both in seconds. */
    fun setTimes(position: Int, duration: Int) {
        // Clamps the position to the duration, e.g. position 75 and duration 60 shows 60 elapsed
        // and 0 remaining. Zero remaining is shown without the minus sign. Position 30 and
        // duration 90 shows "-" before the formatted 60.
        val pos = min(duration, position)
        currentTimeView.text = VideoUtils.formatDuration(pos)
        val time = duration - pos
        totalTimeView.text = if (time == 0) VideoUtils.formatDuration(time) else "-" + VideoUtils.formatDuration(time)
    }

    /**
     * The duration is taken in seconds. Under an hour the template is "-DD:DD", under ten hours
     * "-D:DD:DD", else "-DD:DD:DD", with every D the widest digit for this paint.
     */
    fun fixTimeWidth(duration: Int) {
        val bounds = Rect()
        val paint = currentTimeView.paint
        val widestDigit = VideoUtils.getWidestDigit(paint)
        val text: String
        if (duration < 60 * 60) {
            text = String.format("-%d%d:%d%d", widestDigit, widestDigit, widestDigit, widestDigit)
        } else if (duration < 10 * 60 * 60) {
            text =
                    String.format("-%d:%d%d:%d%d", widestDigit, widestDigit, widestDigit, widestDigit, widestDigit)
        } else {
            text = String.format(
                "-%d%d:%d%d:%d%d",
                widestDigit,
                widestDigit,
                widestDigit,
                widestDigit,
                widestDigit,
                widestDigit
            )
        }
        paint.getTextBounds(text, 0, text.length, bounds)
        // The measured width of that widest possible string is applied to both labels.
        val textWidth = paint.measureText(text).toInt()
        val time1Params = currentTimeView.layoutParams
        val time2Params = totalTimeView.layoutParams
        time1Params.width = textWidth
        time2Params.width = textWidth
        currentTimeView.layoutParams = time1Params
        totalTimeView.layoutParams = time2Params
    }

    companion object {

        private val SEEK_HEIGHT = Screen.dp(40)
    }
}
