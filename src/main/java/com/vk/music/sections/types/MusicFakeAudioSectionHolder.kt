/*
 * Shows a Section as a single track row: bind takes the track at the section's fakeIndex in audios
 * and hands it to an inner track holder built from the builder below. Clicks on that row reach the
 * interceptor, which reads the track again from the bound section, then opens the options bottom
 * sheet or starts playback within the section. Recycling this holder also recycles the inner one.
 */
package com.vk.music.sections.types

import android.view.ViewGroup
import com.vk.core.ui.IdClickListener
import com.vk.core.util.getActivity
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Section
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.Music
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.MusicTrackHolderBuilder

/**
 * Shows the single track at the section's fake index, using a regular track holder bound to this item view.
 */
class MusicFakeAudioSectionHolder(group: ViewGroup, model: MusicSectionsModel) :
    MusicViewHolder<Section>(R.layout.vk_audio_holder, group) {

    /**
     * One track model per holder, shared by every options bottom sheet this row opens.
     */
    private val trackModel = Music.ModelFactory.createTrackModel()

    private val clickListener = object : IdClickListener<MusicTrack> {

        override fun onIdClick(id: Int, track: MusicTrack?) {
            // The click is dropped without effect when the context has no activity, no item is
            // bound, or audios is null or holds null at fakeIndex.
            val context = getContext().getActivity() ?: return
            val section = currentItem() ?: return
            // The clicked track argument is shadowed, so the sheet and playback always use the
            // element that bind showed.
            val track = section.audios?.get(section.fakeIndex) ?: return

            if (id == R.id.audio_controls_options) {
                MusicTrackBottomSheet(
                    playbackLaunchContext = model.launchContext,
                    trackModel = trackModel,
                    boomModel = model.boomModel,
                    playerModel = model.playerModel,
                    source = track
                ).show(context)
            } else {
                // Any id other than the options button plays this track in the section; the artist
                // holder's shuffle badge calls the same method with a null track and true.
                model.playTrackInSection(section, track, false)
            }
        }

    }

    private val trackHolder = MusicTrackHolderBuilder<MusicTrack>().apply {
        setForceFirstChildClickable(itemView)
        setCompactMode()
        setMenuMode(MusicTrackHolderBuilder.defaultMenuMode())
        setPlayerModel(model.playerModel)
        setClickInterceptor(clickListener)
    }.build(group)

    override fun bind(t: Section) {
        // With no audios the method returns before binding, so the row keeps what it showed
        // before; position is 0 because the row only ever holds one track.
        val track = t.audios?.get(t.fakeIndex) ?: return
        trackHolder.bindItem(track, 0)
    }

    override fun onRecycled() {
        super.onRecycled()
        trackHolder.onRecycled()
    }
}
