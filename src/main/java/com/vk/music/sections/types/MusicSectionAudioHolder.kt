/*
 * Builds track rows for audio sections through companion functions only. Both creators share one
 * builder setup, with menu mode, player model and a click interceptor tied to the adapter, and
 * then choose a layout. The interceptor reads the adapter's section at click time, so a row plays
 * within whatever section setData last stored.
 */
package com.vk.music.sections.types

import android.content.Context
import android.view.ViewGroup
import com.vk.core.ui.IdClickListener
import com.vk.core.util.getActivity
import com.vk.dto.music.MusicTrack
import com.vk.music.bottomsheets.track.MusicTrackBottomSheet
import com.vk.music.common.Music
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.sections.MusicSectionsModel
import com.vk.music.ui.common.MusicViewHolder
import com.vk.music.ui.track.MusicTrackHolderBuilder

class MusicSectionAudioHolder {

    companion object {

        /**
         * Called once per created holder, so each row gets its own track model; the context comes
         * from the parent group and is later used to find the activity.
         */
        private fun createBuilder(context: Context, model: MusicSectionsModel, adapter: MusicSectionAdapter): MusicTrackHolderBuilder<MusicTrack> {
            val trackModel = Music.ModelFactory.createTrackModel()
            return MusicTrackHolderBuilder<MusicTrack>().apply {
                setMenuMode(MusicTrackHolderBuilder.defaultMenuMode())
                setPlayerModel(model.playerModel)
                setClickInterceptor(TrackClickListener(adapter, context, model, trackModel))
            }
        }

        fun createHolder(group: ViewGroup, model: MusicSectionsModel, adapter: MusicSectionAdapter, wide: Boolean): MusicViewHolder<MusicTrack> {
            return createBuilder(group.context, model, adapter).apply {
                // The adapter passes wide as true when it has more than three items; audios_list
                // always passes false.
                staticLayout = if (wide) R.layout.vk_audio_holder_wide else R.layout.vk_audio_holder
            }.build(group)
        }

        fun createSecondaryHolder(group: ViewGroup, model: MusicSectionsModel, adapter: MusicSectionAdapter, wide: Boolean): MusicViewHolder<MusicTrack> {
            return createBuilder(group.context, model, adapter).apply {
                staticLayout = if (wide) R.layout.vk_secondary_audio_holder_wide else R.layout.vk_secondary_audio_holder
                // Secondary rows also enable tapping on the cover; setPlayerModel repeats the
                // value createBuilder already set.
                setTapOnCover()
                setPlayerModel(model.playerModel)
            }.build(group)
        }

        private class TrackClickListener(
                private val adapter: MusicSectionAdapter,
                private val context: Context,
                private val model: MusicSectionsModel,
                private val trackModel: ModernMusicTrackModel
        ) : IdClickListener<MusicTrack> {

            override fun onIdClick(id: Int, track: MusicTrack?) {
                // Null until the adapter's setData has run.
                val section = adapter.section
                val activity = context.getActivity()

                // The options button opens the bottom sheet for the clicked track, or does nothing
                // when there is no activity or no track; return keeps it from also starting
                // playback.
                if (id == R.id.audio_controls_options) {
                    activity?.let { a ->
                        track?.let { t ->
                            MusicTrackBottomSheet(
                                    playbackLaunchContext = model.launchContext,
                                    trackModel = trackModel,
                                    boomModel = model.boomModel,
                                    playerModel = model.playerModel,
                                    source = t
                            ).show(a)
                        }
                    }
                    return
                }
                // Any other id plays the clicked track in the section, and only when both are
                // present.
                if (track != null && section != null) {
                    model.playTrackInSection(section, track, false)
                }
            }
        }

    }

}
