/*
 * Shows one comment preview under a newsfeed entry, together with a comment-count label, and opens
 * a matching screen when tapped. bind picks the preview from Post, Photos or Videos entries and
 * stores it before passing the item on to the base bind. onBind then draws the stored preview's
 * text, attachment summary, author and time. onClick reads the same stored preview. Avatar taps
 * open the author's profile. Other taps go to a topic, a market item, or the post's comments
 * scrolled to the previewed comment.
 */
package com.vk.newsfeed.holders

import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.bridges.PostsBridgeProvider
import com.vk.common.links.LinkParser
import com.vk.common.links.openTopic
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.TimeUtils
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.CommentPreview
import com.vk.dto.newsfeed.Likable
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.dto.newsfeed.entries.Photos
import com.vk.dto.newsfeed.entries.Post
import com.vk.dto.newsfeed.entries.Videos
import com.vk.emoji.Emoji
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKCircleImageView
import com.vk.profile.ui.BaseProfileFragment
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AttachmentUtils
import com.vtosters.lite.attachments.MarketAttachment
import com.vtosters.lite.fragments.market.GoodFragment
import com.vtosters.lite.ui.posts.PostDisplayItem

class CommentPreviewHolder(group: ViewGroup) : BaseNewsEntryHolder<NewsEntry>(R.layout.post_comment_preview, group), View.OnClickListener {
    /**
     * Reused for every bind and cleared at the start of bindPreview, so text from an earlier item
     * never leaks into the next.
     */
    private val textBuilder = SpannableStringBuilder()
    private val countView = itemView.findViewById<TextView>(R.id.comment_count)
    private val avatarView = itemView.findViewById<VKCircleImageView>(R.id.avatar)
    private val textView = itemView.findViewById<TextView>(R.id.comment_text)
    private val ownerNameView = itemView.findViewById<TextView>(R.id.owner_name)
    private val timeView = itemView.findViewById<TextView>(R.id.time)
    private var preview: CommentPreview? = null

    init {
        avatarView.setOnClickListener(this)
        itemView.setOnClickListener(this)
    }

    private fun bindPreview(preview: CommentPreview) = textBuilder.run {
        clear()
        // Link parsing and emoji replacement are skipped for an empty comment.
        if (preview.text.length > 0) {
            append(Emoji.getInstance().replaceEmoji(LinkParser.parseLinks(preview.text)))
        }
        if (!preview.attachments.isNullOrEmpty()) {
            // The newline is added only when comment text comes first, so a comment with only
            // attachments has no leading blank line.
            if (this.isNotEmpty()) append("\n")
            val attachStart = this.length
            append(AttachmentUtils.getDescription(preview.attachments))
            val attachEnd = this.length
            val linkColor = VKThemeHelper.resolveColor(ClickableLinkSpan.LINK_COLOR_ATTR)
            // Only the attachment description is coloured. For example, with text "hi" the
            // description starts at index 3, after "hi" and the newline, and the span runs to the
            // builder's new length.
            this.setSpan(ForegroundColorSpan(linkColor), attachStart, attachEnd, 0)
        }
        textView.text = this
        // Hidden when the comment has neither text nor attachments.
        textView.setVisible(this.isNotEmpty())
        // The user's own comments show the "you" string and a fixed drawable instead of the
        // owner's name and photo.
        if (preview.isMine) {
            ownerNameView.text = getString(R.string.you)
            avatarView.setImageResource(R.drawable.general_post_header_shneg)
        } else {
            val user = preview.owner
            // A missing owner passes null to both the name and the avatar.
            ownerNameView.text = user?.fullName
            avatarView.load(user?.photo)
        }
        timeView.text = TimeUtils.formatTime(preview.time)
    }

    override fun bind(item: PostDisplayItem) {
        val entry = item.entry
        // Any other entry type leaves preview null, so onBind draws no preview and onClick ignores
        // taps.
        preview = when (entry) {
            is Post -> entry.commentPreview
            is Photos -> entry.commentPreview
            is Videos -> entry.commentPreview
            else -> null
        }
        super.bind(item)
    }

    override fun onBind(entry: NewsEntry) {
        preview?.let { bindPreview(it) }
        // Entries that are not Likable count as zero comments.
        val commentsCount = (entry as? Likable)?.commentsCount ?: 0
        // Counts above 1 use the plural string with the number. Zero and one fall back to the
        // plain comments label.
        val countText = if (commentsCount > 1) resources.getQuantityString(R.plurals.ufc_title2, commentsCount, commentsCount) else getString(R.string.comments)
        countView.text = countText
    }

    override fun onClick(view: View?) {
        val preview = this.preview
        preview ?: return
        val entry = item
        when {
            // This is checked before the entry type, so avatar taps always aim at the profile.
            // Nothing happens when the owner is null.
            view == avatarView -> {
                val user = preview.owner ?: return
                val context = parent.context
                BaseProfileFragment.ProfileNavigator(user.uid).open(context)
            }
            entry is Post -> {
                when (entry.postType) {
                    "topic" -> {
                        val context = parent.context
                        // The absolute value of ownerId is passed, so -42 becomes 42.
                        openTopic(context, Math.abs(entry.ownerId), entry.postId, 0, null)
                        return
                    }
                    "market" -> {
                        val context = parent.context
                        GoodFragment.Builder(MarketAttachment.getSource(), entry.ownerId, entry.postId).open(context)
                        return
                    }
                    else -> {
                        val context = parent.context
                        // The same builder is first told to scroll to the comments and then to
                        // this comment's id. The builder returned by scrollToComment is the one
                        // that is opened.
                        val postInfo = PostsBridgeProvider.get().createBuilder(entry)
                        postInfo.scrollToComments()
                        postInfo.scrollToComment(preview.id).open(context)
                    }
                }
            }
            else -> {
                val context = parent.context
                // The `!!` makes this path require a non-null item.
                val commentInfo = PostsBridgeProvider.get().createBuilder(entry!!)
                commentInfo.scrollToComments()
                commentInfo.scrollToComment(preview.id).open(context)
            }
        }
    }
}
