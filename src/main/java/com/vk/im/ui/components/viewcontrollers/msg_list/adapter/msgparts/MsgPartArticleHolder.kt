/*
 * Shows an article attachment inside a message-list bubble in one of three states: readable
 * content, blocked, or deleted. Factory.createView inflates the layout and the constructor looks
 * up the views, so inflateView only prepares the image and returns the existing root. onBind
 * stores the message, attachment and callback in the base-class fields and then picks one state,
 * showing one of the three layouts and hiding the other two. In the content state, the article's
 * own cover is loaded unblurred. Without a cover, the owner's images are loaded blurred, and with
 * neither the image is cleared.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.vk.extensions.onClick
import com.vk.im.engine.models.attaches.AttachArticle
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.MsgImagePlaceholderDrawable
import com.vk.im.ui.views.FrescoImageView
import kotlin.LazyThreadSafetyMode

class MsgPartArticleHolder(view: View) : MsgPartHolderBase<AttachArticle>() {
    private val rootView = view
    private val context = rootView.context
    private val resources = context.resources

    // Размывает аватар владельца, когда у статьи нет своей обложки
    private val blurPostProcessor = IterativeBoxBlurPostProcessor(7)
    /**
     * Looked up once in the constructor, so rootView must already hold the inflated layout;
     * Factory.createView provides it.
     */
    private val titleView = rootView.findViewById<TextView>(R.id.title)
    private val timeView = rootView.findViewById<TextView>(R.id.time)
    private val button = rootView.findViewById<TextView>(R.id.button)
    private val imageView = rootView.findViewById<FrescoImageView>(R.id.image)

    private val contentLayout = rootView.findViewById<View>(R.id.content)
    private val blockedLayout = rootView.findViewById<View>(R.id.blocked_layout)
    private val deletedLayout = rootView.findViewById<View>(R.id.deleted_layout)
    /**
     * These lookups run only the first time a blocked or deleted article is shown, so holders that
     * only show content never search for these views.
     */
    private val blockedIconView by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<ImageView>(R.id.ic_blocked_view) }
    private val blockedTextView by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<TextView>(R.id.blocked_title) }
    private val deletedTitle by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<TextView>(R.id.deleted_title) }
    private val deletedPublisher by lazy(LazyThreadSafetyMode.NONE) { rootView.findViewById<TextView>(R.id.publisher) }

    private val placeholderDrawable = MsgImagePlaceholderDrawable(context)
    /**
     * SRC_ATOP tints only the image's own pixels with the mask colour, which is why the white
     * title set in showContent stays readable over a picture.
     */
    private val maskColorFilter = PorterDuffColorFilter(resources.getColor(R.color.vkim_msg_part_longread_mask), PorterDuff.Mode.SRC_ATOP)

    /**
     * Nothing is inflated here, since the view came through the constructor; the inflater and
     * group are unused, and only the placeholder and the initial mask are applied.
     */
    override fun inflateView(inflater: LayoutInflater, group: ViewGroup): View {
        imageView.setPlaceholder(placeholderDrawable)
        imageView.colorFilter = maskColorFilter
        return rootView
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        this.msg = args.msg
        this.nestedMsg = args.nestedMsg
        this.attach = args.attach as AttachArticle
        this.adapterCallback = args.callback

        // Cast failure already happened above if the part is not an AttachArticle, so this is the
        // same object as args.attach.
        val article = attach!!

        // Priority is content, then blocked, then deleted. If none of these flags is set, no
        // branch runs and the layouts keep whatever visibility the previous bind left.
        when {
            article.hasContent -> showContent(article, args)
            article.isBanned || article.isProtected -> showBlocked(article)
            article.isDeleted -> showDeleted(article, args)
        }

        // Both listeners read msg, nestedMsg and attach when clicked, so they act on the latest
        // bound values; without a callback a click does nothing.
        button.onClick {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        rootView.onClick {
            adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!)
        }
        bindTimeText(args, timeView)
    }

    private fun showBlocked(article: AttachArticle) {
        contentLayout.visibility = View.GONE
        blockedLayout.visibility = View.VISIBLE
        deletedLayout.visibility = View.GONE
        when {
            // Protected is checked first, so an article that is both protected and banned shows
            // the protected icon and text.
            article.isProtected -> {
                blockedIconView.setImageResource(R.drawable.ic_article_protected_72)
                blockedTextView.setText(R.string.vkim_article_protected)
            }
            article.isBanned -> {
                blockedIconView.setImageResource(R.drawable.ic_article_blocked_72)
                blockedTextView.setText(R.string.vkim_article_banned)
            }
        }
    }

    private fun showContent(article: AttachArticle, args: MsgPartHolderBindArgs) {
        contentLayout.visibility = View.VISIBLE
        blockedLayout.visibility = View.GONE
        deletedLayout.visibility = View.GONE

        titleView.text = article.title
        // hasImage repeats the checks in bindImage, so the mask and white title appear exactly
        // when some image will load; changing one without the other mismatches text colour and
        // background.
        if (hasImage(article, args)) {
            imageView.colorFilter = maskColorFilter
            titleView.setTextColor(resources.getColor(R.color.white))
        } else {
            imageView.colorFilter = null
            titleView.setTextColor(resources.getColor(R.color.muted_black))
        }
        bindImage(imageView, article, args)

        // Giving the placeholder the same radius keeps its shape matching the loaded image.
        imageView.setCornerRadius(cornerRadiusBig)
        placeholderDrawable.setCornerRadius(cornerRadiusBig)
    }

    private fun showDeleted(article: AttachArticle, args: MsgPartHolderBindArgs) {
        contentLayout.visibility = View.GONE
        blockedLayout.visibility = View.GONE
        deletedLayout.visibility = View.VISIBLE
        deletedTitle.text = article.title
        // An owner missing from profiles gives an empty publisher line rather than a name left
        // from an earlier bind.
        deletedPublisher.text = args.profiles[article.ownerId]?.name() ?: ""
    }

    private fun hasImage(article: AttachArticle, args: MsgPartHolderBindArgs): Boolean {
        return article.images.hasImages() || args.profiles[article.ownerId]?.images?.hasImages() ?: false
    }

    private fun bindImage(imageView: FrescoImageView, article: AttachArticle, args: MsgPartHolderBindArgs) {
        if (article.images.hasImages()) {
            // Reset is needed because the holder is reused: a blur set for an earlier owner-image
            // bind would otherwise apply to this cover.
            imageView.postprocessor = null
            imageView.setRemoteImage(article.images)
        } else {
            // Example: an article with no cover whose owner has images gets those images blurred;
            // with neither, an empty list is passed so the previous picture is cleared.
            val images = args.profiles[article.ownerId]?.images
            if (images?.hasImages() ?: false) {
                imageView.postprocessor = blurPostProcessor
                imageView.setRemoteImage(images!!)
            } else {
                imageView.setRemoteImage(emptyList())
            }
        }
    }

    companion object Factory {
        fun createView(inflater: LayoutInflater, group: ViewGroup): MsgPartArticleHolder {
            return MsgPartArticleHolder(inflater.inflate(R.layout.vkim_msg_part_article, group, false))
        }
    }
}
