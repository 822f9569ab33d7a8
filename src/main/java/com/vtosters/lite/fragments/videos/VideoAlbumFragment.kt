/*
 * Loads an album's videos once per view and lists their titles; each row opens its video with the
 * source the caller passed. The companion's `create` puts the title, the ownership flag, the album
 * id and the source into the arguments. `onCreateView` reads them back, starts the request and
 * gives the result to the adapter. The request is kept in a field so that `onDestroyView` can
 * dispose it together with the view.
 */
package com.vtosters.lite.fragments.videos

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.video.VideoGetAlbum
import com.vk.common.links.openVideo
import com.vk.dto.common.VideoFile
import com.vk.navigation.Navigator
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

/** The videos of an album (a music section's clips): their titles; a tap opens a video. */
class VideoAlbumFragment : Fragment() {

    /**
     * Holds only the request of the latest view, which `onDestroyView` disposes.
     */
    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without arguments an empty bundle is read, so the title is null and the album id falls
        // back to an empty string.
        val args = arguments ?: Bundle()
        activity?.title = args.getString(KEY_TITLE)
        val adapter = Adapter(args.getString(KEY_SOURCE))
        request = VideoGetAlbum(args.getString(KEY_ALBUM_ID) ?: "", 0, PAGE_SIZE).toUiObservable()
            .subscribe({ adapter.videos = it; adapter.notifyDataSetChanged() }, {})
        return RecyclerView(inflater.context).apply {
            id = R.id.video_album_list
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    private class Adapter(private val source: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var videos: List<VideoFile> = emptyList()

        override fun getItemCount() = videos.size

        /**
         * The row layout's root must be a `TextView`, because `onBindViewHolder` casts `itemView`
         * to one.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_action_sheet_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val video = videos[position]
            (holder.itemView as TextView).text = video.title
            // The video is captured on each bind, so a recycled row opens the video it shows now,
            // not an earlier one.
            holder.itemView.setOnClickListener { openVideo(it.context, video, source) }
        }
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_ALBUM_ID = "album_id"
        private const val KEY_SOURCE = "source"
        private const val KEY_OWN = "own"
        private const val PAGE_SIZE = 50

        /** The album [albumId] titled [title] ([own]: the user's own album); its videos are played from [source]. */
        @JvmStatic
        fun create(title: String?, own: Boolean, albumId: String?, source: String?): Navigator =
            Navigator(VideoAlbumFragment::class.java).also {
                // These keys are the ones `onCreateView` reads, so a key that is renamed must
                // change in both places.
                it.args.putString(KEY_TITLE, title)
                it.args.putBoolean(KEY_OWN, own)
                it.args.putString(KEY_ALBUM_ID, albumId)
                it.args.putString(KEY_SOURCE, source)
            }
    }
}
