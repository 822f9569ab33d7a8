/*
 * Supplies album entries to an Android Spinner, with a title-only view for the collapsed spinner
 * and a row with cover, title and item count for the drop-down list. Both view kinds reuse the
 * holder found in a recycled view's tag or build a new one, then pass it the album to bind.
 * setAlbums replaces the list and notifies observers, and item ids are just positions.
 */
package com.vk.newsfeed.posting.attachments.gallery

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.FrameLayout
import android.widget.SpinnerAdapter
import android.widget.TextView
import com.vk.attachpicker.widget.ViewHolder
import com.vk.core.drawable.RoundedDrawable
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.core.util.getDrawableCompat
import com.vk.core.view.TintTextView
import com.vk.extensions.setBackgroundAttr
import com.vk.extensions.setTextAppearanceAttr
import com.vk.extensions.setVisible
import com.vk.imageloader.VKImageLoader
import com.vk.imageloader.view.VKDraweeView
import com.vk.imageloader.view.VKImageView
import com.vk.mediastore.system.AlbumEntry

class AttachGalleryAlbumsAdapter : BaseAdapter(), SpinnerAdapter {

    /**
     * Positions from getCount, getItem and both view methods index straight into this list.
     */
    private val albums = mutableListOf<AlbumEntry>()

    fun setAlbums(albums: List<AlbumEntry>) {
        this.albums.clear()
        this.albums.addAll(albums)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return albums.size
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view with a tag is taken to carry a DropDownViewHolder; this path hands the
        // holder AppContextHolder.context rather than the parent's context.
        return if (convertView != null && convertView.tag != null) {
            convertView.tag as DropDownViewHolder
        } else {
            DropDownViewHolder(parent)
        }.getView(AppContextHolder.context, convertView, position, 0, albums[position])
    }

    override fun getItem(position: Int): Any {
        return albums[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are positions, so they follow the list order rather than the album.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // The collapsed spinner always shows the currently selected album
        var newPosition = position
        // With album 3 selected, a request for position 0 still binds albums[3]; a negative
        // selection, meaning nothing selected, keeps the requested position.
        if (parent is AdapterView<*>) {
            val selectedPosition = parent.selectedItemPosition
            if (selectedPosition >= 0) {
                newPosition = selectedPosition
            }
        }
        return if (convertView != null && convertView.tag != null) {
            convertView.tag as DefaultHolder
        } else {
            DefaultHolder(parent)
        }.getView(parent?.context, convertView, newPosition, 0, albums[newPosition])
    }

    /**
     * createView inflates the row once and caches its subviews; bindView fills them for one album.
     */
    class DropDownViewHolder(private val parent: ViewGroup?) : ViewHolder<AlbumEntry>() {
        private var view: View? = null
        private var coverView: VKImageView? = null
        private var titleView: TextView? = null
        private var countView: TextView? = null

        override fun createView(context: Context?, viewType: Int): View {
            // Inflating against parent without attaching gives the row the parent's layout params.
            view = LayoutInflater.from(context).inflate(R.layout.attach_gallery_album_item, parent, false).apply {
                setBackgroundAttr(R.attr.selectableItemBackground)
            }
            coverView = view?.findViewById(R.id.cover)
            titleView = view?.findViewById<TextView>(R.id.title).apply {
                if(this != null) setTextAppearanceAttr(R.attr.text_title)
            }
            countView = view?.findViewById<TextView>(R.id.count).apply {
                if(this != null) setTextAppearanceAttr(R.attr.text_subtitle)
            }
            return view as View
        }

        override fun bindView(context: Context?, position: Int, type: Int, content: AlbumEntry?) {
            if(content != null) {
                coverView?.apply {
                    val uri = content.coverEntry?.uri
                    // Without a cover URI the placeholder is shown with 4 dp rounded corners, or
                    // as the plain resource when no drawable is obtained; both casts require the
                    // cover view to be a VKDraweeView.
                    if(uri == null) {
                        val bitmapDrawable = context?.getDrawableCompat(R.drawable.photo_placeholder)
                        val coverDrawable = bitmapDrawable?.let { RoundedDrawable(it, Screen.dp(4)) }
                        if(coverDrawable == null) {
                            (this as VKDraweeView<*>).setImageResource(R.drawable.photo_placeholder)
                        } else {
                            (this as VKDraweeView<*>).setImageDrawable(coverDrawable)
                        }
                    } else {
                        load(uri, VKImageLoader.getLoadOptions(false), null, null)
                    }
                }
                // Empty albums center the title and hide the count; otherwise the title sits at
                // the bottom with a margin and, for 12 entries, the count reads "12". Both
                // branches cast to FrameLayout.LayoutParams, so the title's parent must be a
                // FrameLayout.
                if(content.entryCount == 0) {
                    (titleView?.layoutParams as FrameLayout.LayoutParams).apply {
                        bottomMargin = 0
                        gravity = Gravity.CENTER_VERTICAL
                        // Assigning the params back requests a layout so the new margin and
                        // gravity take effect.
                        titleView?.layoutParams = this
                    }
                    countView?.setVisible(false)
                } else {
                    (titleView?.layoutParams as FrameLayout.LayoutParams).apply {
                        bottomMargin = context?.resources?.getDimensionPixelSize(R.dimen.attach_gallery_album_title_margin) ?: 0
                        gravity = Gravity.BOTTOM
                        titleView?.layoutParams = this
                    }
                    countView?.setVisible(true)
                    countView?.text = content.entryCount.toString()
                }
                titleView?.text = content.bucketName
            }
        }
    }

    /**
     * Collapsed-spinner view showing only the album name.
     */
    class DefaultHolder(private val parent: ViewGroup?) : ViewHolder<AlbumEntry>() {
        private var view: View? = null
        private var titleView: TintTextView? = null

        override fun createView(context: Context?, viewType: Int): View {
            view = LayoutInflater.from(context).inflate(R.layout.attach_gallery_spinner_item, parent, false)
            titleView = view?.findViewById(R.id.split_text)
            return view as View
        }

        override fun bindView(context: Context?, position: Int, type: Int, content: AlbumEntry?) {
            if(titleView != null && content != null) {
                // A null bucketName leaves the text unchanged, so a reused view keeps the previous
                // album's title.
                content.bucketName?.let {
                    titleView?.text = it
                }
            }
        }
    }

}
