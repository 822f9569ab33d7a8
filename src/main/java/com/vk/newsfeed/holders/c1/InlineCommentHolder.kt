/*
 * Renders one comment from a post's comments activity as a swipeable feed row and handles taps on
 * it. A companion factory wraps the caller's layout in a swipe frame with a fixed-width background
 * strip behind the content. The holder then looks up its views by the ids that factory assigns.
 * Binding stores the row's position as commentIndex, and every lookup of the shown comment goes
 * through that index into the activity's comment list. Tapping the content opens the post scrolled
 * to the comment. The like button sends a WallLike request: success flips the comment's liked flag
 * through LikeConsumer, and failure shows a toast through ErrorConsumer.
 */
package com.vk.newsfeed.holders.c1

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TouchDelegate
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.PostsBridgeProvider
import com.vk.common.links.LinkParser
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.extensions.StringExt
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.TimeUtils
import com.vk.core.utils.VerifyInfoHelper
import com.vk.core.widget.LikeAnimator
import com.vk.dto.common.VerifyInfo
import com.vk.dto.newsfeed.activities.Comment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.Emoji
import com.vk.extensions.ResourcesExt
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked as isFastClick
import com.vk.extensions.setBackgroundAttr as setThemeBackground
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vk.log.L
import com.vk.medianative.R
import com.vk.newsfeed.holders.BaseNewsEntryHolder
import com.vk.newsfeed.holders.FrameLayoutSwiped
import com.vk.newsfeed.holders.InlineWriteBarHolder
import com.vtosters.lite.api.wall.WallLike
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.attachments.DocumentAttachment
import com.vtosters.lite.attachments.ThumbAttachment
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * Subclasses supply only the inner layout. The item view handed to the base class is the swipe
 * frame built by Factory.createFrame, not the inflated layout itself.
 */
