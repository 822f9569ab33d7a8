/*
 * Shows edit and remove actions for a suggested post, plus a promo view switched by the display
 * item's extra. Edit opens the posting screen filled with the post and its group. Remove asks for
 * confirmation first and then deletes the post through PostsController.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.dto.attachments.SnippetAttachment
import com.vk.dto.newsfeed.entries.Post
import com.vk.extensions.visible
import com.vk.newsfeed.controllers.PostsController
import com.vk.newsfeed.posting.PostingFragmentBuilder
import com.vk.medianative.R
import com.vtosters.lite.attachments.ThumbAttachment
import com.vtosters.lite.data.Groups
import com.vtosters.lite.ui.posts.PostDisplayItem

/**
 * Холдер с кнопками для предложенной записи
 */
class SuggestedPostButtonsHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.item_suggests_actions, parent), View.OnClickListener {
    private val attachmentView: View = itemView.findViewById(R.id.main_cell)
    private val promoView: View = itemView.findViewById(R.id.promo)
    private val editButton: TextView = itemView.findViewById(R.id.edit_button)
    private val removeButton: TextView = itemView.findViewById(R.id.remove_button)

    private val post: Post
        get() = item as Post

    override fun bind(obj: PostDisplayItem) {
        super.bind(obj)
        // Only an extra equal to true shows the promo; null or any other value hides it. This runs
        // after super.bind, and so after onBind.
        promoView.visible = obj.extra == true
    }

    init {
        editButton.setOnClickListener(this)
        removeButton.setOnClickListener(this)
    }

    override fun onBind(post: Post) {
        // When the first attachment is a thumb or a snippet, the main cell turns INVISIBLE and
        // keeps its layout space; a post with no attachments keeps it visible.
        attachmentView.visibility = if (post.attachments.firstOrNull() is ThumbAttachment || post.attachments.firstOrNull() is SnippetAttachment) View.INVISIBLE else View.VISIBLE
    }

    override fun onClick(v: View) {
        if (v === editButton) {
            onEditClick()
        } else if (v === removeButton) {
            showRemoveDialog()
        }
    }

    private fun onEditClick() {
        // The lookup negates the owner id, so an ownerId of -123 queries group 123; if Groups has
        // no such group, the tap does nothing.
        val group = Groups.getById(-post.ownerId) ?: return
        val builder: PostingFragmentBuilder = PostingFragmentBuilder.create()
        builder.setSuggestedPost(post, group)
        builder.navigate(parent.context)
    }

    private fun showRemoveDialog() {
        val builder = VkAlertDialog.Builder(parent.context)
        builder.setTitle(R.string.confirmation)
        builder.setMessage(R.string.remove_suggest)
        // Deletion runs only from the positive button and reads post at that moment, so it acts on
        // whatever item the holder is bound to when the user confirms.
        builder.setPositiveButton(R.string.remove) { _, _ -> PostsController.deletePost(post, parent.context) }
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }
}
