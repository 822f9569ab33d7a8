/*
 * Shows an episode as the single header row of its screen, through one Holder type. Each bind
 * reads the presenter's player model to choose the button. While that track is playing the button
 * pauses it; otherwise it hands the track to the play callback. clear empties the items so the
 * header goes away.
 */
package com.vk.music.podcasts.episode.state

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.music.MusicTrack
import com.vk.lists.Clearable
import com.vk.music.podcasts.episode.PodcastEpisodePresenterContract
import com.vk.music.ui.common.MusicAdapter
import com.vk.music.ui.common.MusicViewHolder
import com.vtosters.lite.R

/**
 * The head of an episode's screen: its title, podcast, description, and a button that plays it
 * ([play]) or, while it plays, pauses it.
 */
class PodcastEpisodeHeaderAdapter(
    private val presenter: PodcastEpisodePresenterContract,
    private val play: (MusicTrack) -> Unit
) : MusicAdapter<MusicTrack, MusicViewHolder<MusicTrack>>(), Clearable {

    override fun clear() = setItems(null)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder<MusicTrack> =
        Holder(parent)

    private inner class Holder(parent: ViewGroup) : MusicViewHolder<MusicTrack>(
        LayoutInflater.from(parent.context).inflate(R.layout.podcast_episode_header, parent, false)
    ) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        private val description: TextView = itemView.findViewById(R.id.description)
        private val playButton: TextView = itemView.findViewById(R.id.play)

        override fun onBind(item: MusicTrack) {
            title.text = item.title
            subtitle.text = item.artist
            description.text = item.episode?.description
            val model = presenter.getPlayerModel()
            // The playing state is read at bind time and captured by the click listener. The row
            // must be bound again when playback starts or stops, or a tap acts on the old state.
            val playing = model.isPlaying && model.currentTrack == item
            playButton.setText(if (playing) R.string.music_talkback_pause else R.string.music_talkback_play)
            playButton.setOnClickListener { if (playing) model.pausePlayback() else play(item) }
        }
    }
}
