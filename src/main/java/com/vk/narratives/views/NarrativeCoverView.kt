/*
 * Draws a narrative's round cover image with an optional colored ring around it. bind stores the
 * narrative and either loads its cover or shows a locked or deleted state. updateBorderStyle then
 * picks the ring's color, width and visibility from borderType and whether the narrative is seen.
 * onDraw paints the ring over the children using strokePaint and borderVisible, and changing
 * borderType after a bind restyles the ring at once.
 */
package com.vk.narratives.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.generic.RoundingParams
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.ColorUtils
import com.vk.core.util.Screen
import com.vk.dto.narratives.Narrative
import com.vk.extensions.hide
import com.vk.extensions.show
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.narratives.NarrativeController

class NarrativeCoverView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    companion object {
        private val borderWidth = Screen.dp(1)
    }

    /**
     * Setting the same value does nothing. Before any bind there is no narrative, so only the
     * field changes and the style is applied on the first bind.
     */
    var borderType = BorderType.WHITE
        set(value) {
            if (field != value) {
                field = value
                narrative?.let { updateBorderStyle(it) }
            }
        }

    private val cover: VKImageView
    private val accessImage: ImageView
    private var narrative: Narrative? = null

    /**
     * Color and width are set only in updateBorderStyle, so the ring has no real style until a
     * narrative has been bound and styled.
     */
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
    }
    private var borderVisible = true

    init {
        LayoutInflater.from(context).inflate(2131559863, this)
        cover = findViewById(R.id.image)
        cover.hierarchy.setRoundingParams(RoundingParams.asCircle().apply {
            setBorder(VKThemeHelper.resolveColor(R.attr.image_border), Screen.dpFloat(0.5f))
        })
        accessImage = findViewById(R.id.access_image)
        // FrameLayout skips onDraw by default, and without this call the ring would never be
        // drawn.
        setWillNotDraw(false)
    }

    fun bind(narrative: Narrative) {
        this.narrative = narrative
        if (narrative.isAvailable) {
            cover.background = null
            cover.setPlaceholderImage(if (NarrativeController.isGradientEnabled) 2131231077 else 2131231076)
            cover.load(narrative.getCoverUrl(Screen.dp(64)))
            accessImage.hide()
            updateBorderStyle(narrative)
        } else {
            cover.clear()
            cover.setPlaceholderImage(null)
            cover.setBackgroundResource(2131233048)
            accessImage.show()
            if (narrative.isDeleted) {
                accessImage.setImageResource(2131231758)
            } else {
                accessImage.setImageResource(2131232558)
            }
            // Unavailable narratives get no ring. updateBorderStyle is not called on this path, so
            // the next bind of an available narrative turns the ring back on.
            borderVisible = false
        }

        invalidate()
    }

    private fun updateBorderStyle(narrative: Narrative) {
        val isSeen = narrative.isSeen

        when (borderType) {
            BorderType.BLUE -> {
                borderVisible = true
                strokePaint.color =
                        if (isSeen) VKThemeHelper.resolveColor(R.attr.icon_outline_secondary)
                        else        VKThemeHelper.resolveColor(R.attr.accent)
            }
            BorderType.WHITE -> {
                borderVisible = true
                strokePaint.color =
                        if (isSeen) ColorUtils.withAlpha(0xFFFFFFFF.toInt(), 0.4f)
                        else        Color.WHITE
            }
            // In the seen case the color is left as it was, which has no effect because the ring
            // is hidden.
            BorderType.BLUE_NO_BORDER_WHEN_SEEN -> {
                if (isSeen) {
                    borderVisible = false
                } else {
                    strokePaint.color = VKThemeHelper.resolveColor(R.attr.accent)
                    borderVisible = true
                }
            }
        }

        // Seen rings are drawn at 1dp and unseen rings at 2dp, for every border type.
        strokePaint.strokeWidth = Screen.dpFloat(if (isSeen) 1f else 2f)

        invalidate()
    }

    enum class BorderType {
        WHITE,
        BLUE,
        BLUE_NO_BORDER_WHEN_SEEN
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (borderVisible) {
            val halfWidth = measuredWidth / 2f
            val halfStrokeW = strokePaint.strokeWidth / 2f
            // a seen narrative gets its ring drawn slightly inset
            val borderW = if (narrative?.isSeen == true) borderWidth else 0
            // The radius comes from the width alone and is shrunk so the whole stroke stays inside
            // the view. At density 2 and 64px width, an unseen ring (stroke 4px) gets 32 − 2 − 0 =
            // 30, and a seen one (stroke 2px, inset 2px) gets 32 − 1 − 2 = 29.
            canvas.drawCircle(halfWidth, measuredHeight / 2f, halfWidth - halfStrokeW - borderW, strokePaint)
        }
    }

}
