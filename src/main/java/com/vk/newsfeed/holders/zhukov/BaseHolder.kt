/*
 * The base class keeps the last attachment and click listener. bind(attachment, listener) stores
 * both and then calls the subclass's bind to draw. onClick forwards only after an attachment has
 * been stored, and does nothing without a listener. The cancel listener is ignored here, and
 * disabling sets the item view's enabled state.
 */
package com.vk.newsfeed.holders.zhukov

import android.view.View
import com.vk.dto.common.Attachment
import com.vk.im.ui.views.image_zhukov.ZhukovViewHolder

/**
 * An item of a post's grid of pictures (ImagesAdapter) or of the composer's previews: the view of
 * one attachment. [type] is the kind of item it was made for (0-5 the grid's, 6-8 the composer's).
 * A tap goes to the grid's [ClickListener] with the attachment bound last.
 */
abstract class BaseHolder(view: View, val type: Int) : ZhukovViewHolder(view), View.OnClickListener {

    /** A tap on an item of the grid. */
    interface ClickListener {
        fun onClick(holder: BaseHolder, attachment: Attachment)
    }

    /** The attachment bound last. */
    lateinit var attachment: Attachment
        private set

    private var clickListener: ClickListener? = null

    /** Binds [attachment] and the listener of the grid's taps. */
    fun bind(attachment: Attachment, listener: ClickListener?) {
        this.attachment = attachment
        clickListener = listener
        // Both are stored before drawing, so a subclass already sees the attachment field set.
        bind(attachment)
    }

    /** Shows [attachment]. */
    abstract fun bind(attachment: Attachment)

    open fun setCancelClickListener(listener: View.OnClickListener?) {}

    open fun setItemEnabled(enabled: Boolean) {
        itemView.isEnabled = enabled
    }

    override fun onClick(v: View) {
        // Before the first bind the lateinit field is unset, and reading it would throw.
        if (::attachment.isInitialized) clickListener?.onClick(this, attachment)
    }
}
