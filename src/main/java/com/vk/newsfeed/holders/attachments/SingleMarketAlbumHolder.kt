/*
 * Shows a market album attachment in a feed post as one cover image with the album title and item
 * count, reusing the single-article layout. The constructor adds a FrescoImageView to that
 * layout's container and hides the title badge. onBind sizes the image from the best-fitting photo
 * size and the content width, fills in the texts and loads the photo. onClick opens the market
 * catalog on that album. Both onBind and onClick read the holder's current attachment and do
 * nothing unless it is a MarketAlbumAttachment.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.vk.api.base.utils.ImageUtils
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.measure.ScaleType
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.ShitAttachment
import com.vk.extensions.dpToPx
import com.vk.newsfeed.FrescoImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R
import com.vtosters.lite.attachments.MarketAlbumAttachment
import com.vtosters.lite.fragments.market.MarketFragment
import kotlin.math.round

class SingleMarketAlbumHolder(parent: ViewGroup) : BaseAttachmentHolder(R.layout.post_single_article, parent), View.OnClickListener {
    private val container: ViewGroup = itemView.findViewById(R.id.container)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val countView: TextView = itemView.findViewById(R.id.count)
    private val badgeView: TextView = itemView.findViewById(R.id.title_badge)
    /**
     * Created in code rather than found in the layout; the init block adds it to container.
     */
    private val imageView: FrescoImageView = FrescoImageView(parent.context)

    init {
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        with (imageView) {
            setScaleType(ScaleType.CENTER_CROP)
            setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_foreground)))
        }

        with (container) {
            setPadding(0, this@SingleMarketAlbumHolder.resources.dpToPx(6f), 0, 0)
            // Index 0 makes the image the first child of container, so it is drawn before the
            // title and count views.
            addView(imageView, 0, layoutParams)
        }

        with (badgeView) {
            visibility = View.GONE
        }
    }

    override fun onBind(entry: NewsEntry) {
        val attachment = attachment as? MarketAlbumAttachment ?: return

        // Applied only when the container already has layout params; when they are null, nothing
        // changes.
        container.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT

        val item = attachment.album.photo
        val contentSize = BaseNewsEntryHolder.getContentWidth(parent.context)

        // Prefer the known size variants, fall back to every available image
        val attachments = item.sizes.images.filter { ImageSize.SIZES.contains(it.type) }.takeIf { it.isNotEmpty() }
                ?: item.sizes.images

        val bestSize = ImageUtils.findBestSize(attachments, contentSize, contentSize)
        val params = imageView.layoutParams

        // Width is the best size's width in dp, converted to pixels and capped at the content
        // width. Height follows the album's aspect ratio. Example: content width 1000 px, best
        // width 300 dp at density 3 gives 900 px, and a ratio of 1.5 gives a height of 600.
        if (bestSize != null) {
            val ratio = attachment.aspectRatio
            val w = Math.min(contentSize, resources.dpToPx(bestSize.width.toFloat()))
            val h = round(w / ratio).toInt()
            params?.apply {
                width = w
                height = h
            }
        } else {
            // Fixed 432 by 249 dp when no size is chosen, for example when the photo has no images
            // at all.
            params?.apply {
                width = resources.dpToPx(432f)
                height = resources.dpToPx(249f)
            }
        }

        // ShitAttachment entries get no click listener on the image, so tapping it does not open
        // the catalog.
        if (entry is ShitAttachment) {
            imageView.setOnClickListener(null)
        } else {
            imageView.setOnClickListener(this)
        }

        titleView.text = attachment.album.title
        // The count selects the plural form and also fills the number into the string.
        countView.text = itemView.resources.getQuantityString(R.plurals.goods, attachment.album.count, attachment.album.count)

        // The predicate reads isAdvertisement each time it runs, not once at bind time.
        imageView.setIgnoreTrafficSaverPredicate { isAdvertisement }
        // Holders are rebound to different attachments, so the local image is reset on every bind
        // before the remote sizes are set.
        imageView.setLocalImage(null as ImageSize?)
        imageView.setRemoteImage(attachments)
    }

    override fun onClick(v: View) {
        val attachment = attachment as? MarketAlbumAttachment ?: return
        MarketFragment.CatalogNavigator(attachment.album.ownerId).apply { setAlbumId(attachment.album.id) }.open(parent.context)
    }
}
