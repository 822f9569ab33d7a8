/*
 * onCreateView picks one of three screens from the arguments. An artist id gives the artist page;
 * otherwise a section gives that section's track list; with neither, it builds the tabs of the
 * owner's music and the recommendations. The model of the first two screens and the tabbed model
 * of the third are kept in fields, so onDestroyView can end them and onSaveInstanceState can save
 * the tabs. Every screen takes its player, boom model, auth bridge and stats tracker from
 * Music.Dependencies and makes a new player model each time.
 */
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
import com.vk.core.fragments.FragmentImpl
import com.vk.music.artists.MusicArtistPageContainer
import com.vk.music.AudioPlayerActivity
import com.vk.music.model.MusicModelImpl
import com.vk.music.sections.ArtistMusicSectionsLoader
import com.vk.music.model.TabbedMusicModel
import com.vk.music.sections.MusicSectionsModelImpl
import com.vk.music.sections.RecommendedMusicSectionsLoader
import com.vk.music.view.MusicTabbedContainer
import com.vk.navigation.NavigatorKeys
import com.vk.music.sections.types.MusicSectionAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.markers.FragmentWithMiniAudioPlayer
import com.vtosters.lite.R
import io.reactivex.Observable

/**
 * A music section in whole (its "show all"): the section's tracks one under another; a tap plays
 * them from the tapped one, a row's menu opens the track sheet.
 */
class MusicFragment : FragmentImpl(), FragmentWithMiniAudioPlayer {

    private var model: MusicSectionsModelImpl? = null
    private var tabs: TabbedMusicModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Checked first, so an artist id wins even when a section is also given.
        arguments?.getString(KEY_ARTIST_ID)?.let { return createArtistPage(it) }
        // A missing or null section falls through to the tabs.
        val section = arguments?.getParcelable<Section>(KEY_SECTION) ?: return createTabs(inflater, savedInstanceState)
        // The loader ignores its three arguments and always answers a one-item list holding this
        // section, so the model works on the section already at hand.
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
        // The adapter gets the tracks straight from the section, and null audios becomes an empty
        // list.
        adapter.setData(section.audios ?: arrayListOf(), section)
        activity?.title = section.title
        return RecyclerView(inflater.context).apply {
            // With an id, the framework can save and restore the list's view state, such as its
            // scroll position, across recreation.
            id = R.id.music_section_tracks
            layoutManager = LinearLayoutManager(inflater.context)
            this.adapter = adapter
        }
    }

    /** An artist's page: the artist and their tracks, in sections under the artist's header. */
    private fun createArtistPage(artistId: String): View {
        val model = MusicSectionsModelImpl(
            sectionsRequester = ArtistMusicSectionsLoader(artistId),
            context = MusicPlaybackLaunchContext.fromSource("artist"),
            playerModel = Music.Dependencies.playerModelFactory.createPlayerModel(),
            model = Music.Dependencies.boomModel,
            bridge = AuthBridge.get(),
            tracker = Music.Dependencies.statsTracker
        ).also { this.model = it }
        // The request starts as the page is built, and the container shows what the model
        // delivers.
        model.reload()
        return MusicArtistPageContainer(this, model)
    }

    /** No section: the owner's music (the user's when none is given) and the recommended sections, in tabs. */
    private fun createTabs(inflater: LayoutInflater, savedInstanceState: Bundle?): View {
        // Missing arguments and an owner id of 0 both resolve to the signed-in user, since getInt
        // answers 0 for an absent key.
        val ownerId = arguments?.getInt(NavigatorKeys.OWNER_ID)?.takeIf { it != 0 } ?: AuthBridge.get().getUserId()
        // One player model is shared by the owner's music and the recommendations.
        val playerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
        val sections = MusicSectionsModelImpl(
            sectionsRequester = RecommendedMusicSectionsLoader(),
            context = MusicPlaybackLaunchContext.fromSource("recoms"),
            playerModel = playerModel,
            model = Music.Dependencies.boomModel,
            bridge = AuthBridge.get(),
            tracker = Music.Dependencies.statsTracker
        )
        val tabs = TabbedMusicModel(MusicModelImpl(ownerId, playerModel, Music.Dependencies.boomModel), sections).also { this.tabs = it }
        // Restored before onStart, so the tabs start from the saved state.
        savedInstanceState?.getBundle(KEY_TABS)?.let { tabs.restoreState(it) }
        tabs.onStart()
        // Sections are requested only when isLoaded is false, so sections already loaded are not
        // fetched twice.
        if (!sections.isLoaded) sections.reload()
        return MusicTabbedContainer(inflater.context, tabs)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the tabbed screen saves state here; the artist and section screens save nothing.
        tabs?.let { outState.putBundle(KEY_TABS, it.saveState()) }
    }

    override fun onDestroyView() {
        // Each field is ended and then cleared, so a later onCreateView builds fresh models; only
        // one of the two fields is set for any one view.
        model?.onDestroy()
        model = null
        tabs?.onDestroy()
        tabs = null
        super.onDestroyView()
    }

    /** The music screen, in its own window (as the playlists screen, which opens it). */
    class Builder : Navigator(MusicFragment::class.java, AudioPlayerActivity::class.java) {
        /**
         * A null section reads back as absent, so the tabs show.
         */
        fun setSection(section: Section?): Builder = apply { args.putParcelable(KEY_SECTION, section) }

        /** An artist's page (the legacy one, on sections). */
        fun setArtistId(artistId: String): Builder = apply { args.putString(KEY_ARTIST_ID, artistId) }

        /** Opened from a list of playlists (there are no tabs here: the section's tracks show). */
        fun setPlaylistsTab(): Builder = apply { args.putBoolean(KEY_PLAYLISTS_TAB, true) }
    }

    companion object {
        private const val KEY_SECTION = "section"
        private const val KEY_PLAYLISTS_TAB = "playlists_tab"
        private const val KEY_TABS = "tabs"
        private const val KEY_ARTIST_ID = "artist_id"
    }
}
