/*
 * Shows a sticker's images through the base image view and, for an animated sticker, swaps in a
 * LottieDrawable once the loader delivers a composition. The animation lives only while the view
 * is attached: detaching disposes the request and stops the drawable, and attaching again reloads
 * it. onDraw draws the animation or the picture, then the border.
 */
package com.vk.im.ui.views.sticker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.graphics.drawable.Drawable
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.dto.stickers.StickerAnimation
import com.vk.im.engine.j.StickersAnimationLoader
import com.vk.im.engine.models.Sticker
import com.vk.im.ui.views.FrescoImageView
import com.vk.stickers.Stickers
import io.reactivex.disposables.Disposable

/**
 * A sticker in the message list: its picture (the sticker's images, the one that fits loaded); a
 * thin border around it where the list asks for one. An animated sticker plays its animation in the
 * picture's place once the list's loader ([setAnimationLoader]) has it, while the list's
 * [StickerAnimationState] is PLAY.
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
        // A running animation changes at once. One still loading reads animationState when it
        // arrives in showAnimation.
        lottie?.let { if (state == StickerAnimationState.PLAY) it.resumeAnimation() else it.pauseAnimation() }
    }

    /** The animation shown in the picture's place, once loaded. */
    private var lottie: LottieDrawable? = null
    private var animationDisposable: Disposable? = null
    private var onLoadedListener: ((Sticker) -> Unit)? = null

    /** Shows [sticker]; [onLoaded] hears of the sticker once it is shown (the holder keeps it in its attach). */
    fun bind(sticker: Sticker, onLoaded: (Sticker) -> Unit) {
        this.sticker = sticker
        onLoadedListener = onLoaded
        contentDescription = "sticker ${sticker.id}"
        setRemoteImage(sticker.images)
        // The callback hears the sticker as given right away, and again later with the loader's
        // animation address if the loader reports one.
        onLoaded(sticker)
        loadAnimation(sticker, onLoaded)
    }

    /** An animated sticker's animation through the loader; an address the loader finds goes back with the sticker. */
    private fun loadAnimation(sticker: Sticker, onLoaded: (Sticker) -> Unit) {
        // The previous sticker's request and drawable are cleared first, so an early return below
        // leaves only the picture showing.
        animationDisposable?.dispose()
        animationDisposable = null
        lottie?.let { it.stop(); it.callback = null }
        lottie = null
        val loader = animationLoader ?: return
        // With no loader, a still sticker or animations turned off, no request is made and
        // animationDisposable stays null, so onAttachedToWindow tries again on the next attach.
        if (!sticker.isAnimated() || Stickers.isAnimationDisabled()) return
        // The id check in the subscriber drops a composition that arrives after the view was bound
        // to another sticker. Errors go to RxUtil's error consumer.
        animationDisposable = loader.loadAnimation(sticker, resources) { url -> onLoaded(sticker.copy(animation = StickerAnimation(url))) }
            .subscribe({ if (this.sticker?.id == sticker.id) showAnimation(it) }, RxUtil.errorConsumer())
    }

    private fun showAnimation(composition: LottieComposition) {
        lottie = LottieDrawable().also {
            it.setComposition(composition)
            it.repeatCount = LottieDrawable.INFINITE
            it.callback = this
            if (animationState == StickerAnimationState.PLAY) it.playAnimation()
        }
        invalidate()
    }

    /**
     * Without this override, the base view would ignore the animation's invalidation requests and
     * its frames wouldn't redraw.
     */
    override fun verifyDrawable(who: Drawable): Boolean = who === lottie || super.verifyDrawable(who)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val current = sticker ?: return
        val listener = onLoadedListener ?: return
        if (lottie == null && animationDisposable == null) loadAnimation(current, listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animationDisposable?.dispose()
        animationDisposable = null
        lottie?.let { it.stop(); it.callback = null }
        lottie = null
    }

    override fun onDraw(canvas: Canvas) {
        val animation = lottie
        if (animation != null) {
            animation.setBounds(0, 0, width, height)
            animation.draw(canvas)
        } else {
            super.onDraw(canvas)
        }
        if (withBorder) {
            // A stroke is centred on its path, so insetting by half its width keeps all of it
            // inside the view. At 3 px wide, the rect runs from 1.5 to width - 1.5 and the stroke
            // covers 0 to width.
            val inset = borderPaint.strokeWidth / 2
            canvas.drawRect(inset, inset, width - inset, height - inset, borderPaint)
        }
    }
}
