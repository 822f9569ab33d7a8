/*
 * Provides the base holder for snippet link attachments. bind copies title, description or
 * formatted price, caption, button text, AMP icon and rating into the views. It then sets up the
 * fave button and shows the menu only for fave items. One click listener, shared by the card, the
 * action button and the fave button, routes the tap to one of these: toggling fave, opening an
 * article, a wiki preview or button action, or the link itself. Subclasses call super.bind and
 * then load the picture from getImageSizes.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.vk.articles.ArticleFragment
import com.vk.articles.preload.QueryParameters
import com.vk.common.links.LinkProcessor
import com.vk.common.links.LinkUtils
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.MediaLoadingInfo
import com.vk.core.util.PriceFormatter
import com.vk.core.util.measure.ScaleType
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.common.ImageSize
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.PromoPost
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.extensions.setVisible
import com.vk.fave.FaveController
import com.vk.fave.FaveReporter
import com.vk.fave.entities.FaveMetaInfo
import com.vk.log.L
import com.vk.newsfeed.FrescoImageView
import com.vtosters.lite.R
import com.vtosters.lite.data.PostInteract
import com.vtosters.lite.general.fragments.WikiViewFragment
import com.vtosters.lite.ui.RatingView
import com.vtosters.lite.utils.AdsUtil

abstract class SnippetHolder(@LayoutRes layoutRes: Int, group: ViewGroup) :
    BaseAttachmentHolder(layoutRes, group), View.OnClickListener {

    protected val imageView: FrescoImageView = itemView.findView(R.id.image)
    private val iconView: ImageView = itemView.findView(R.id.icon)
    val infoContainer: ViewGroup = itemView.findView(com.vk.medianative.R.id.info)
    protected val titleView: TextView = itemView.findView(R.id.title)
    protected val descriptionView: TextView = itemView.findView(R.id.description)
    /**
     * Each nullable view may be absent from a subclass layout, so every use of it goes through a
     * safe call.
     */
    private val ratingView: RatingView? = itemView.findView(R.id.rating)
    private val subtitleView: TextView? = itemView.findView(R.id.subtitle)
    private val linkView: TextView = itemView.findView(R.id.link)
    protected val actionButton: TextView? = itemView.findView(R.id.button)
    protected val faveButton: View? = itemView.findView(R.id.fave)
    protected val menuButton: ImageView? = itemView.findView(R.id.menu)

    private val priceFormatter = PriceFormatter()

    init {
        itemView.setOnClickListener(this)
        actionButton?.setOnClickListener(this)
        faveButton?.setOnClickListener(this)

        // The menu does not use onClick; its taps are passed to notifyViewClicked with the menu
        // view.
        menuButton?.setOnClickListener {
            notifyViewClicked(menuButton)
        }

        imageView.setScaleType(ScaleType.CENTER_CROP)
        imageView.setPlaceholder(ColorDrawable(VKThemeHelper.resolveColor(R.attr.placeholder_icon_background)))
    }

    override fun bind(entry: NewsEntry) {
        (attachment as? SnippetAttachment)?.let {
            titleView.text = it.title
            // A product shows its price instead of its text. The price is scaled by 0.01, so 12990
            // is formatted as 129.9 in the product's currency. A missing product leaves the text
            // null.
            descriptionView.text = if (!it.isProduct) {
                it.description
            } else {
                it.product?.let { product ->
                    priceFormatter.format(product.price * 0.01, product.currency)
                }
            }

            linkView.text = it.caption

            if (TextUtils.isEmpty(it.buttonText)) {
                actionButton?.visibility = View.GONE
            } else {
                actionButton?.visibility = View.VISIBLE
                actionButton?.text = it.buttonText
            }

            // The icon marks snippets with AMP content, which onClick opens as an article.
            iconView.visibility = if (it.amp != null) {
                View.VISIBLE
            } else View.GONE

            val rating = it.rating
            // The rating is shown only when it is a real number above zero. NaN, 0 and negative
            // values hide it.
            if (!rating.isNaN() && rating > 0) {
                ratingView?.visibility = View.VISIBLE
                ratingView?.setRating(rating)
            } else {
                ratingView?.visibility = View.GONE
            }

            subtitleView?.visibility = View.GONE
        }

        updateFaveButton()

        // The menu appears only when the bound item is a FaveEntry, which is also the case where
        // shouldShowFave hides the fave button.
        menuButton?.setVisible(isFaveEntry)
    }

    private val isFaveEntry: Boolean
        get() = item is FaveEntry

    private fun updateFaveButton() {
        if (shouldShowFave()) {
            faveButton?.visibility = View.VISIBLE
            val it = attachment
            if (it is SnippetAttachment) {
                faveButton?.isActivated = it.isFave
                faveButton?.contentDescription = getString(
                    if (it.isFave) R.string.fave_list_button_fave_added_action_cd
                    else R.string.fave_list_button_fave_action_cd
                )
            }
        } else {
            faveButton?.visibility = View.GONE
        }
    }

    /**
     * Fave is hidden if the holder's entry or its item is a FaveEntry, if the item is a PromoPost,
     * or if the item is a Post with fave disabled. The entry and the item are checked separately.
     */
    protected fun shouldShowFave(): Boolean {
        val entry = entry
        val newsEntry = item
        return !(entry is FaveEntry ||
                newsEntry is FaveEntry ||
                newsEntry is PromoPost ||
                newsEntry is Post && newsEntry.isFaveDisabled)
    }

    override fun onClick(v: View?) {
        // A locked click is ignored entirely, so no reporting or navigation happens.
        if (isClickLocked()) {
            return
        }
        val newsEntry = item as? Likable
        (attachment as? SnippetAttachment)?.let {
            // In the fave list, every click is reported before it is handled, including a fave
            // toggle.
            if (ref == "fave") {
                FaveReporter.reportItemClick(entry, it)
            }
            // Branch order matters. Only the fave button is checked before the article and AMP
            // cases. A tap on the action button of a snippet with an article or AMP therefore
            // opens the article, not the preview or button action.
            if (v === faveButton) {
                toggleFave(it)
            } else if (it.article != null) {
                ArticleFragment.open(parent.context, it.article!!, it, ref?.let { QueryParameters().withRef(it) }, newsEntry?.trackCode)
            } else if (it.amp != null) {
                ArticleFragment.open(parent.context, it.toArticle(), it, ref?.let { QueryParameters().withRef(it) }, newsEntry?.trackCode)
            } else if (v === actionButton) {
                openPreview(it)
            } else {
                // The link interaction is reported before the link opens. Nothing is reported when
                // the holder has no postInteract.
                postInteract?.setLink(it.link.url)?.report(PostInteract.Type.snippet_action)
                LinkUtils.openLink(
                    parent.context,
                    it.link.url,
                    it.target,
                    it.link.extras,
                    LinkProcessor.Options(ref = ref, trackCode = trackCode)
                )
            }
        }
    }

    private fun openPreview(item: SnippetAttachment) {
        // The preview page takes precedence over any button action. For example, "12_34" gives
        // owner 12 and page 34.
        if (item.previewPage?.isNotEmpty() == true) {
            // the preview page is given as two numbers joined by '_'
            val split = item.previewPage.split("_".toRegex())
            // With fewer than two parts, a warning is logged and the method returns, so the button
            // action is not tried as a fallback.
            if (split.size >= 2) {
                val builder = WikiViewFragment.Builder()
                builder.setOwnerId(split[0].toInt())
                builder.setPageId(split[1].toInt())
                builder.setTitle(item.previewTitle)
                builder.setPreview(true)
                builder.open(parent.context)
                return
            }
            L.warn("item.previewPage.split('_').size < 2", item.previewPage)
            return
        }
        // When there is no preview page, buttonAction is preferred over buttonUrl. If neither is
        // set, only the report happens.
        postInteract?.setLink(item.link.url)?.report(PostInteract.Type.snippet_button_action)
        if (item.buttonAction != null) {
            AdsUtil.handleButtonAction(parent.context, item.buttonAction, postInteract)
        } else if (!TextUtils.isEmpty(item.buttonUrl)) {
            LinkUtils.openLink(
                parent.context,
                item.buttonUrl,
                item.target,
                item.link.extras,
                LinkProcessor.Options(ref = ref, trackCode = trackCode)
            )
        }
    }

    private fun toggleFave(item: SnippetAttachment) {
        FaveController.toggleFave(
            parent.context,
            item,
            FaveMetaInfo(ref = ref, refSource = (this.item as? Likable)?.trackCode),
            { saved, attachment ->
                if (attachment == this.attachment) {
                    faveButton?.isActivated = saved
                }
            },
            {
                if (it == this.attachment) {
                    updateFaveButton()
                }
            }
        )
    }

    fun getImageSizes(item: SnippetAttachment): List<ImageSize>? {
        // Under traffic saver or for ads, the snippet's image set is used instead of its photo
        // sizes. Either can be null, which leaves the list null.
        return if (MediaLoadingInfo.isTrafficSaverEnabled() || isAdvertisement) {
            item.image?.images
        } else {
            item.photo?.sizes?.images
        }
    }

    companion object {

        /**
         * The colour is resolved once, in the companion object, and shared by all holders.
         */
        val accentColor = VKThemeHelper.resolveColor(R.attr.accent)

        /** The thin frame around a card's picture. */
        val borderColor = VKThemeHelper.resolveColor(R.attr.image_border)
    }
}
