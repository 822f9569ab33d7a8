package com.vk.music.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.AuthBridge
import com.vk.dto.common.data.VKList
import com.vk.dto.music.Section
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.sections.MusicSectionsLoader
import com.vk.music.sections.MusicSectionsModelImpl
import com.vk.music.sections.types.MusicSectionAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vtosters.lite.R
import io.reactivex.Observable

/**
 * A music section in whole (its "show all"): the section's tracks one under another; a tap plays
 * them from the tapped one, a row's menu opens the track sheet.
 */
class MusicFragment : Fragment(), FragmentWithMiniAudioPlayer {

    private var model: MusicSectionsModelImpl? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val section = arguments?.getParcelable<Section>(KEY_SECTION) ?: Section()
        val loader = MusicSectionsLoader { _, _, _ -> Observable.just(VKList<Section>().apply { add(section) }) }
        val model = MusicSectionsModelImpl(
            sectionsRequester = loader,
            context = MusicPlaybackLaunchContext.fromSource(section.source),
            playerModel = Music.Dependencies.playerModelFactory.createPlayerModel(),
            model = Music.Dependencies.boomModel,
            bridge = AuthBridge.get(),
            tracker = Music.Dependencies.statsTracker
        ).also { this.model = it }
        val adapter = MusicSectionAdapter(Section.Type.audios_list, model)
        adapter.setData(section.audios ?: arrayListOf(), section)
        activity?.title = section.title
        return RecyclerView(inflater.context).apply {
            id = R.id.music_section_tracks
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }

    override fun onDestroyView() {
        model?.onDestroy()
        model = null
        super.onDestroyView()
    }

    class Builder : Navigator(MusicFragment::class.java) {
        fun setSection(section: Section?): Builder = apply { args.putParcelable(KEY_SECTION, section) }

        /** Opened from a list of playlists (there are no tabs here: the section's tracks show). */
        fun setPlaylistsTab(): Builder = apply { args.putBoolean(KEY_PLAYLISTS_TAB, true) }
    }

    companion object {
        private const val KEY_SECTION = "section"
        private const val KEY_PLAYLISTS_TAB = "playlists_tab"
    }
}
