/*
 * Builds a text/plain send intent from the attachment and opens the system chooser for it.
 * from(context) makes the builder and the with-calls chain on it. share() comes last and reads
 * whatever attachment was set.
 */
package com.vk.sharing

import android.content.Context
import android.content.Intent
import com.vk.sharing.action.ActionsInfo
import com.vk.sharing.attachment.AttachmentInfo
import com.vtosters.lite.R

/**
 * Shares an attachment's link through the apps the device offers for text (the system's chooser).
 */
class Sharing private constructor(private val context: Context) {
    private var attachment: AttachmentInfo? = null
    private var actions: ActionsInfo? = null

    fun withAttachment(attachment: AttachmentInfo) = apply { this.attachment = attachment }

    fun withActions(actions: ActionsInfo) = apply { this.actions = actions }

    fun share() {
        // With no attachment set, share() returns and nothing opens.
        val info = attachment ?: return
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, info.link)
        // The subject extra is added only when the attachment has a title.
        if (info.title != null) send.putExtra(Intent.EXTRA_SUBJECT, info.title)
        val chooser = Intent.createChooser(send, context.getString(R.string.share))
        // Starting an activity from a non-activity context needs a new task, so application or
        // service contexts add FLAG_ACTIVITY_NEW_TASK.
        if (context !is android.app.Activity) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }

    companion object {
        @JvmStatic
        fun from(context: Context) = Sharing(context)
    }
}
