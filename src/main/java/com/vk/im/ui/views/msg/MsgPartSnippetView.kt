package com.vk.im.ui.views.msg

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.InsetDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import com.vk.im.engine.models.ImageList
import com.vk.im.ui.views.FrescoImageView

/**
 * A message part drawn as a snippet card: a picture, a title, a description, a caption (such as the
 * site's name), a button and the message's time.
 */
open class MsgPartSnippetView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle), WithTime {

    private val imageView = FrescoImageView(context)
    private val titleView = TextView(context)
    private val descriptionView = TextView(context)
    private val captionView = TextView(context)
    private val buttonView = TextView(context)
    private val timeView = TextView(context)

    init {
        orientation = VERTICAL
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(titleView)
        addView(descriptionView)
        addView(captionView)
        addView(buttonView)
        addView(timeView)
        timeView.gravity = Gravity.END
        for (view in listOf(descriptionView, captionView, buttonView)) view.visibility = GONE
    }

    fun setImageList(images: ImageList?) {
        imageView.setRemoteImage(images)
        imageView.visibility = if (images?.hasImages() == true) VISIBLE else GONE
    }

    fun setTitle(text: CharSequence?) {
        titleView.text = text
    }

    /** The title, in at most [maxLines] lines. */
    fun setTitle(text: CharSequence?, maxLines: Int) {
        titleView.maxLines = maxLines
        titleView.text = text
    }

    /** The line under the title (the description), in at most [maxLines] lines. */
    fun setSubtitle(text: CharSequence?, maxLines: Int) {
        descriptionView.maxLines = maxLines
        setOptional(descriptionView, text)
    }

    /** The picture: the local copy where there is one, else the remote images. */
    fun setImages(local: ImageList?, remote: ImageList?) {
        imageView.setLocalImage(local)
        imageView.setRemoteImage(remote)
        imageView.visibility = if (local?.hasImages() == true || remote?.hasImages() == true) VISIBLE else GONE
    }

    fun setImagePlaceholder(drawable: Drawable?) = imageView.setPlaceholder(drawable)

    private var imageOverlay: Drawable? = null
    private var imageOverlayPadding = 0

    /** A drawable over the picture (none with null). */
    fun setImageOverlay(drawable: Drawable?) {
        imageOverlay = drawable
        applyImageOverlay()
    }

    /** The space kept around the drawable over the picture. */
    fun setImageOverlayPadding(padding: Int) {
        imageOverlayPadding = padding
        applyImageOverlay()
    }

    private fun applyImageOverlay() {
        val overlay = imageOverlay
        imageView.foreground = if (overlay != null && imageOverlayPadding > 0) InsetDrawable(overlay, imageOverlayPadding) else overlay
    }

    fun setDescriptionText(text: CharSequence?) = setOptional(descriptionView, text)

    fun setCaptionText(text: CharSequence?) = setOptional(captionView, text)

    fun setButtonText(text: CharSequence?) = setOptional(buttonView, text)

    override fun setTimeText(text: CharSequence?) = setOptional(timeView, text)

    fun setTitleTextColor(@ColorInt color: Int) = titleView.setTextColor(color)

    fun setDescriptionTextColor(@ColorInt color: Int) = descriptionView.setTextColor(color)

    fun setCaptionTextColor(@ColorInt color: Int) = captionView.setTextColor(color)

    fun setButtonTextColor(@ColorInt color: Int) = buttonView.setTextColor(color)

    fun setTimeTextColor(@ColorInt color: Int) = timeView.setTextColor(color)

    private fun setOptional(view: TextView, text: CharSequence?) {
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
