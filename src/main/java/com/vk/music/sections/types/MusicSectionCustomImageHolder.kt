/*
 * Abstract base view holder that shows one CustomImage item: bind casts the item and bindContent
 * fills the title, the optional subtitle and the image. The image view is first styled through
 * loadImage, then loaded from a URL picked to match the image view's layout width. A click
 * anywhere on the row sends the bound item to openLink, which passes its url to LinkProcessor. The
 * refer it sends is the source of the launch context given through setPlaybackLaunchContext, or an
 * empty string if none was set before the click. Subclasses may override loadImage, openLink and
 * bindContent, and bindContent overrides must call super.
 */
package com.vk.music.sections.types

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import com.vk.common.links.LinkProcessor
import com.vk.core.utils.CustomImageUtils
import com.vk.dto.music.CustomImage
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.stats.MusicStatsRefer
import com.vk.music.ui.common.MusicViewHolder

abstract class MusicSectionCustomImageHolder(
    @LayoutRes layoutRes: Int,
    group: ViewGroup
) : MusicViewHolder<Any>(layoutRes, group), MusicSectionHolder.LaunchContextAware {
    private val imageView: VKImageView = itemView.findViewById(R.id.icon)
    private val title: TextView = itemView.findViewById(R.id.title)
    /**
     * Nullable because findViewById returns null when the layout has no subtitle view; every use
     * goes through a safe call.
     */
    private val subtitle: TextView? = itemView.findViewById(R.id.subtitle)

    /**
     * Set only through setPlaybackLaunchContext and read on click to build the link refer.
     */
    private var statsRefer: MusicStatsRefer? = null

    init {
        itemView.setOnClickListener {
            // Before the first bind the item is null, so the click does nothing.
            val link = item as CustomImage? ?: return@setOnClickListener
            openLink(it, link)
        }
    }

    private fun getUrlForWidth(image: com.vk.dto.common.Image): String? {
        return image.getImageByWidth(getImageWidth())?.url
    }

    /**
     * Takes the first corner radius of the view's rounding params, or -1 when the view has no
     * rounding params.
     */
    private fun getCornerRadius(): Float {
        val radii: FloatArray? = imageView.hierarchy.roundingParams?.cornersRadii
        return radii?.get(0) ?: -1f
    }

    private fun getImageWidth(): Int {
        // Reads the declared layout width rather than the measured width, so it can be used before
        // the view is laid out.
        return imageView.layoutParams.width
    }

    protected open fun loadImage(image: CustomImage) {
        CustomImageUtils.applyImage(imageView, image.meta?.imageType, getCornerRadius())
    }

    override fun setPlaybackLaunchContext(launchContext: MusicPlaybackLaunchContext) {
        statsRefer = launchContext
    }

    override fun bind(item: Any) {
        bindContent(item as CustomImage)
    }

    protected open fun openLink(view: View, customImage: CustomImage): Boolean {
        // A blank url opens nothing and reports false.
        if (customImage.url.isBlank()) return false

        val options = LinkProcessor.LinkProcessorOptions(refer = statsRefer?.source.orEmpty())
        LinkProcessor.processLink(view.context, customImage.url, options)
        return true
    }

    @CallSuper
    protected open fun bindContent(customImage: CustomImage) {
        title.text = customImage.title
        subtitle?.text = customImage.subtitle
        subtitle?.visibility = if (customImage.subtitle.isEmpty()) View.GONE else View.VISIBLE

        // Styling runs before the URL load so the image type and corner radius are in place when
        // the picture arrives.
        loadImage(customImage)
        if (customImage.image != null) {
            imageView.load(getUrlForWidth(customImage.image!!))
        } else {
            // Clearing stops a recycled holder from still showing the previous item's image.
            imageView.clear()
        }
    }

    protected fun getImageView(): VKImageView {
        return imageView
    }

    protected fun getTitleView(): TextView {
        return title
    }
}
