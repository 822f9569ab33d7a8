package com.vk.im.ui.views.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.vk.core.util.Screen
import com.vk.im.engine.j.StickersAnimationLoader
import com.vk.im.engine.models.Sticker
import com.vk.im.ui.views.FrescoImageView

/**
 * A sticker in the message list: its picture (the sticker's images, the one that fits loaded); a
 * thin border around it where the list asks for one. Animated stickers show their still picture
 * (the animation player, the loader of their animations, is not in this build), whatever the
 * [StickerAnimationState].
 */
class ImStickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrescoImageView(context, attrs) {

    private var withBorder = false
    private var animationLoader: StickersAnimationLoader? = null
    private var animationState = StickerAnimationState.PLAY
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = Screen.dp(1).toFloat()
        color = Color.argb(0x1F, 0, 0, 0)
    }

    var sticker: Sticker? = null
        private set

    fun setWithBorder(withBorder: Boolean) {
        this.withBorder = withBorder
        invalidate()
    }

    fun setAnimationLoader(loader: StickersAnimationLoader?) {
        animationLoader = loader
    }

    fun setAnimationState(state: StickerAnimationState) {
        animationState = state
    }

    /** Shows [sticker]; [onLoaded] hears of the sticker once it is shown (the holder keeps it in its attach). */
    fun bind(sticker: Sticker, onLoaded: (Sticker) -> Unit) {
        this.sticker = sticker
        contentDescription = "sticker ${sticker.id}"
        setRemoteImage(sticker.images)
        onLoaded(sticker)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (withBorder) {
            val inset = borderPaint.strokeWidth / 2
            canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
        }
    }
}
