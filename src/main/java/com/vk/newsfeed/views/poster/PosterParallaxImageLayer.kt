/*
 * Draws a poster image into a host view, zoomed about the canvas centre and shifted by a parallax
 * offset, showing a blurred preview until the full-size bitmap arrives. setImage takes each bitmap
 * from the image loader's cache at once, or loads it on an IO thread and receives it on the main
 * thread; every arrival rebuilds the scale matrix and invalidates the view. updateMatrix does
 * nothing until setSize has given a width and a bitmap is present, and setOffset scales its -1..1
 * input by the limits computed there. After prepare, an animated setImage cross-fades: the old
 * bitmap fades out on a second paint while the new full bitmap fades in.
 */
package com.vk.newsfeed.views.poster

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.view.View

import androidx.annotation.FloatRange

import media.images.sizes.ext.pickPreviewSize

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.vk.core.util.RxUtil
import com.vk.core.util.Screen
import com.vk.dto.common.Image
import com.vk.imageloader.VKImageLoader

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlin.math.max

/**
 * zoomFactor above 1 leaves the margin that parallax moves into; at exactly 1 both offset limits
 * come out as zero.
 */
class PosterParallaxImageLayer(private val view: View, private val zoomFactor: Float) {

    private val baseMatrix = Matrix()