abstract class InlineCommentHolder(
    @LayoutRes layoutId: Int,
    viewGroup: ViewGroup
) : BaseNewsEntryHolder<Post>(Factory.createFrame(layoutId, viewGroup), viewGroup),
    View.OnClickListener,
    FrameLayoutSwiped.Callback {

    private val swipeLayout: FrameLayoutSwiped = itemView.findView(R.id.swipe_layout)
    private val contentView: View = itemView.findView(R.id.container)
    private val avatarView: VKImageView = itemView.findView(R.id.avatar)
    private val nameView: TextView = itemView.findView(R.id.name)
    private val verifyBadge: View = itemView.findView(R.id.icon)
    private val timeView: TextView = itemView.findView(R.id.time)
    /**
     * Nullable because a subclass layout may leave out the text or like view, so every use of
     * these goes through a safe call.
     */
    protected val textView: TextView? = itemView.findView(R.id.text)
    private val likeButton: ImageView? = itemView.findView(R.id.like_button)
    /**
     * Position of the shown comment in the activity's comments list. Only bind writes it; onBind,
     * the comment getter and onClick read it.
     */
    protected var commentIndex = 0
        private set

    init {
        swipeLayout.callback = this

        contentView.setOnClickListener(this)
        likeButton?.setOnClickListener(this)

        avatarView.setPlaceholderColor(VKThemeHelper.resolveColor(R.attr.placeholder_icon_background))

        // The selected state shows the filled heart in the likes tint, and every other state shows
        // the outline heart in the subhead color, so setting isSelected in onBind is enough to
        // switch the icon.
        val likeDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected),
                RecoloredDrawable(
                    ContextCompat.getDrawable(
                        viewGroup.context,
                        R.drawable.ic_favorite_enabled_24
                    ), VKThemeHelper.resolveColor(R.attr.likes_icon_tint_color)
                )
            )
            addState(intArrayOf(), RecoloredDrawable(
                ContextCompat.getDrawable(
                    viewGroup.context,
                    R.drawable.ic_favorite_outline_24
                ), VKThemeHelper.resolveColor(R.attr.text_subhead_color)
            )
            )
        }
        likeButton?.setImageDrawable(likeDrawable)

        // widen the like button's touch area to 48dp
        likeButton?.post {
            // Runs in a post so the hit rect is read after layout. delta is taken from the width
            // only and split over all four sides. For example, if 48dp is 144px and the button is
            // 72px wide, delta is 72 and each side grows by 36: the width becomes 144 and the
            // height also grows by 72. An empty rect, or a button already 48dp wide, installs no
            // delegate.
            Rect().let {
                likeButton.getHitRect(it)
                val delta =
                    ResourcesExt.dpToPx(resources, 48f) - it.width()
                if (!it.isEmpty && delta > 0) {
                    it.top -= delta / 2
                    it.left -= delta / 2
                    it.bottom += delta / 2
                    it.right += delta / 2
                    itemView.touchDelegate = TouchDelegate(it, likeButton)
                } else {
                    L.error("hit area is empty or delta is less then zero")
                }
            }
        }

        // Long comments are cut to six lines with a trailing ellipsis.
        textView?.maxLines = 6
        textView?.ellipsize = TextUtils.TruncateAt.END
    }

    /**
     * Opens the post's page scrolled to this comment, passing on the holder's ref.
     */
    private fun openComment(context: Context, post: Post, comment: Comment) {
        val bridge = PostsBridgeProvider.bridge.createPostNavigator(post)
        bridge.setRef(ref)
        bridge.scrollToComment(comment.id).open(context)
    }

    private fun updateVerifyBadge(info: VerifyInfo?) {
        // A null info counts as neither verified nor service, so the badge is hidden.
        val isVerified = info?.isVerified == true
        val isService = info?.isService == true

        if (!isVerified && !isService) {
            verifyBadge.setVisible(false)
            return
        }

        verifyBadge.background = VerifyInfoHelper.getVerifiedIcon(isVerified, isService, itemView.context)
        verifyBadge.setVisible(true)
    }

    /**
     * A comment with replies: the thread screen is not in this build, so the post's page opens at
     * the thread's first comment.
     */
    private fun openCommentThread(context: Context, post: Post, comment: Comment) {
        // Falls back to the comment's own id when threadIds is null or empty.
        val realComment = comment.threadIds?.firstOrNull() ?: comment.id
        PostsBridgeProvider.bridge.createPostNavigator(post).setRef(ref).scrollToComment(realComment).open(context)
    }

    override fun bind(item: PostDisplayItem) {
        // Stored before super.bind, so any read of commentIndex made during the base bind sees
        // this row's position rather than the one left from a recycled row.
        commentIndex = item.position
        super.bind(item)
    }

    override fun onBind(post: Post) {
        (post.activity as? CommentsActivity)?.let { activity ->
            activity.comments?.let { comments ->
                val comment = comments.getOrNull(commentIndex) ?: return

                val owner = activity.owners[comment.uid]

                nameView.text = owner?.name ?: ""
                timeView.text = TimeUtils.formatRelativeTime(comment.time, resources)
                updateVerifyBadge(owner?.verifyInfo)

                // Newlines become spaces and the ends are trimmed, so "Nice\nphoto " shows as
                // "Nice photo". Blank text hides the text view.
                val processedText = comment.getText()?.replace('\n', ' ')?.trim() ?: ""
                if (StringExt.hasText(processedText)) {
                    textView?.text = Emoji.getInstance().replaceEmoji(LinkParser.parseLinks(processedText))
                    textView?.setVisible(true)
                } else {
                    textView?.text = processedText
                    textView?.setVisible(false)
                }

                val avatarUrl = owner?.photo
                // The avatar is cleared rather than left stale when the owner is unknown or has no
                // photo URL.
                if (owner != null && avatarUrl != null && StringExt.hasText(avatarUrl)) {
                    avatarView.load(owner.photo)
                } else {
                    avatarView.clear()
                }

                likeButton?.isSelected = comment.isLiked

                // Resets any horizontal offset left on the content by a swipe in a recycled row.
                contentView.translationX = 0f
            }
        }
    }

    /**
     * Walks the visible rows that show the same post. Other comment rows are redrawn through
     * notifyItemChanged, and the post's write bar is pointed at this comment as a reply. If the
     * draft is empty, it is prefilled with the first word of the commenter's name and a comma, so
     * a two-word name "A B" gives "A, ". Existing draft text is kept, and the bar is then shown
     * and focused.
     */
    override fun refreshThreadViews() {
        (itemView.parent as? RecyclerView)?.let { recyclerView ->
            comment?.let { comment ->
                recyclerView.adapter?.let { adapter ->
                    (recyclerView.layoutManager as? LinearLayoutManager)?.let { layoutManager ->
                        for (i in layoutManager.findFirstVisibleItemPosition()..layoutManager.findLastVisibleItemPosition()) {
                            val holder = recyclerView.findViewHolderForLayoutPosition(i)

                            // holder != this keeps the current row out of the refresh. Rows match
                            // the post by equality of their bound items.
                            if (holder != this && holder is InlineCommentHolder && holder.getItem() == item) {
                                adapter.notifyItemChanged(i)
                            } else if (holder is InlineWriteBarHolder && holder.getItem() == item) {
                                with(holder) {
                                    draft.comment.replyToCommentId = comment.id

                                    val activity = getItem()?.activity as? CommentsActivity
                                    val replyTo =
                                        activity?.owners?.get(comment.uid)?.name?.split(' ')?.first()
                                    if (draft.comment.text.isNullOrEmpty()) {
                                        if (!replyTo.isNullOrEmpty()) {
                                            draft.comment.text = "$replyTo, "
                                            writeBar.setText(draft.comment.text)
                                        }
                                    }

                                    showWriteBar()
                                    focusAndSelect(true)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Swiping is allowed only when item.flags.has(2) is true; a null item or null flags disables
     * it.
     */
    override fun canSwipe(): Boolean {
        return item?.flags?.has(2) == true
    }

    ///////////////////////////////////////////////////
    // Getter

    val comment: Comment?
        get() = (item?.activity as? CommentsActivity)?.comments?.getOrNull(commentIndex)

    ///////////////////////////////////////////////////
    // OnClickListener

    override fun onClick(view: View) {
        if (isFastClick()) return

        val post = item ?: return
        // Nothing happens if the post, or the comment at commentIndex, is gone.
        comment?.let { comment ->
            val threadIds = comment.threadIds
            when (view) {
                contentView -> {
                    // A comment with a non-empty threadIds list takes the thread path; any other
                    // comment opens directly.
                    if (threadIds?.isNotEmpty() == true) {
                        openCommentThread(itemView.context, post, comment)
                    } else {
                        openComment(itemView.context, post, comment)
                    }
                }
                likeButton -> {
                    // Maps ref to the like source. A ref containing "feed", such as "feed_list",
                    // gives "feed_inline"; exactly "discover_full" gives "discover_inline";
                    // anything else, null included, gives "wall_inline".
                    val postSourceRef = when {
                        ref?.contains("feed") == true -> "feed_inline"
                        "discover_full" == ref -> "discover_inline"
                        else -> "wall_inline"
                    }

                    // The animation starts at once toward the toggled state. comment.isLiked
                    // itself flips only when the request succeeds, in LikeConsumer; a failure only
                    // shows the toast, so the model keeps its old state.
                    LikeAnimator.animate(likeButton!!, likeButton!!, !comment.isLiked, true)

                    // The first argument is the target like state, the negation of the current
                    // one.
                    val request =
                        WallLike(
                            !comment.isLiked,
                            post.ownerId,
                            comment.id,
                            false,
                            4,
                            post.accessKey,
                            ""
                        )
                    request.param("ref", postSourceRef)
                    request.toObservable()
                        .subscribe(LikeConsumer(comment), ErrorConsumer.instance)
                }
                else -> {}
            }
        }
    }

    /**
     * createFrame has to run before the holder's fields are initialised, because it builds the
     * view passed to the superclass constructor, so it lives in the companion.
     */
    companion object Factory {
        private fun createFrame(
            @LayoutRes layoutId: Int,
            viewGroup: ViewGroup
        ): FrameLayoutSwiped {
            // Child order sets drawing order. The 48dp strip pinned to the end is added first, and
            // the inflated layout, given an opaque theme background, is added over it, so the
            // strip shows only where the content is moved aside.
            val swipeLayout = FrameLayoutSwiped(viewGroup.context).apply {
                id = R.id.swipe_layout

                val background = FrameLayout(context).apply {
                    setBackgroundResource(R.drawable.newsfeed_comment_swipeable_background)
                }
                addView(background)
                // addView without params gives the strip FrameLayout's default params, which are
                // then narrowed to a 48dp full-height column.
                val params = background.layoutParams
                if (params is FrameLayout.LayoutParams) {
                    params.width = ResourcesExt.dpToPx(resources, 48f)
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT
                    params.gravity = Gravity.END
                }

                addView(LayoutInflater.from(context).inflate(layoutId, this, false).apply {
                    setThemeBackground(R.attr.white_background)
                    // The holder's swipeLayout and contentView fields look up these ids.
                    id = R.id.container
                })
            }

            return swipeLayout
        }

        /**
         * Worked cases: two attachments with a ThumbAttachment first give 60, and one
         * DocumentAttachment without a preview gives 64. Three or more attachments give 64
         * whatever they are. A null list fails the 1..2 check and, like an empty list, gives 59.
         */
        fun resolveLayoutType(comment: Comment): Int {
            // with one or two attachments the layout depends on the first one
            return if (comment.attachments?.size in 1..2) {
                when (val attachment = comment.attachments?.first()) {
                    is ThumbAttachment -> 60
                    is AudioAttachment -> 63
                    is DocumentAttachment -> if (attachment.hasPreview()) 60 else 64
                    else -> 64
                }
            } else {
                if (comment.attachments?.isEmpty() != false) 59 else 64
            }
        }

        /**
         * Accepts exactly the four values resolveLayoutType can return.
         */
        fun isLayoutType(layoutType: Int): Boolean {
            return layoutType == 59
                    || layoutType == 60
                    || layoutType == 63
                    || layoutType == 64
        }
    }
}
