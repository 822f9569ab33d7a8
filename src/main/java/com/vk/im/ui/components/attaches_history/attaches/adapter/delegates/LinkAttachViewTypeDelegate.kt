/*
 * Shows link attachments for SimpleAttachListItem entries that hold an AttachLink. Each row gets
 * the preview image (or leaves empty space for it), the title, the URL, and an uppercase initial
 * taken from the URL's host. A tap opens the link, a long press copies it, and the options button
 * forwards the whole history attach. All three go through a nullable callback that is read at the
 * moment of the gesture.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.extensions.inflate
import com.vk.extensions.setOnClick
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class LinkAttachViewTypeDelegate : ViewTypeDelegate<SimpleAttachListItem>() {

    var callback: LinkAttachCallback? = null

    override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<SimpleAttachListItem> {
        return LinkAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_link))
    }

    override fun isForItem(item: ListItem): Boolean {
        return item is SimpleAttachListItem && item.historyAttach.attach is AttachLink
    }

    inner class LinkAttachViewHolder(view: View) : ListItemViewHolder<SimpleAttachListItem>(view) {
        private val rootView = view
        private val initial = view.findViewById<TextView>(R.id.vkim_thumb_text)
        private val image = view.findViewById<FrescoImageView>(R.id.vkim_image)
        private val title = view.findViewById<TextView>(R.id.vkim_title)
        private val link = view.findViewById<TextView>(R.id.vkim_link)
        private val options = view.findViewById<View>(R.id.options)

        override fun bind(item: SimpleAttachListItem) {
            // This local name shadows the link TextView field, which is why the URL is assigned
            // through this.link below.
            val link = item.historyAttach.attach as AttachLink
            if (link.hasPreviewImages) {
                image.visibility = View.VISIBLE
                image.setRemoteImage(link.previewImageList)
            } else {
                // INVISIBLE keeps the image's space, so rows without a preview keep the same
                // layout.
                image.visibility = View.INVISIBLE
            }
            title.text = link.linkTitle
            this.link.text = link.url
            initial.text = try {
                val host = Uri.parse(link.url)?.host
                if (host.isNullOrEmpty()) "" else host[0].toString().toUpperCase()
            } catch (e: Exception) { "" }

            rootView.setOnClickListener { callback?.onOpenClick(link) }
            // Returning true consumes the long press even when the callback is null, so it never
            // falls through to a normal click.
            rootView.setOnLongClickListener {
                callback?.onCopyClick(link)
                true
            }
            options.setOnClick {
                callback?.onItemClick(it, item.historyAttach)
            }
        }
    }
}