    private val transformMatrix = Matrix()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }

    private val previousPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }

    private val blurPostProcessor = IterativeBoxBlurPostProcessor(2, 1)

    private var previewBitmap: Bitmap? = null

    private var fullBitmap: Bitmap? = null

    /**
     * Holds the outgoing image during a cross-fade; the fade-in's end listener clears it.
     */
    private var previousBitmap: Bitmap? = null

    private var previewDisposable: Disposable? = null

    private var fullDisposable: Disposable? = null

    private var maxOffsetX = 0

    private var maxOffsetY = 0

    private var viewWidth = 0

    private var viewHeight = 0

    // The full-size image takes precedence over the blurred preview
    private val currentBitmap
        get() = fullBitmap ?: previewBitmap

    /**
     * Set by prepare; gates both the cross-fade setup in setImage and the drawing of
     * previousBitmap.
     */
    private var prepared = false

    private var offsetX = 0f

    private var offsetY = 0f

    private fun updateMatrix() {
        val bitmap = currentBitmap

        if (bitmap == null || viewWidth == 0) {
            return
        }

        baseMatrix.reset()
        // Takes the larger ratio so the bitmap covers the view in both directions, e.g. a 1000x500
        // view and a 500x500 bitmap give max(2, 1) = 2, a 1000x1000 result. No centring
        // translation is added, so the excess lies past the right and bottom edges.
        val scaleFactor = max(viewWidth.toFloat() / bitmap.width, viewHeight.toFloat() / bitmap.height)
        baseMatrix.setScale(scaleFactor, scaleFactor)
        transformMatrix.set(baseMatrix)
        transformMatrix.postTranslate(offsetX, offsetY)

        // Parallax range is limited to 80% of the margin gained by zooming
        maxOffsetX = (viewWidth * (zoomFactor - 1f) / 2 * 0.8f).toInt()
        // With zoomFactor 1.2 and a 500-pixel height this gives 500 * 0.2 / 2 * 0.8 = 40 pixels.
        maxOffsetY = (viewHeight * (zoomFactor - 1f) / 2 * 0.8f).toInt()

        // Alpha is 0 only after prepare or an animated setImage; the fade starts once a full
        // bitmap exists, and afterwards alpha is no longer 0, so later calls do not restart it.
        if (paint.alpha == 0 && fullBitmap != null) startFadeIn()
    }

    private fun startFadeIn() {
        val animator = ValueAnimator.ofInt(0, 255)
        animator.duration = 300L
        animator.addUpdateListener { a ->
            paint.alpha = a.animatedValue as Int
            view.invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) = Unit
            // Dropping the old bitmap here stops draw from painting it under the now opaque new
            // image.
            override fun onAnimationEnd(animation: Animator) {
                previousBitmap = null
            }

            override fun onAnimationCancel(animation: Animator) = Unit
            override fun onAnimationStart(animation: Animator) = Unit
        })
        animator.start()
    }

    private fun startFadeOut() {
        val animator = ValueAnimator.ofInt(255, 0)
        animator.duration = 300L
        animator.addUpdateListener { a ->
            previousPaint.alpha = a.animatedValue as Int
            view.invalidate()
        }
        animator.start()
    }

    /**
     * The transform matrix keeps its old translation until setOffset or updateMatrix next runs.
     */
    fun cancelLoading() {
        fullDisposable?.dispose()
        previewDisposable?.dispose()
        fullDisposable = null
        previewDisposable = null
        offsetX = 0f
        offsetY = 0f
    }

    fun setOffset(@FloatRange(from = -1.0, to = 1.0) x: Float, @FloatRange(from = -1.0, to = 1.0) y: Float) {
        // Offsets are ignored before any bitmap is loaded. With maxOffsetX 80, x = 0.5 shifts the
        // image 40 pixels right.
        if (currentBitmap == null) return
        offsetX = x * maxOffsetX
        offsetY = y * maxOffsetY
        transformMatrix.set(baseMatrix)
        transformMatrix.postTranslate(offsetX, offsetY)
    }

    fun setSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        updateMatrix()
        view.invalidate()
    }

    fun draw(canvas: Canvas) {
        canvas.save()
        // Zooming about the centre enlarges the drawing so the translated image still covers the
        // visible area.
        canvas.scale(zoomFactor, zoomFactor, canvas.width / 2f, canvas.height / 2f)

        // The previous bitmap goes first so the incoming one is composited over it.
        if (prepared) {
            previousBitmap?.apply {
                canvas.drawBitmap(this, transformMatrix, previousPaint)
            }
        }
        currentBitmap?.apply {
            canvas.drawBitmap(this, transformMatrix, paint)
        }
        canvas.restore()
    }

    fun setImage(image: Image?, loadPreview: Boolean, strict: Boolean, animate: Boolean) {
        // With nothing to show, both bitmaps are dropped so draw paints nothing.
        if (image == null || image.imageSizes.isEmpty()) {
            fullBitmap = null
            previewBitmap = null
            view.invalidate()
            return
        }

        // Starts the cross-fade: the old image stays fully visible on previousPaint while the new
        // one is hidden until updateMatrix sees a full bitmap and fades it in.
        if (prepared && animate) {
            previousBitmap = currentBitmap
            paint.alpha = 0
            previousPaint.alpha = 255
            if (currentBitmap != null) startFadeOut()
        }

        if (loadPreview) {
            val previewSize = image.imageSizes.pickPreviewSize()
            if (previewSize != null) {
                previewDisposable?.dispose()
                previewBitmap = null
                // A cached preview is applied synchronously, leaving no disposable to track.
                val previewCachedBitmap = if (VKImageLoader.isCached(previewSize.url)) {
                    VKImageLoader.cachedBitmap(previewSize.url)
                } else null
                previewDisposable = if (previewCachedBitmap != null) {
                    previewBitmap = previewCachedBitmap
                    updateMatrix()
                    view.invalidate()
                    null
                } else {
                    // Null results are ignored; load errors go to RxUtil.errorConsumer.
                    VKImageLoader.loadPostprocessedBitmap(Uri.parse(previewSize.url), blurPostProcessor)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(Consumer<Bitmap> {
                                if (it != null) {
                                    previewBitmap = it
                                    updateMatrix()
                                    view.invalidate()
                                }
                            }, RxUtil.errorConsumer())
                }
            }
        }

        // The full size is the smallest that covers the display width.
        val fullImageSize = image.getImageByWidth(Screen.getDisplayWidth())
        if (fullImageSize != null) {
            fullDisposable?.dispose()
            fullBitmap = null
            val fullCachedBitmap = if (VKImageLoader.isCached(fullImageSize.url)) {
                VKImageLoader.cachedBitmap(fullImageSize.url)
            } else null
            fullDisposable = if (fullCachedBitmap != null) {
                // The full bitmap takes precedence, so any pending preview load is cancelled.
                previewDisposable?.dispose()
                fullBitmap = fullCachedBitmap
                updateMatrix()
                view.invalidate()
                null
            } else {
                VKImageLoader.loadBitmap(Uri.parse(fullImageSize.url)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer<Bitmap> { bitmap ->
                    if (bitmap != null) {
                        previewDisposable?.dispose()
                        fullBitmap = bitmap
                        updateMatrix()
                        view.invalidate()
                    }
                }, RxUtil.errorConsumer())
            }
        }
    }

    /**
     * Hiding the main paint makes the first full bitmap fade in rather than appear abruptly.
     */
    fun prepare() {
        prepared = true
        paint.alpha = 0
    }
}
