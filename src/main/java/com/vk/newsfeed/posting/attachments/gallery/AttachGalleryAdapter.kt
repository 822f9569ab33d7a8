/*
 * Feeds a RecyclerView with media-store entries, optionally preceded by one chooser row whose
 * photo and video buttons call ActionListener. Positions are offset by headerCount, so with
 * hasHeader true position 0 is the chooser and entry i sits at position i + 1. setItems replaces
 * the whole list and redraws everything.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.attachpicker.SelectionContext
import com.vk.attachpicker.adapter.OnItemClickAdapter
import com.vk.attachpicker.holder.MediaStoreItemSmallHolder
import com.vk.attachpicker.widget.OnItemClickListener
import com.vk.extensions.setClickListener
import com.vk.mediastore.system.MediaStoreEntry

class AttachGalleryAdapter(private val selectionContext: SelectionContext,
                           private val chooserListener: ActionListener,
                           spanCount: Int, listener: OnItemClickListener) : OnItemClickAdapter<RecyclerView.ViewHolder>(listener) {

    companion object {
        /**
         * View type for the header position; every other position uses type 0 and a
         * MediaStoreItemSmallHolder.
         */
        private const val TYPE_CHOOSER = 1
    }

    private val items = ArrayList<MediaStoreEntry>()
    /**
     * Nothing here notifies the adapter when this changes, although it shifts every position's
     * mapping.
     */
    var hasHeader = false
    val headerCount get() = if(hasHeader) 1 else 0

    init {
        // With stable ids, getItemId must stay unique per row across notifyDataSetChanged.
        setHasStableIds(true)
    }

    interface ActionListener {
        fun onPhotoClick()
        fun onVideoClick()
    }

    override fun getItemCount(): Int {
        return items.size + headerCount
    }

    override fun getItemId(position: Int): Long {
        // The header gets -1, so no entry id may be -1; with a header, position 3 maps to
        // items[2].
        return if (position == 0 && hasHeader) -1 else items[position - headerCount].id.toLong()
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0 && hasHeader) TYPE_CHOOSER else 0
    }

    /**
     * Returns a copy, so callers cannot alter the adapter's own list.
     */
    fun getItems(): ArrayList<MediaStoreEntry> {
        return ArrayList(items)
    }

    fun getItemAt(position: Int): MediaStoreEntry {
        return items[position]
    }

    override fun onBindViewHolder(holderNotCast: RecyclerView.ViewHolder, position: Int) {
        // Compares exact classes, so the chooser row and any subclass of the small holder are
        // skipped.
        if (holderNotCast.javaClass == MediaStoreItemSmallHolder::class.java) {
            val newPosition = position - headerCount
            (holderNotCast as MediaStoreItemSmallHolder).bind(newPosition, items[newPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_CHOOSER) {
            ChooserHolder(parent, chooserListener)
        } else {
            val holder = MediaStoreItemSmallHolder(parent.context, selectionContext, this, false)
            // The chooser holder handles its own clicks instead of going through wrapHolder.
            holder.apply { wrapHolder(holder) }
        }
    }

    fun setItems(items: List<MediaStoreEntry>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    private class ChooserHolder(group: ViewGroup,
                                private val listener: ActionListener) : RecyclerView.ViewHolder(LayoutInflater.from(group.context)
            .inflate(R.layout.attach_gallery_chooser, group, false)), View.OnClickListener {

        init {
            // Both buttons share this holder as listener; onClick tells them apart by view id.
            itemView.findViewById<View>(R.id.attach_gallery_photo_view).setClickListener(this)
            itemView.findViewById<View>(R.id.attach_gallery_video_view).setClickListener(this)
        }

        override fun onClick(v: View?) {
            when(v?.id) {
                R.id.attach_gallery_photo_view -> listener.onPhotoClick()
                R.id.attach_gallery_video_view -> listener.onVideoClick()
            }
        }

    }

}
