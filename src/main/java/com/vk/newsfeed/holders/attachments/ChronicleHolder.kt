/*
 * Shows a chronicle attachment as a 3:4 image card with caption and text, and on tap hands its
 * message off to another app. If the app named by the attachment's package is installed, an intent
 * aimed at that package carries the message and owner IDs to it. Otherwise the store page for that
 * package is opened, first by market URI and then by web URL.
 */
package com.vk.newsfeed.holders.attachments

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import base.core.util.packages.PackageManagerHelper
import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.extensions.findView
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.ChronicleAttachment

class ChronicleHolder(group: ViewGroup) : BaseAttachmentHolder(R.layout.chronicle_attachment, group), View.OnClickListener {

    private val image: VKImageView = itemView.findView(R.id.image)
    private val title: TextView = itemView.findView(R.id.title)
    private val subtitle: TextView = itemView.findView(R.id.subtitle)

    init {
        // An aspect ratio of 0.75 fixes the image's shape regardless of the loaded picture.
        image.setAspectRatio(0.75f)
        itemView.setOnClickListener(this)
    }

    override fun bind(announcement: NewsEntry) {
        val attachment = attachment
        if (attachment is ChronicleAttachment) {
            subtitle.text = attachment.text
            title.text = attachment.caption
            image.load(attachment.srcBig)
            // When a big image URL is present the caption is hidden but keeps its space
            // (INVISIBLE), so the layout does not shift.
            title.visibility = if (attachment.srcBig.isNotEmpty()) View.INVISIBLE else View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        val attachment = attachment
        if (attachment is ChronicleAttachment) {
            if (PackageManagerHelper.isAppInstalled(attachment.packageName)) {
                val intent = Intent("com.vk.action.OPEN_SECRET_MESSAGE")
                // Setting the package limits the intent to that app, so the custom action reaches
                // only it.
                intent.`package` = attachment.packageName
                intent.putExtra("SECRET_MESSAGE_ID", attachment.messageId)
                intent.putExtra("SECRET_MESSAGE_OWNER_ID", attachment.ownerId)
                parent.context.startActivity(intent)
            } else {
                // If no app handles market URIs, startActivity throws ActivityNotFoundException
                // and the web store URL is tried instead.
                try {
                    parent.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${attachment.packageName}")))
                } catch (anfe: ActivityNotFoundException) {
                    parent.context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=${attachment.packageName}")))
                }
            }
        }
    }
}
