package com.vk.music.podcasts.page

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.api.audio.AudioGet
import com.vk.dto.music.MusicTrack
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.logger.MusicLogger
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

/** A podcast's page: the episodes of its owner, newest first; a tap opens the episode. */
class PodcastFragment : Fragment() {

    private var request: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = arguments ?: Bundle()
        val ownerId = args.getInt(NavigatorKeys.OWNER_ID)
        val ref = args.getString(NavigatorKeys.REF)
        val list = RecyclerView(inflater.context).apply {
            id = R.id.podcast_episodes_list
            layoutManager = LinearLayoutManager(inflater.context)
        }
        val adapter = Adapter(ref)
        list.adapter = adapter
        request = AudioGet(ownerId, 0, PAGE_SIZE).toUiObservable()
            .subscribe({ tracks -> adapter.setItems(tracks.filter { it.isPodcast }) }, { MusicLogger.logError(it) })
        return list
    }

    override fun onDestroyView() {
        request?.dispose()
        super.onDestroyView()
    }

    private inner class Adapter(private val ref: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val items = ArrayList<MusicTrack>()

        fun setItems(list: List<MusicTrack>) {
            items.clear()
            items.addAll(list)
            notifyDataSetChanged()
        }

        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_action_sheet_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val episode = items[position]
            (holder.itemView as TextView).text = episode.title
            holder.itemView.setOnClickListener {
                val builder = PodcastEpisodeFragment.Builder(episode.ownerId, episode.id)
                if (ref != null) builder.withRef(ref)
                builder.open(it.context)
            }
        }
    }

    /** The page of the podcast of [ownerId] (a community: negative). */
    class Builder(ownerId: Int) : Navigator(PodcastFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.OWNER_ID, ownerId)
        }

        fun setLaunchContext(launchContext: MusicPlaybackLaunchContext): Builder = apply {
            args.putString(NavigatorKeys.REF, launchContext.source)
        }
    }

    private companion object {
        const val PAGE_SIZE = 100
    }
}
