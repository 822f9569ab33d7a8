/*
 * Shows a post's comment activity as one row with the last comment's author name, avatar and text
 * flattened to one line. Tapping the content opens either that comment's thread or the post
 * scrolled to the comment. bind and onClick each look up the last comment from the post's
 * CommentsActivity on their own, so both act on the same comment only while that list stays the
 * same.
 */
package com.vk.newsfeed.holders

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.vk.api.likes.LikesGetList
import com.vk.bridges.PostsBridgeProvider
import com.vk.common.links.LinkParser
import com.vk.dto.newsfeed.activities.Comment
import com.vk.dto.newsfeed.activities.CommentsActivity
import com.vk.dto.newsfeed.entries.Post
import com.vk.emoji.Emoji
import com.vk.extensions.findView
import com.vk.imageloader.view.VKCircleImageView
import com.vk.medianative.R
import com.vk.wall.thread.CommentThreadFragment

class ActivityCommentHolder(group: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.activity_comment_holder, group), View.OnClickListener {

    /**
     * Only this layout gets the click listener in init, so taps elsewhere in the row do nothing.
     */
    private val contentLayout = itemView.findView(R.id.content) as LinearLayout

    private val avatarView = itemView.findView(R.id.avatar) as VKCircleImageView

    private val titleView = itemView.findView(R.id.title) as TextView

    private val textView = itemView.findView(R.id.text) as TextView

    init {
        contentLayout.setOnClickListener(this)
    }

    private fun openPostComment(context: Context, post: Post, comment: Comment) {
        // The navigator carries the holder's ref and opens the post already scrolled to the chosen
        // comment.
        val bridge = PostsBridgeProvider.get().createPostNavigator(post)
        bridge.setRef(ref)
        bridge.scrollToComment(comment.id).open(context)
    }

    private fun openCommentThread(context: Context, post: Post, comment: Comment) {
        val idList = comment.threadIds

        // The thread root is the first id in threadIds, and the comment's own id when the list is
        // null or empty; for example, threadIds [5, 9] on comment 12 gives root 5 with comment 12
        // focused.
        val threadComment = idList?.firstOrNull() ?: comment.id

        with(CommentThreadFragment.Builder(post.ownerId, post.postId, 0)) {
            setRootCommentId(threadComment)
            setCommentId(comment.id)
            // options taken from the post's flag bits
            setCanComment(post.flags.hasFlag(2))
            setCanEdit(post.flags.hasFlag(1))
            setCanModerate(post.flags.hasFlag(131072))
            // The likes type is always POST here, whatever the comment.
            setLikesType(LikesGetList.Type.POST)
            setFromNewsfeed(true)
            open(context)
        }
    }

    override fun bind(item: Post) {
        // Any other activity type returns early and leaves the views as they were last set.
        val activity = item.activity as? CommentsActivity ?: return
        // Only the last comment is shown, which is the same one onClick opens.
        val comment = activity.comments?.lastOrNull() ?: return

        // The author comes from owners keyed by comment.uid; a missing author gives an empty title
        // and a cleared avatar.
        val author = activity.owners[comment.uid]
        titleView.text = author?.name ?: ""

        // Newlines become spaces and the ends are trimmed, so "hi\nthere " becomes "hi there"
        // before links and emoji are parsed.
        val replacedText = comment.getText()?.replace('\n', ' ')?.trim() ?: ""
        textView.text = Emoji.getInstance().replaceEmoji(LinkParser.parse(replacedText))

        val avatarUrl = author?.photo
        if (avatarUrl != null && avatarUrl.isNotEmpty()) {
            avatarView.load(author?.photo)
        } else {
            // Clearing stops a recycled row from showing the previous author's avatar.
            avatarView.clear()
        }
    }

    override fun onClick(v: View) {
        val post = item!!
        val activity = post.activity as? CommentsActivity ?: return
        val comment = activity.comments?.lastOrNull() ?: return
        // This is true only for a non-null, non-empty list, since a null list compares as null
        // rather than false.
        val isThreadComment = comment.threadIds?.isEmpty() == false
        val context = parent.context
        if (isThreadComment) {
            openCommentThread(context, post, comment)
        } else {
            openPostComment(context, post, comment)
        }
    }
}
