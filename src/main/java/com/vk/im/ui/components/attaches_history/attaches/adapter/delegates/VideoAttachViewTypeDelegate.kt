/*
 * Shows video attachments from an attachment history as rows with a preview, duration, title and
 * info lines. isForItem claims only SimpleAttachListItem entries whose attach is an AttachVideo.
 * Each holder looks up its views and builds its drawables once. It installs click listeners in
 * init that read the attach field later set by bind and forward it to the optional callback. bind
 * chooses between a music-video text layout and a plain one, then bindImage hands the preview to
 * VideoRestrictionView.bindPreview together with callbacks for a regular and a restricted preview
 * and a sink for the image request's Disposable.
 */
package com.vk.im.ui.components.attaches_history.attaches.adapter.delegates


import com.vk.im.ui.R
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.core.drawable.RoundedDrawable
import com.vk.core.util.DurationFormatter
import com.vk.core.util.Screen
import com.vk.core.utils.MediaFormatter
import com.vk.core.utils.VideoFormatter
import com.vk.dto.common.VideoFile
import com.vk.extensions.hide
import com.vk.extensions.inflate
import com.vk.extensions.setVisible
import com.vk.extensions.show
import com.vk.extensions.wrapClickListener
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.ui.components.attaches_history.attaches.model.simple.SimpleAttachListItem
import com.vk.im.ui.views.FrescoImageView
import com.vk.im.ui.views.adapter_delegate.ListItem
import com.vk.im.ui.views.adapter_delegate.ListItemViewHolder
import com.vk.im.ui.views.adapter_delegate.ViewTypeDelegate
import com.vk.libvideo.ui.VideoRestrictionView
import io.reactivex.disposables.Disposable

class VideoAttachViewTypeDelegate : ViewTypeDelegate<SimpleAttachListItem>() {

    /**
     * Nullable; while it is null, clicks on rows and option buttons do nothing.
     */
    var callback: VideoAttachCallback? = null


    override fun isForItem(item: ListItem): Boolean {
        if (item !is SimpleAttachListItem) return false
        val attach = item.historyAttach.attach
        return attach is AttachVideo
    }

    override fun createViewHolder(parent: ViewGroup): ListItemViewHolder<SimpleAttachListItem> {
        return VideoAttachViewHolder(parent.inflate(R.layout.vkim_history_attach_video))
    }


    inner class VideoAttachViewHolder(view: View) : ListItemViewHolder<SimpleAttachListItem>(view) {

        private val imageView: FrescoImageView = view.findViewById(R.id.image)
        private val durationView: TextView = view.findViewById(R.id.duration)

        private val titleView: TextView = view.findViewById(R.id.title)
        private val infoView: TextView = view.findViewById(R.id.info)
        private val subinfoView: TextView = view.findViewById(R.id.subinfo)

        private val optionsView: View = view.findViewById(R.id.options)
        private val restrictionView: VideoRestrictionView =
            view.findViewById(R.id.history_attach_video_restriction)

        /**
         * Holds the latest image request from bindPreview, so that a rebind can dispose the
         * previous one.
         */
        private var imageDisposable: Disposable? = null
        private val restrictionDrawable: Drawable =
            VideoRestrictionView.createRestrictionDrawable(view.context, Screen.dp(2))
        /**
         * If the drawable lookup returns null, the `!!` makes construction of the holder fail with
         * a NullPointerException.
         */
        private val defaultPlaceholder: Drawable = view.context.getDrawable(R.drawable.default_placeholder_2)!!
        /**
         * Wrapped in RoundedDrawable with the same Screen.dp(2) radius used for the restriction
         * drawable. A missing resource aborts construction with a RuntimeException.
         */
        private val videoPlaceholder: Drawable = RoundedDrawable(view.context.getDrawable(R.drawable.ic_videos_placeholder)
                ?: throw RuntimeException("ic_videos_placeholder not found"), Screen.dp(2))
        private val durationFormatter = DurationFormatter(view.context)

        init {
            // The listeners are attached once per holder and read attach at click time. A recycled
            // holder therefore reports whichever item was bound last, and a click before any bind
            // is ignored.
            view.setOnClickListener(wrapClickListener(View.OnClickListener {
                attach?.let {
                    callback?.onMenuClick(it)
                }
            }))
            optionsView.setOnClickListener(wrapClickListener(View.OnClickListener {
                attach?.let {
                    callback?.onItemClick(optionsView, it)
                }
            }))
        }

        /**
         * Written by bind and read only by the click listeners set up in init.
         */
        private var attach: HistoryAttach? = null


        override fun bind(item: SimpleAttachListItem) {
            attach = item.historyAttach
            // The cast depends on isForItem having matched only AttachVideo items.
            val attach = item.historyAttach.attach as AttachVideo
            attach?.run {
                val mv = musicVideoParams
                val isMusic = isMusicVideo
                // Music videos get a one-line title with subtitle, an artists line and a visible
                // release-info line. Other videos get a two-line title, a view-count line, and the
                // subinfo line is hidden.
                if (isMusic) {
                    val context = itemView.context
                    titleView.text =
                            MediaFormatter.formatTitle(context, description, mv?.subtitle, R.attr.text_secondary)
                    infoView.text = VideoFormatter.formatArtists(context, mv?.artists, mv?.featArtists, R.attr.text_secondary)
                    // When the music-video params or the release date are missing, 0L is passed as
                    // the date.
                    subinfoView.text = VideoFormatter.formatReleaseInfo(mv?.releaseDate ?: 0L, mv?.genres)
                    titleView.maxLines = 1
                    subinfoView.setVisible(true)
                } else {
                    titleView.text = description
                    // viewCount selects the plural form and also fills the format argument. For
                    // example, 1 selects the "one" form and prints 1.
                    infoView.text = infoView.resources.getQuantityString(R.plurals.vkim_history_attaches_video_views, viewCount, viewCount)
                    subinfoView.setVisible(false)
                    titleView.maxLines = 2
                }

                // Only music-video params with explicit set to true show the icon. Null params
                // count as not explicit.
                val isExplicit = mv?.explicit ?: false
                VideoFormatter.setExplicitIcon(titleView, isExplicit, R.attr.icon_tertiary)

                durationView.text = durationFormatter.format(duration)
                bindImage(videoFile, imageList)
            }
        }



        private fun bindImage(file: VideoFile, list: ImageList) {
            // The first lambda shows the normal thumbnail with the duration label and the
            // placeholder and error images. The second hides the duration and uses the restriction
            // drawable as the placeholder.
            VideoRestrictionView.bindPreview(
                    file,
                    imageView,
                    restrictionView,
                    {
                        imageView.show()
                        durationView.show()
                        restrictionView.hide()
                        // Clears the view before the placeholders and the new image list are set,
                        // so a recycled holder starts from an empty image view.
                        imageView.clear()
                        imageView.setPlaceholder(defaultPlaceholder)
                        imageView.setErrorImage(videoPlaceholder)
                        imageView.setRemoteImage(list)
                    },
                    {
                        imageView.show()
                        durationView.hide()
                        restrictionView.hide()
                        imageView.setPlaceholder(restrictionDrawable)
                    },
                    {
                        // dispose the previous image request before keeping the new one
                        imageDisposable?.dispose()
                        // Stores the latest request so that the next bind, or a later callback,
                        // can dispose it.
                        imageDisposable = it
                    },
                    durationView
            )
        }
    }

}
