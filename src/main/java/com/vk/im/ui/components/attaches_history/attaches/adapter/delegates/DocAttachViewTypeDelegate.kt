/*
 * Shows document attachments: the delegate takes SimpleAttachListItem entries whose attach is an
 * AttachDoc. Each row gets the title, a short type badge cut from the extension, a "size · date"
 * line and a remote preview thumbnail. The date format is fixed once when the delegate is created
 * and shared by every holder it makes. Taps on the row and on the options button go to the
 * nullable callback, which is read when the tap happens.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.formatters.FileSizeFormatter
import com.vk.core.network.TimeProvider
import com.vk.extensions.inflate
import com.vk.extensions.setOnClick
import com.vk.im.engine.models.attaches.AttachDoc
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.min
import ru.vtosters.lite.hooks.DateHook

class DocAttachViewTypeDelegate(context: Context) : ViewTypeDelegate<SimpleAttachListItem>() {

    var callback: DocAttachCallback? = null

    @SuppressLint("SimpleDateFormat")
    private val dateFormat: SimpleDateFormat

    init {
        // Built and discarded; the format in use comes from DateHook
        SimpleDateFormat("dd MMMM HH:mm")
        // This is assigned once, so every row of this delegate formats its date with the same
        // DateHook-provided format.
        dateFormat = DateHook.setDateFormat()
    }

    override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<SimpleAttachListItem> {
        return DocAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_doc))
    }

    override fun isForItem(item: ListItem): Boolean {
        // Both checks must pass, so a SimpleAttachListItem that holds any other attach type is
        // left for another delegate to claim.
        return item is SimpleAttachListItem && item.historyAttach.attach is AttachDoc
    }

    inner class DocAttachViewHolder(view: View) : ListItemViewHolder<SimpleAttachListItem>(view) {
        private val rootView = view
        private val type = view.findViewById<TextView>(R.id.vkim_doc_item_type)
        private val title = view.findViewById<TextView>(R.id.vkim_docs_item_title)
        private val info = view.findViewById<TextView>(R.id.vkim_docs_item_info)
        private val thumb = view.findViewById<FrescoImageView>(R.id.vkim_docs_item_thumb)
        private val options = view.findViewById<View>(R.id.options)

        override fun bind(item: SimpleAttachListItem) {
            // This cast depends on isForItem having matched only AttachDoc attaches.
            val doc = item.historyAttach.attach as AttachDoc
            title.text = doc.title
            // The badge takes at most four characters of the extension: "pdf" stays "pdf",
            // "markdown" becomes "mark", and an empty extension gives an empty badge.
            type.text = doc.extension.substring(0, min(doc.extension.length, 4))
            setInfoText(info, doc)
            if (doc.hasPreview()) {
                thumb.visibility = View.VISIBLE
                thumb.setRemoteImage(doc.preview)
            } else {
                // INVISIBLE keeps the thumbnail's space, so rows with and without a preview line
                // up the same way.
                thumb.visibility = View.INVISIBLE
            }
            this@DocAttachViewHolder.rootView.setOnClick {
                // The adapter position is read at tap time, not at bind time. The lambda finds the
                // type badge inside whatever view it is handed.
                callback?.onPreviewClick(doc, this@DocAttachViewHolder.adapterPosition) {
                    it.findViewById<View>(R.id.vkim_doc_item_type)
                }
            }
            options.setOnClick {
                // The whole history attach is passed, not only the document.
                callback?.onItemClick(it, item.historyAttach)
            }
        }

        private fun setInfoText(view: TextView, doc: AttachDoc) {
            // The line is built as the formatted size, then " · ", then the date. The timestamp
            // goes through TimeProvider.toLocalTime before it is wrapped in a Date and formatted.
            val sb = StringBuilder()
            FileSizeFormatter.format(doc.size, sb)
            sb.append(" · ")
            val date = Date(TimeProvider.toLocalTime(doc.date))
            sb.append(dateFormat.format(date))
            view.text = sb
        }
    }
}
