/*
 * Shows image attachments from an attachment history as tiles in a list built from view-type
 * delegates. isForItem claims only SimpleAttachListItem entries whose attach is an AttachImage.
 * createViewHolder inflates the photo layout. bind loads the remote image and wires click and
 * long-click handlers that report the holder's adapter position to the listener given to the
 * constructor.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.view.View
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayoutManager
import com.vk.extensions.inflate
import com.vk.extensions.onClick
import com.vk.extensions.onLongClick
import com.vk.im.engine.models.attaches.AttachImage
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate

class PhotoAttachViewTypeDelegate(private val clickListener: OnPhotoClickListener) :
    ViewTypeDelegate<SimpleAttachListItem>() {

    override fun isForItem(item: ListItem): Boolean {
        if (item !is SimpleAttachListItem) return false
        val attach = item.historyAttach.attach
        return attach is AttachImage
    }

    override fun createViewHolder(parent: ViewGroup): PhotoAttachViewHolder {
        return PhotoAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_photo))
    }


    inner class PhotoAttachViewHolder(view: View) : ListItemViewHolder<SimpleAttachListItem>(view) {

        private val imageView: FrescoImageView = view.findViewById(R.id.photo_image_view)


        override fun bind(item: SimpleAttachListItem) {
            // The cast depends on isForItem having routed only AttachImage items to this delegate;
            // any other attach type would throw ClassCastException here.
            val attach = item.historyAttach.attach as AttachImage
            imageView.setRemoteImage(attach.remoteImageList)

            // adapterPosition is read when the click happens, not at bind time, so the listener
            // gets the item's current position even after the list shifts.
            imageView.onClick {
                clickListener.onPhotoClick(adapterPosition)
            }
            imageView.onLongClick {
                clickListener.onPhotoLongClick(adapterPosition)
                // Returning true marks the long press as consumed.
                true
            }
            // only adjusted when the view lives inside a flexbox layout
            val layoutParams = imageView.layoutParams as? FlexboxLayoutManager.LayoutParams
            // A flexGrow of 1 lets each tile share the leftover width of its flex line with its
            // neighbours.
            layoutParams?.flexGrow = 1f
            layoutParams?.order = 1

        }
    }

}
