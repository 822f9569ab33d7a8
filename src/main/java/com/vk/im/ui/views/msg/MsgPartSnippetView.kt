/*
 * A vertical card whose rows, top to bottom, are the picture, title, description, a product row, a
 * price row, caption, button and time. Each optional text row goes through setOptional, which
 * hides it for null or empty text, and the picture hides when no image list has images. The
 * product and price rows are containers; updateLines recomputes their visibility after every
 * setter that changes one of their children. The set...Padding calls only record paddings, which
 * take effect when applyPaddings runs.
 */
package com.vk.im.ui.views.msg

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import com.vk.core.util.Screen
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

    /** A product's line (the shop's logo, its rating, a dot, the orders) and its prices (the price, the old one struck out). */
    private val productLine = LinearLayout(context)
    private val merchantLogoView = ImageView(context)
    private val ratingView = TextView(context)
    private val middotView = TextView(context).apply { text = " · " }
    private val ordersCountView = TextView(context)
    private val priceLine = LinearLayout(context)
    private val priceView = TextView(context)
    private val oldPriceView = TextView(context).apply { paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG }
    /**
     * Maps a view to its recorded padding as left, top, right, bottom, in that order.
     */
    private val paddings = HashMap<View, IntArray>()

    init {
        orientation = VERTICAL
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(titleView)
        addView(descriptionView)
        addView(productLine)
        addView(priceLine)
        addView(captionView)
        addView(buttonView)
        addView(timeView)
        timeView.gravity = Gravity.END
        // Description, caption and button start hidden until a setter gives them text; title and
        // time start visible.
        for (view in listOf(descriptionView, captionView, buttonView)) view.visibility = GONE
        productLine.gravity = Gravity.CENTER_VERTICAL
        // The product row's parts start hidden, and updateLines at the end of init then hides the
        // row itself.
        for (view in listOf(merchantLogoView, ratingView, middotView, ordersCountView)) {
            productLine.addView(view)
            view.visibility = GONE
        }
        priceLine.addView(priceView)
        priceLine.addView(oldPriceView)
        oldPriceView.setPadding(Screen.dp(6), 0, 0, 0)
        // Both prices start hidden, so the price row stays hidden until a price is set.
        priceView.visibility = GONE
        oldPriceView.visibility = GONE
        updateLines()
    }

    /** The price's font ("sans-serif-medium" ...); null: the default one. */
    var priceFontFamily: String? = null
        set(value) {
            field = value
            // A null family resets the typeface to the default; otherwise the family is created in
            // its normal style.
            priceView.typeface = value?.let { Typeface.create(it, Typeface.NORMAL) }
        }

    fun setPriceTextColor(@ColorInt color: Int) = priceView.setTextColor(color)

    /**
     * Each product or price setter hides or shows its own view, then recomputes its row's
     * visibility.
     */
    fun setPriceText(text: CharSequence?) = setOptional(priceView, text).also { updateLines() }

    fun setOldPriceText(text: CharSequence?) = setOptional(oldPriceView, text).also { updateLines() }

    /** The product's rating ("4.8"); none with null. */
    fun setRatingText(text: CharSequence?) = setOptional(ratingView, text).also { updateLines() }

    fun setOrdersCountText(text: CharSequence?) = setOptional(ordersCountView, text).also { updateLines() }

    /**
     * The dot doesn't count in updateLines, so a visible dot alone doesn't show the product row.
     */
    fun setMiddotVisibility(visibility: Int) {
        middotView.visibility = visibility
        updateLines()
    }

    /** The shop's logo; none with null. */
    fun setMerchantLogoDrawable(drawable: Drawable?) {
        merchantLogoView.setImageDrawable(drawable)
        merchantLogoView.visibility = if (drawable == null) GONE else VISIBLE
        updateLines()
    }

    fun setMerchantLogoTint(tint: ColorStateList?) {
        merchantLogoView.imageTintList = tint
    }

    /**
     * The padding is only recorded; nothing changes on screen until applyPaddings runs.
     */
    fun setMerchantLogoPadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(merchantLogoView, left, top, right, bottom)

    fun setRatingPadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(ratingView, left, top, right, bottom)

    fun setMiddotPadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(middotView, left, top, right, bottom)

    fun setOrdersCountPadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(ordersCountView, left, top, right, bottom)

    fun setPricePadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(priceView, left, top, right, bottom)

    fun setOldPricePadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(oldPriceView, left, top, right, bottom)

    fun setButtonPadding(left: Int, top: Int, right: Int, bottom: Int) = keepPadding(buttonView, left, top, right, bottom)

    /** Sets the paddings kept by the set...Padding calls on their views. */
    fun applyPaddings() {
        // Applies every recorded padding again each time it runs. A view whose padding was never
        // recorded keeps its own.
        paddings.forEach { (view, p) -> view.setPadding(p[0], p[1], p[2], p[3]) }
    }

    private fun keepPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // A later call for the same view replaces the earlier values.
        paddings[view] = intArrayOf(left, top, right, bottom)
    }

    /** Each of the product's lines shows while any of its parts does. */
    private fun updateLines() {
        // For example, a rating with no logo or orders count shows the product row, and clearing
        // the rating with null hides it again.
        productLine.visibility = if (listOf(merchantLogoView, ratingView, ordersCountView).any { it.visibility == VISIBLE }) VISIBLE else GONE
        priceLine.visibility = if (priceView.visibility == VISIBLE || oldPriceView.visibility == VISIBLE) VISIBLE else GONE
    }

    fun setImageList(images: ImageList?) {
        imageView.setRemoteImage(images)
        // Hidden for a null list or one with no images. Only the remote source is set here.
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
        // Unlike setTitle, this hides the row for null or empty text.
        setOptional(descriptionView, text)
    }

    /** The picture: the local copy where there is one, else the remote images. */
    fun setImages(local: ImageList?, remote: ImageList?) {
        imageView.setLocalImage(local)
        imageView.setRemoteImage(remote)
        // Shown when either source has images.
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
        // With a positive padding, the overlay is wrapped in an InsetDrawable so it is drawn that
        // far inside the picture's bounds on all four sides. With 0 or less, or a null overlay, it
        // is used as is, and null clears the foreground.
        imageView.foreground = if (overlay != null && imageOverlayPadding > 0) InsetDrawable(overlay, imageOverlayPadding) else overlay
    }

    fun setDescriptionText(text: CharSequence?) = setOptional(descriptionView, text)

    fun setCaptionText(text: CharSequence?) = setOptional(captionView, text)

    fun setButtonText(text: CharSequence?) = setOptional(buttonView, text)

    /**
     * An empty or null time hides the time row.
     */
    override fun setTimeText(text: CharSequence?) = setOptional(timeView, text)

    fun setTitleTextColor(@ColorInt color: Int) = titleView.setTextColor(color)

    fun setDescriptionTextColor(@ColorInt color: Int) = descriptionView.setTextColor(color)

    fun setCaptionTextColor(@ColorInt color: Int) = captionView.setTextColor(color)

    fun setButtonTextColor(@ColorInt color: Int) = buttonView.setTextColor(color)

    fun setTimeTextColor(@ColorInt color: Int) = timeView.setTextColor(color)

    private fun setOptional(view: TextView, text: CharSequence?) {
        // GONE rather than INVISIBLE, so a hidden row leaves no gap in the column.
        view.text = text
        view.visibility = if (text.isNullOrEmpty()) GONE else VISIBLE
    }
}
