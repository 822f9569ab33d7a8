/*
 * Serves as the base for single-row attachments shown with an icon, a title and a subtitle.
 * Subclasses fill the views in bind and handle taps in onClick, since the whole row is wired to
 * this holder as its click listener. The remove button takes external click listeners, and showing
 * it also widens the right margins of both text views.
 */
package com.vk.newsfeed.holders.attachments

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.vk.core.extensions.attachClickListener
import com.vk.core.util.Screen
import com.vk.extensions.findView
import com.vk.extensions.setImageTinted
import com.vk.extensions.setVisible
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPreviewRow
import com.vtosters.lite.R

abstract class CommonHolder(group: ViewGroup) : BaseAttachmentHolder(R.layout.item_place_attachment, group),
        View.OnClickListener,
        AttachmentsPreviewRow {

    private val removeButton: View = itemView.findView(R.id.attach_remove_button)
    protected val image: ImageView = itemView.findView(R.id.icon)
    protected val title: TextView = itemView.findView(R.id.attach_title)
    protected val subtitle: TextView = itemView.findView(R.id.attach_subtitle)

    init {
        // This tinted icon is the default until a subclass sets its own in bind.
        image.setImageTinted(R.drawable.ic_common_attachment, R.attr.icon_secondary)
        itemView.attachClickListener(this)
    }

    override fun setOnClickListener(listener: View.OnClickListener?) {
        removeButton.setOnClickListener(listener)
    }

    override fun setRemoveButtonVisible(visible: Boolean) {
        removeButton.setVisible(visible)
        // Gives 52 dp of right margin while the remove button shows, and 0 once it is hidden.
        val extraRightMargin = if (visible) EXTRA_RIGHT_MARGIN else 0
        (title.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = extraRightMargin
        (subtitle.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = extraRightMargin
    }

    private companion object {
        private val EXTRA_RIGHT_MARGIN = Screen.dp(52)
    }
}
