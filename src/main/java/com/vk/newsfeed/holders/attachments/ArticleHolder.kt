/*
 * Binds an article attachment into a newsfeed card and handles taps on it. bind picks a dim color
 * first. It then shows either a deleted/restricted placeholder or the title and owner, over a live
 * panel, a plain background, the article image or a post-processed owner photo, and finally
 * refreshes the fave button. Tapping the card opens the in-app article when it is available and
 * has an owner, and otherwise opens the article URL through LinkProcessor. Both paths report the
 * open when ref is "fave". The fave icon toggles the bookmark through FaveController, and its
 * callbacks only touch the icon if the holder still shows the same attachment.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import core.data.fave.model.Favable
import com.vk.articles.ArticleFragment
import com.vk.articles.preload.QueryParameters
import com.vk.common.links.LinkProcessor
import com.vk.common.view.SolidColorView
import com.vk.core.util.AppContextHolder
import com.vk.core.util.MediaLoadingInfo
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.FaveEntry
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.dpToPx
import com.vk.extensions.isClickLocked
import com.vk.extensions.setVisible
import com.vk.fave.FaveController
import com.vk.fave.FaveConverter
import com.vk.fave.FaveReporter
import com.vk.fave.entities.FaveMetaInfo
import com.vk.imageloader.o.StoryPreviewPostProcessor
import com.vk.imageloader.view.VKImageView
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewInterfaces
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vtosters.lite.R
import com.vtosters.lite.attachments.ArticleAttachment

/**
 * Abstract so subclasses supply the layout, which must contain every id looked up below; ownerView
 * and faveIcon may be absent because they are nullable.
 */
