/*
 * Holds one screen's list of sections and fills it page by page from sectionsRequester, telling
 * listeners as each page lands. reload asks for offset 0 and replaces the list, while loadMore
 * appends from nextOffset. request is the single running load: reload, loadMore and destroy all go
 * through it. Playback goes straight to playerModel, and track actions go through the inner
 * trackModel. saveState and restoreState carry the list, the offset and the track model's state
 * across recreation.
 */
package com.vk.music.sections

import android.os.Bundle
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.bridges.AuthBridge
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Section
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.common.MusicTrackModel
import com.vk.music.common.ObservableModel
import com.vk.music.model.track.MusicTrackModelImpl
import com.vk.music.player.PlayerModel
import com.vk.music.sections.MusicSectionsModel.MusicSectionsListener
import com.vk.music.stats.MusicStatsTracker
import io.reactivex.disposables.Disposable

/**
 * The sections of one screen, loaded page by page through [sectionsRequester]. [getSections] is
 * empty until the first page came ([isLoaded]); the first page is told as onLoadStarted (the list
 * starts over) and onDataChanged, each further page as onLoadFinished. [clear] and [reload] start
 * over from the first page.
 */
class MusicSectionsModelImpl(
    private val sectionsRequester: MusicSectionsLoader,
    private val context: MusicPlaybackLaunchContext,
    private val syncHeaderDisabled: Boolean = false,
    private val playerModel: PlayerModel,
    private val model: BoomModel,
    bridge: AuthBridge,
    tracker: MusicStatsTracker,
    private val sectionId: String = ""
) : ObservableModel<MusicSectionsListener>(), MusicSectionsModel {

    /**
     * getSections hands out this same list, so callers see each later page appended to it.
     */
    private val sections = ArrayList<Section>()
    private var title: String? = null
    /** Where the next page starts, 0 when there is none. */
    private var nextOffset = 0
    /**
     * Set only by a successful first page or by restoring saved items; a failed reload leaves it
     * as it was.
     */
    var isLoaded = false
        private set
    /**
     * The load in flight: loadMore does not start another while it is live, and reload and destroy
     * dispose it.
     */
    private var request: Disposable? = null
    private val trackModel: MusicTrackModel = MusicTrackModelImpl(playerModel, model, bridge, tracker)

    override fun addListener(listener: MusicSectionsListener) = addObserver(listener)

    override fun removeListener(listener: MusicSectionsListener) = removeObserver(listener)

    override fun getTitle(): String? = title

    override fun getSections(): ArrayList<Section> = sections

    /**
     * Clearing is a reload, so listeners see the list replaced by the first page, never an empty
     * list in between.
     */
    override fun clear() {
        reload()
    }

    override fun reload() {
        // Disposing first drops any page still loading, so its callback cannot append after the
        // fresh first page.
        request?.dispose()
        request = sectionsRequester.loadSections(context, sectionId, 0).subscribe({ page ->
            sections.clear()
            sections.addAll(page)
            // The page's total becomes the next offset: with total 20 the next loadMore asks from
            // 20, and with 0 hasMore turns false.
            nextOffset = page.total
            isLoaded = true
            // Listeners get onLoadStarted and then onDataChanged, both after the list already
            // holds the new page.
            notifyObservers { it.onLoadStarted(this) }
            notifyObservers { it.onDataChanged() }
        }, { error -> notifyError(error, first = true) })
    }

    override fun loadMore() {
        // Nothing happens when no next offset is known, or while the last request's Disposable is
        // not yet disposed; after destroy, request is null, so loading can start again.
        if (!hasMore() || request?.isDisposed == false) return
        request = sectionsRequester.loadSections(context, sectionId, nextOffset).subscribe({ page ->
            sections.addAll(page)
            nextOffset = page.total
            notifyObservers { it.onLoadFinished(this) }
        }, { error -> notifyError(error, first = false) })
    }

    private fun notifyError(error: Throwable, first: Boolean) {
        // Errors that are not API errors are wrapped with code -1 and the error's message (empty
        // when it has none), so listeners always receive a VKApiExecutionException.
        val e = error as? VKApiExecutionException ?: VKApiExecutionException(-1, "", error.message ?: "")
        // A failed first page is reported as onLoadError, a failed later page as onRefreshError.
        notifyObservers { if (first) it.onLoadError(this, e) else it.onRefreshError(this, e) }
    }

    /**
     * Both the 0 set at construction and a page total of 0 mean no further pages.
     */
    override fun hasMore() = nextOffset > 0

    override fun updateSection(section: Section, item: Any?) {
        notifyObservers { it.onSectionChanged(section, item) }
    }

    override fun getBoomModel(): BoomModel = model

    override fun getPlayerModel(): PlayerModel = playerModel

    /** Plays the section's tracks from [track] (from the first when null), or shuffled. */
    override fun playTrackInSection(section: Section, track: MusicTrack?, shuffleSection: Boolean) {
        // A section without audios plays nothing.
        val tracks = section.audios ?: return
        // The section's own source, when it has one, overrides the screen's launch context.
        val launchContext = section.source?.let { MusicPlaybackLaunchContext.fromSource(it) } ?: context
        if (shuffleSection) {
            playerModel.playTracksShuffled(track, tracks, true, launchContext)
        } else {
            // With no track given, playback starts from the first track; an empty list passes
            // null.
            playerModel.playTrack(track ?: tracks.firstOrNull(), tracks, launchContext)
        }
    }

    override fun getTrackModel(): MusicTrackModel = trackModel

    override fun getLaunchContext(): MusicPlaybackLaunchContext = context

    override fun onStart() {
        trackModel.onStart()
    }

    override fun destroy() {
        // Nulling the request after disposing it lets a later loadMore start, since that check
        // only blocks on a live request.
        request?.dispose()
        request = null
    }

    override fun onDestroy() {
        destroy()
        trackModel.onDestroy()
        super.onDestroy()
    }

    override fun saveState(): Bundle = Bundle().apply {
        // The list is copied, so pages added to sections later do not change the saved state.
        putParcelable(KEY_DATA, MusicSectionsModelDataContainer(ArrayList(sections), title))
        putBundle(KEY_TRACK_MODEL, trackModel.saveState())
        putInt(KEY_NEXT_OFFSET, nextOffset)
    }

    override fun restoreState(bundle: Bundle) {
        bundle.getParcelable<MusicSectionsModelDataContainer>(KEY_DATA)?.let { data ->
            data.items?.let { sections.clear(); sections.addAll(it); isLoaded = true }
            title = data.title
        }
        // A bundle saved without the offset restores 0, which hasMore reads as no more pages.
        nextOffset = bundle.getInt(KEY_NEXT_OFFSET)
        bundle.getBundle(KEY_TRACK_MODEL)?.let { trackModel.restoreState(it) }
    }

    companion object {
        private const val KEY_DATA = "MusicSectionsModelImpl.data"
        private const val KEY_TRACK_MODEL = "MusicSectionsModelImpl.trackModel"
        private const val KEY_NEXT_OFFSET = "MusicSectionsModelImpl.nextOffset"
    }
}
