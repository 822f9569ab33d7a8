/*
 * Binds one saved item to a compact row of picture, title and subtitle. The constructor fixes the
 * picture's size, and optionally its placeholder and scale type, once per holder. onBind picks the
 * texts and the picture URL by the content's runtime type, then loads the picture or clears it.
 * Every branch sets the title, and each sets the subtitle to something or to null, so a recycled
 * row shows nothing left over from its previous item.
 */
package com.vk.fave.fragments.holders

import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView
import com.facebook.drawee.drawable.ScalingUtils
import com.vk.core.util.PriceFormatter
import com.vk.core.util.Screen
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.Good
import com.vk.dto.narratives.Narrative
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.findView
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vtosters.lite.R
import com.vtosters.lite.attachments.ArticleAttachment
import com.vtosters.lite.attachments.LinkAttachment
import com.vtosters.lite.attachments.VideoAttachment

/**
 * A saved item in one row of the saved items' list (view types 377-380): its picture, of [size],
 * beside its title and what it is (the site, the author, the price). A tap is the list's: it opens
 * the item.
 */
class FaveSmallHolder @JvmOverloads constructor(
    parent: ViewGroup,
    size: FaveSmallSize,
    placeholder: Drawable? = null,
    scaleType: ScalingUtils.ScaleType? = null
) : BaseNewsEntryHolder<NewsEntry>(R.layout.fave_item_small, parent) {

    private val imageView: VKImageView = itemView.findView(R.id.image)
    private val titleView: TextView = itemView.findView(R.id.title)
    private val subtitleView: TextView = itemView.findView(R.id.subtitle)
    /**
     * One formatter per holder, reused on every bind.
     */
    private val priceFormatter = PriceFormatter()

    init {
        // Width and height both come from the size's dp value converted to pixels; for example,
        // BIG gives Screen.dp(72) for each side.
        imageView.layoutParams.width = Screen.dp(size.pictureDp)
        imageView.layoutParams.height = Screen.dp(size.pictureDp)
        // A null placeholder or scale type leaves the image view's own defaults in place.
        placeholder?.let { imageView.setPlaceholderImage(it) }
        scaleType?.let { imageView.setActualScaleType(it) }
    }

    override fun onBind(item: NewsEntry) {
        // Anything that is not a FaveEntry with content falls through to the else branch and shows
        // an empty row.
        val content = (item as? FaveEntry)?.faveItem?.content
        // Stays null for kinds that set no picture (links, videos, posts), which makes the image
        // clear at the end of the bind.
        var picture: String? = null
        when (content) {
            is SnippetAttachment -> {
                // A snippet with no title shows its URL instead.
                titleView.text = content.title ?: content.url
                // A snippet that describes a product shows its formatted price; any other snippet
                // shows its caption.
                subtitleView.text = content.product?.let { priceFormatter.format(it.price, it.currency) } ?: content.caption
                // The photo is requested by a 72dp width whatever this row's size, and a snippet
                // without a photo leaves picture null.
                picture = content.photo?.getImageByWidth(Screen.dp(72))?.url
            }
            is ArticleAttachment -> {
                titleView.text = content.article.title
                subtitleView.text = content.article.owner?.name
                picture = content.imageUrl
            }
            is LinkAttachment -> {
                titleView.text = content.title ?: content.url
                // The subtitle is the authority of the parsed URL, its host plus any port. It is
                // null when the URL has no authority part.
                subtitleView.text = android.net.Uri.parse(content.url).authority
            }
            is Good -> {
                titleView.text = content.title
                subtitleView.text = priceFormatter.format(content.price, content.currency, true)
                picture = content.imageUrl
            }
            is VideoAttachment -> {
                titleView.text = content.video.title
                // Videos and narratives show a fixed label rather than text taken from the item.
                subtitleView.setText(R.string.fave_item_video)
            }
            is Narrative -> {
                titleView.text = content.title
                subtitleView.setText(R.string.fave_item_narrative)
                picture = content.cover?.getImageByWidth(Screen.dp(72))?.url
            }
            is Post -> {
                titleView.text = content.text
                subtitleView.text = content.owner?.name
            }
            else -> {
                // Both texts are cleared because holders are reused. Without this, an unknown item
                // would show the texts of the row last bound here.
                titleView.text = null
                subtitleView.text = null
            }
        }
        // Clearing matters for the same reason: a row with no picture must not keep the previous
        // item's image.
        if (picture != null) imageView.load(picture) else imageView.clear()
    }
}