abstract class ArticleHolder(
    @LayoutRes layoutRes: Int,
    parent: ViewGroup
) : BaseAttachmentHolder(layoutRes, parent), View.OnClickListener, AttachmentsPreviewRow {

    companion object {
        /**
         * Shared by all instances and resolved once from the application context when the
         * companion is first used.
         */
        private val defaultColor = ContextCompat.getColor(AppContextHolder.context, R.color.attach_article_holder)
        /**
         * One post-processor instance is reused for every owner-photo load; bind assigns it only
         * in the owner-photo branch and sets the thumbnail's postprocessor back to null in the
         * others.
         */
        private val postprocessor = StoryPreviewPostProcessor(25, 200)
    }

    private val thumb: VKImageView = itemView.findViewById(R.id.background)
    private val colorView: SolidColorView = itemView.findViewById(R.id.article_background_dim)
    private val titleContainer: LinearLayout = itemView.findViewById(R.id.article_card_content)
    private val liveContainer: ViewGroup = itemView.findViewById(R.id.article_live)
    private val titleView: TextView = itemView.findViewById(R.id.article_title)
    private val ownerView: TextView? = itemView.findViewById(R.id.article_author)
    private val imageContainer: ViewGroup = itemView.findViewById(R.id.image_container)
    private val placeholderContainer: LinearLayout = itemView.findViewById(R.id.article_view_placeholder)
    private val placeholderIcon: ImageView = itemView.findViewById(R.id.article_icon)
    private val placeholderText: TextView = itemView.findViewById(R.id.article_text)
    private val faveIcon: ImageView? = itemView.findViewById(R.id.article_fave_icon)
    /**
     * Separate tap target whose listener comes from setClickListener and whose visibility is
     * driven by setFaveVisible.
     */
    private val clickArea: View = itemView.findViewById(R.id.article_click_area)

    init {
        colorView.cornerRadius = resources.dpToPx(4f)
        itemView.setOnClickListener(this)
        // Fave taps go to onFaveClick through LambdaClickListener, while card taps go to onClick.
        faveIcon?.setOnClickListener(LambdaClickListener(::onFaveClick))
    }

    /**
     * Routes an external listener to clickArea only, so the whole-card onClick set in init stays
     * in place.
     */
    override fun setClickListener(listener: View.OnClickListener) {
        clickArea.setOnClickListener(listener)
    }

    /**
     * Explicitly delegates to the AttachmentsPreviewRow implementation rather than the base
     * holder's.
     */
    override fun setPreviewInterfaces(interfaces: AttachmentsPreviewInterfaces) =
        super<AttachmentsPreviewRow>.setPreviewInterfaces(interfaces)

    /**
     * Holders are recycled, so each branch resets the visibility and text color of the views it
     * uses; nothing changes when the attachment is not an ArticleAttachment.
     */
    override fun bind(entry: NewsEntry) {
        val attach = attachment

        if (attach is ArticleAttachment) {
            val imageUrl = attach.imageUrl
            // The background is dimmed only when there is an image or owner photo behind the text
            if (attach.isAvailable) {
                // Example: an available article with an empty imageUrl but a non-empty owner photo
                // at size 200 is still dimmed; with neither, it gets defaultColor.
                if (!TextUtils.isEmpty(imageUrl) || !(attach.article.owner?.getPhotoBySize(200)).isNullOrEmpty()) {
                    if (attach.isAvailable) {
                        colorView.setColor(0x7F000000)
                    } else {
                        colorView.setColor(0xCC3D3D3D.toInt())
                    }
                } else {
                    colorView.setColor(defaultColor)
                }
            } else {
                colorView.setColor(defaultColor)
            }

            // A disabled item view does not deliver taps to onClick, so unavailable articles
            // ignore touches on the card itself; clickArea keeps its own listener.
            itemView.isEnabled = attach.isAvailable

            if (attach.isDeleted || attach.isRestricted) {
                // INVISIBLE hides the thumbnail but keeps its layout space, unlike the GONE title
                // container.
                thumb.visibility = View.INVISIBLE
                placeholderContainer.visibility = View.VISIBLE
                titleContainer.visibility = View.GONE

                // Restricted takes precedence over deleted for the placeholder icon and text when
                // both flags are set.
                if (attach.isRestricted) {
                    placeholderIcon.setImageResource(R.drawable.actions_lock_fill_24)
                    placeholderText.setText(R.string.article_restricted)
                } else {
                    placeholderIcon.setImageResource(R.drawable.ic_deleted_56)
                    placeholderText.setText(R.string.article_deleted)
                }
            } else {
                placeholderContainer.visibility = View.GONE
                titleContainer.visibility = View.VISIBLE
                titleView.text = attach.article.title

                val owner = attach.article.owner
                // The name and verify icon are bound only when the layout has an owner view; a
                // null owner gives a null name and null verify info.
                ownerView?.text = owner?.name
                ownerView?.let {
                    VerifyInfoHelper.bindVerifyIcon(
                        it,
                        owner?.verifyInfo,
                        true,
                        VerifyInfoHelper.ColorTheme.white
                    )
                }

                // Live articles hide both the thumbnail and the image container, show the live
                // panel instead, and use white text.
                if (attach.isLive) {
                    thumb.visibility = View.INVISIBLE
                    liveContainer.visibility = View.VISIBLE
                    imageContainer.visibility = View.GONE

                    titleView.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                    ownerView?.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                } else {
                    liveContainer.visibility = View.GONE
                    imageContainer.visibility = View.VISIBLE

                    // True only when there is neither an article image nor an owner photo; the
                    // thumbnail is then cleared so a recycled image does not linger.
                    val hasNoPhoto = (imageUrl.isNullOrEmpty()) && (owner?.photo.isNullOrEmpty())
                    if (hasNoPhoto) {
                        thumb.postprocessor = null
                        thumb.visibility = View.INVISIBLE
                        thumb.clear()

                        titleView.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                        ownerView?.setTextColor(ContextCompat.getColor(parent.context, R.color.white))
                    } else {
                        // The article image is used only when it is non-empty, image loading is
                        // allowed and isFlagged() is false. Example: a non-empty imageUrl with
                        // image loading disabled falls through to the owner photo at size 200,
                        // loaded with the shared post-processor.
                        val useStyleImg = !imageUrl.isNullOrEmpty()
                                && MediaLoadingInfo.canLoadImages()
                                && !isFlagged()

                        if (useStyleImg) {
                            thumb.postprocessor = null
                            thumb.visibility = View.VISIBLE
                            thumb.load(imageUrl)

                            titleView.setTextColor(Color.WHITE)
                            ownerView?.setTextColor(Color.WHITE)
                        } else {
                            thumb.postprocessor = postprocessor
                            thumb.visibility = View.VISIBLE
                            thumb.load(owner?.getPhotoBySize(200))

                            titleView.setTextColor(Color.WHITE)
                            ownerView?.setTextColor(Color.WHITE)
                        }
                    }
                }
            }

            // Runs after every article bind so the fave icon matches the current attachment's
            // favorite state.
            updateFaveButton()
        }
    }

    /**
     * clickArea and the fave icon are shown exclusively: when isVisible is true the icon is
     * hidden, and when false it appears only if shouldShowFaveButton allows.
     */
    override fun setFaveVisible(isVisible: Boolean) {
        clickArea.setVisible(isVisible)
        faveIcon?.setVisible(shouldShowFaveButton() && !isVisible)
    }

    override fun setPreviewHidden(hidden: Boolean) {
        super.setPreviewHidden(hidden)
    }

    /**
     * Opens the in-app article only for available articles with an owner; otherwise it falls back
     * to the article URL if there is one, and does nothing when neither applies.
     */
    override fun onClick(v: View) {
        if (isClickLocked()) return
        val likePost = item as? Likable

        val attach = attachment
        if (attach is ArticleAttachment) {
            if (attach.isAvailable && attach.article.owner != null) {
                val queryParameters = QueryParameters()

                // ref and the post's track code are added to the query only when present, while
                // the article id is always set before opening.
                ref?.let { ref ->
                    queryParameters.setRef(ref)
                }
                (item as? Post)?.trackCode?.let { trackCode ->
                    queryParameters.setTrackCode(trackCode)
                }

                if (ref == "fave") {
                    // Opens from the fave list are reported with the attachment itself as the
                    // favable item.
                    FaveReporter.reportOpen(entry, attach as Favable)
                }

                queryParameters.setArticleId(attach.article.id)
                ArticleFragment.open(
                    context = parent.context,
                    article = attach.article,
                    queryParameters = queryParameters,
                    trackCode = likePost?.trackCode
                )
            } else if (attach.article.url != null) {
                val url = attach.article.url as String

                // In the URL fallback the report uses a link favable built from the URL, subtitle
                // and image instead of the attachment.
                if (ref == "fave") {
                    FaveReporter.reportOpen(
                        entry,
                        FaveConverter.fromLink(url, attach.article.subtitle, attach.image)
                    )
                }

                LinkProcessor.open(parent.context, url)
            }
        }
    }

    /**
     * Toggles the bookmark for the current article, passing ref and the post track code as meta
     * info.
     */
    private fun onFaveClick(v: View) {
        (attachment as? ArticleAttachment)?.let { attach ->
            val metaInfo = FaveMetaInfo(
                ref = ref,
                trackCode = (item as? Post)?.trackCode
            )
            // Both callbacks compare the returned favable with the current attachment, so a result
            // that arrives after the holder was rebound leaves the new item's icon alone.
            FaveController.toggleFave(
                context = context,
                fave = attach as Favable,
                metaInfo = metaInfo,
                callback = { show, fave ->
                    if (fave == attachment) faveIcon?.isActivated = show
                },
                onDeleteRestHandler = { fave ->
                    if (fave == attachment) updateFaveButton()
                }
            )
        }
    }

    /**
     * The button is hidden when fave is disabled or when the card is shown inside a FaveEntry,
     * whether as the item or as the entry.
     */
    private fun shouldShowFaveButton(): Boolean =
        FaveController.isFaveEnabled() && item !is FaveEntry && entry !is FaveEntry

    private fun updateFaveButton() {
        if (shouldShowFaveButton()) {
            faveIcon?.visibility = View.VISIBLE
            val attach = attachment
            if (attach is ArticleAttachment) {
                faveIcon?.isActivated = attach.article.isFavorite
                // The content description follows the activated state just set from isFavorite.
                faveIcon?.contentDescription =
                    if (faveIcon?.isActivated == true) getString(R.string.action_in_fave) else getString(R.string.action_to_fave)
            }
        } else {
            faveIcon?.visibility = View.GONE
        }
    }
}
