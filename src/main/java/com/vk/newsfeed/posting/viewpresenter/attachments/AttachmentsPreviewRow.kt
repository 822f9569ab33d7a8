/*
 * Every setter has an empty default body, so an implementing row overrides only the calls it
 * supports and the rest are ignored. A host can therefore call all of them on any row.
 */
package com.vk.newsfeed.posting.viewpresenter.attachments

import android.view.View

/**
 * A feed attachment row that can also stand in the composer's attachment previews: what the
 * previews set on it. A row that has nothing for a call leaves it as it is.
 */
interface AttachmentsPreviewRow {
    /** The listener of the row's remove button. */
    fun setOnClickListener(listener: View.OnClickListener?) {}

    fun setRemoveButtonVisible(visible: Boolean) {}

    /** The listener that cancels the attachment's upload. */
    fun setCancelClickListener(listener: View.OnClickListener?) {}

    fun setItemEnabled(enabled: Boolean) {}

    /**
     * This setter takes a nullable callback, while setPreviewInterfaces takes a non-null one; both
     * defaults do nothing.
     */
    fun setListener(listener: AttachmentsPreviewInterfaces?) {}

    fun setPreviewInterfaces(interfaces: AttachmentsPreviewInterfaces) {}

    fun setFaveVisible(isVisible: Boolean) {}

    fun setPreviewHidden(hidden: Boolean) {}

    fun setClickListener(listener: View.OnClickListener) {}
}
