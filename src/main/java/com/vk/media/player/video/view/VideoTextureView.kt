/*
 * Shows video in a TextureView that measures itself around the video size and then maps the video
 * into that area. Every setter that affects geometry, setVideoSize included, requests layout only
 * when the value changes, so a new value takes effect in the next onMeasure. That pass measures
 * through MeasureImageUtils and then runs updateTransform with the measured size. The transform
 * from VideoResizer goes either into mvpMatrix for a GL renderer or into the view's own
 * TextureView transform.
 */
package com.vk.media.player.video.view

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.TextureView
import androidx.annotation.AttrRes
import com.vk.core.util.measure.MeasureImageUtils
import com.vk.core.util.measure.ScaleType
import com.vk.media.player.R
import com.vk.media.player.video.MatrixProvider
import com.vk.media.player.video.VideoResizer

class VideoTextureView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    @AttrRes defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), MatrixProvider {

    var upscaleEnabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    override var contentScaleType: VideoResizer.VideoFitType = VideoResizer.VideoFitType.CROP
        set(v) {
            if (field != v) {
                field = v
                requestLayout()
            }
        }
    override var fitToBounds: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    /**
     * A 4x4 matrix in android.opengl.Matrix layout. It is reset to identity on every transform
     * update, so it stays identity unless useMvpMatrix is set.
     */
    val mvpMatrix = FloatArray(16)

    /**
     * Field contains value of video size
     *
     * width in video coordinates
     */
    var videoWidth = 0

    /**
     * Field contains value of video size
     *
     * height in video coordinates
     */
    var videoHeight = 0

    var useMvpMatrix: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }

    private var maxWidth = 0
    private var maxHeight = 0
    protected val transformMatrix: Matrix = Matrix()
    /**
     * Scratch buffer that VideoResizer.calculate fills and applyTo reads, reused on each update.
     */
    protected val values = FloatArray(8)

    init {
        // View-level scaling and rotation then act around the top-left corner instead of the
        // center.
        pivotX = 0f
        pivotY = 0f
        val array = context.obtainStyledAttributes(attrs, R.styleable.VideoTextureView, defStyleAttr, 0)
        // Int.MAX_VALUE as the default leaves a side uncapped when the attribute is missing.
        maxWidth = array.getDimensionPixelSize(R.styleable.VideoTextureView_android_maxWidth, Int.MAX_VALUE)
        maxHeight = array.getDimensionPixelSize(R.styleable.VideoTextureView_android_maxHeight, Int.MAX_VALUE)
        array.recycle()
    }

    /**
     * Reused on every onMeasure call instead of being allocated per pass.
     */
    private val measureInput: MeasureImageUtils.MeasureInput = MeasureImageUtils.MeasureInput()
    private val measureOutput: MeasureImageUtils.MeasureOutput = MeasureImageUtils.MeasureOutput()

    fun setVideoSize(videoWidth: Int, videoHeight: Int) {
        if (this.videoHeight != videoHeight || this.videoWidth != videoWidth) {
            this.videoWidth = videoWidth
            this.videoHeight = videoHeight
            requestLayout()
        }
    }

    // Applies the content transform either to the MVP matrix or to the view itself
    private fun updateTransform(width: Int, height: Int) {
        // A zero measured side skips the update, leaving mvpMatrix and the view transform as they
        // were.
        if (height != 0 && width != 0) {
            // fitToBounds overrides contentScaleType with FIT, matching the FIT_CENTER that
            // onMeasure picks for it when upscale is off.
            VideoResizer.calculate(
                values,
                if (fitToBounds) VideoResizer.VideoFitType.FIT else contentScaleType,
                VideoResizer.MatrixType.TEXTURE_MATRIX,
                width,
                height,
                videoWidth, videoHeight
            )

            android.opengl.Matrix.setIdentityM(mvpMatrix, 0)
            // With useMvpMatrix the GL matrix gets the transform and the view's own transform is
            // not touched.
            if (useMvpMatrix) {
                VideoResizer.applyTo(mvpMatrix, values)
            } else {
                VideoResizer.applyTo(transformMatrix, values)
                setTransform(transformMatrix)
            }
        }
    }

    override fun getContentHeight(): Int = videoHeight

    override fun getContentWidth(): Int = videoWidth

    override val textureView: VideoTextureView
        get() = this

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureInput.contentWidth = videoWidth
        measureInput.contentHeight = videoHeight
        measureInput.widthMeasureSpec = widthMeasureSpec
        measureInput.heightMeasureSpec = heightMeasureSpec
        measureInput.suggestedMinWidth = suggestedMinimumWidth
        measureInput.suggestedMinHeight = suggestedMinimumHeight
        measureInput.maxWidth = this.maxWidth
        measureInput.maxHeight = this.maxHeight
        measureInput.horizontalPadding = paddingLeft + paddingRight
        measureInput.verticalPadding = paddingTop + paddingBottom
        // Order matters here: upscaleEnabled beats fitToBounds, and every FIT variant measures as
        // FIT_CENTER. For example, upscale on with fitToBounds on measures as CENTER_CROP_UPSCALE,
        // while updateTransform still uses FIT.
        measureInput.scaleType = when {
            upscaleEnabled -> ScaleType.CENTER_CROP_UPSCALE
            fitToBounds -> ScaleType.FIT_CENTER
            contentScaleType == VideoResizer.VideoFitType.CROP -> ScaleType.CENTER_CROP
            contentScaleType == VideoResizer.VideoFitType.FIT -> ScaleType.FIT_CENTER
            contentScaleType == VideoResizer.VideoFitType.FIT_ONE_DIMEN_SMART -> ScaleType.FIT_CENTER
            contentScaleType == VideoResizer.VideoFitType.FIT_ONE_DIMEN_STRICT -> ScaleType.FIT_CENTER
            else -> ScaleType.CENTER_CROP
        }
        measureInput.aspectRatio = -1f

        MeasureImageUtils.measure(measureInput, measureOutput)
        setMeasuredDimension(measureOutput.width, measureOutput.height)
        // Uses the just-measured size and runs again on every measure pass.
        updateTransform(measureOutput.width, measureOutput.height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Asks the framework to dispatch window insets again after each size change.
        requestApplyInsets()
    }
}
