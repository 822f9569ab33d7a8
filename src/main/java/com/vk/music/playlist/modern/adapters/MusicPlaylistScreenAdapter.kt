/*
 * Builds the playlist screen's list by stacking single-row adapters (buttons or tablet header,
 * description, separator, empty placeholder, action button, restriction notice, error, progress,
 * footer) around one merged adapter of tracks. The first bind call creates the action button and
 * track adapters and appends the adapters in display order, and attachStaticAdapters appends the
 * tablet header, error and progress rows. Later calls to updateTracks, addTracks, prependTracks
 * and removeTrack change the track list and then show or hide the surrounding rows from the track
 * count. showError and clearContent hide rows by setting a null item, and configuration changes
 * are passed on to listeners that registered through addListener.
 */
package com.vk.music.playlist.modern.adapters

import android.content.res.Configuration
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.ui.IdClickListener
import com.vk.core.util.Screen
import com.vk.dto.music.MusicDynamicRestriction
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.lists.ErrorViewConfiguration
import com.vk.lists.MergedAdapter
import com.vk.lists.PaginationHelper
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.ModernPlaylistModel
import com.vk.music.playlist.modern.PlaylistScreenData
import com.vk.music.playlist.modern.h.MusicErrorViewHolder
import com.vk.music.playlist.modern.h.MusicPlaylistBlockedInfoViewHolder
import com.vk.music.playlist.modern.h.MusicPlaylistEmptyOwnPlaylistHolder
import com.vk.music.playlist.modern.h.MusicPlaylistFooterViewHolder
import com.vk.music.playlist.modern.h.OnConfigChangedListener
import com.vk.music.playlist.modern.h.OnConfigChangedListenerRegistry
import com.vk.music.playlist.modern.holders.buttons.MusicPlaylistButtonsHolder
import com.vk.music.playlist.modern.holders.header.MusicPlaylistTabletHeaderViewHolder
import com.vk.music.ui.common.MusicActionBtnViewHolder
import com.vk.music.ui.common.MusicExpandableDescriptionItemAdapter
import com.vk.music.ui.common.MusicJustInflateAdapter
import com.vk.music.ui.common.MusicProgressAdapter
import com.vk.music.ui.common.MusicSeparatorAdapter
import com.vk.music.ui.common.MusicSingleItemAdapter

class MusicPlaylistScreenAdapter(
    private val isTablet: Boolean,
    private val playlistProvider: () -> Playlist?,
    private val playlistModel: ModernPlaylistModel,
    private val playerModel: PlayerModel,
    private val clickListener: IdClickListener<MusicTrack>
) : MergedAdapter(),
    IdClickListener<MusicTrack>,
    OnConfigChangedListenerRegistry,
    OnConfigChangedListener,
    PaginationHelper.PaginationListener {

    /**
     * Stays null until the first bind, because its holder needs the bound playlist's source
     * string.
     */
    private var actionButtonAdapter: MusicSingleItemAdapter<MusicActionBtnViewHolder.ButtonState, MusicActionBtnViewHolder>? = null

    /**
     * Also created in the first bind; until then every track operation is skipped and isEmpty
     * reports true.
     */
    private var tracksAdapter: MultiPartTracksMergedAdapter? = null


    /**
     * A set, so a listener added twice is notified only once; release empties it.
     */
    private val configListeners = mutableSetOf<OnConfigChangedListener>()

    private val descriptionAdapter = MusicExpandableDescriptionItemAdapter()
    private val emptyOwnPlaylistAdapter: MusicSingleItemAdapter<Playlist, MusicPlaylistEmptyOwnPlaylistHolder> =
        MusicSingleItemAdapter.create(
            { MusicPlaylistEmptyOwnPlaylistHolder(it, clickListener) },
            null)
    private val footerAdapter: MusicSingleItemAdapter<Any, MusicPlaylistFooterViewHolder> =
        MusicSingleItemAdapter.create(
            { MusicPlaylistFooterViewHolder(it) },
            null)
    private val blockedInfoAdapter: MusicSingleItemAdapter<MusicDynamicRestriction, MusicPlaylistBlockedInfoViewHolder> =
        MusicSingleItemAdapter.create(
            { MusicPlaylistBlockedInfoViewHolder(it) }, null
        )
    private val errorAdapter: MusicSingleItemAdapter<MusicErrorViewHolder.ErrorData, MusicErrorViewHolder> =
        MusicSingleItemAdapter.create(
            { MusicErrorViewHolder(it, View.OnClickListener { clickListener.onIdClick(R.id.retry) }) }, null
        )
    private val tabletHeaderAdapter: MusicSingleItemAdapter<PlaylistScreenData, MusicPlaylistTabletHeaderViewHolder> =
        MusicSingleItemAdapter.create(
            {
                MusicPlaylistTabletHeaderViewHolder(
                    it, playerModel, this, playlistProvider, clickListener
                )
            }, null
        )
    private val buttonsAdapter: MusicSingleItemAdapter<PlaylistScreenData, MusicPlaylistButtonsHolder> =
        MusicSingleItemAdapter.create(
            {
                MusicPlaylistButtonsHolder(
                    it, this, clickListener, isTablet
                ).apply { setPaddings(sidePadding, largePadding, sidePadding) }
            }, null
        )
    private val progressAdapter = MusicProgressAdapter()
    private val separatorAdapter = MusicSeparatorAdapter()

    private fun updateEmptyPlaylist(tracksCount: Int) {
        // The placeholder appears only when there are zero tracks; any other count hides it.
        emptyOwnPlaylistAdapter.setItem(if (tracksCount == 0) playlistProvider() else nothing)
    }

    /**
     * This only hides the footer at zero tracks and never shows it; updateTracks is where the
     * footer gets an item.
     */
    private fun updateFooter(tracksCount: Int) {
        if (tracksCount == 0) {
            footerAdapter.setItem(nothing)
        }
    }

    /**
     * The button needs at least two tracks: with 2 tracks it is shown, with 1 or 0 it is hidden.
     */
    private fun updateActionButton(tracksCount: Int) {
        actionButtonAdapter?.setItem(if (tracksCount > 1)
            activeButtonState else nothing)
    }

    private fun setProgressVisible(visible: Boolean) {
        // Any non-null item makes the single progress row visible, so the default button state is
        // used here only as a marker value.
        progressAdapter.setItem(if (visible) activeButtonState else nothing)
    }

    override fun isEmpty(): Boolean {
        // A missing track adapter counts as empty.
        return tracksAdapter?.let { it.itemCount == 0 } ?: true
    }

    override fun onIdClick(id: Int, item: MusicTrack?) {
        // Pressing settings clears the error row before the click goes on to the outer listener.
        if (id == R.id.settings) {
            errorAdapter.setItem(nothing)
        }
        clickListener.onIdClick(id, item)
    }

    fun removeTrack(newTrack: MusicTrack) {
        tracksAdapter?.run {
            // The rows are recomputed from the remaining count: removing one of 2 tracks leaves 1,
            // which hides the action button and clears the empty placeholder, while the footer
            // stays unchanged.
            removeTrack(newTrack)
            updateFooter(tracks.size)
            updateActionButton(tracks.size)
            updateEmptyPlaylist(tracks.size)
        }
    }

    fun isSwipeable(): Boolean {
        return false
    }

    fun bind(data: PlaylistScreenData, playerModel: PlayerModel) {

        // The null checks make this setup run only on the first bind, so adapters are added once
        // and in this order.
        if (this.actionButtonAdapter == null) {

            this.actionButtonAdapter = MusicSingleItemAdapter.create(
                { MusicActionBtnViewHolder(2131364021, it,
                    data.playlist.source ?: "", clickListener,
                    drawableRes = R.drawable.bg_button_bordered_rounded, textRes = R.string.continue_playlist) },
                null
            )

            // On tablets the buttons row is left out of the list; its item is still set below.
            if (!isTablet) addAdapter(buttonsAdapter)
            addAdapter(descriptionAdapter)
            addAdapter(separatorAdapter)
            addAdapter(emptyOwnPlaylistAdapter)
            addAdapter(this.actionButtonAdapter!!)
            addAdapter(blockedInfoAdapter)
        }


        if (this.tracksAdapter == null) {
            tracksAdapter = MultiPartTracksMergedAdapter(clickListener)
            addAdapter(tracksAdapter!!)

            // The footer starts hidden until updateTracks has tracks to show.
            footerAdapter.setItem(nothing)
            addAdapter(footerAdapter)
        }

        buttonsAdapter.setItem(data)
        tracksAdapter?.bind(data.playlist.source ?: "", playerModel)
        blockedInfoAdapter.setItem(data.playlist.restriction)

        if (isTablet)
            tabletHeaderAdapter.setItem(data)

        // The spinner is hidden only once the playlist is loaded; an unloaded bind leaves it as it
        // was.
        if (data.playlist.isLoaded)
            setProgressVisible(false)
    }

    override fun addListener(listener: OnConfigChangedListener) {
        configListeners.add(listener)
    }

    fun showError(t: Throwable?, configuration: ErrorViewConfiguration?) {
        // Every single-row child is cleared, including the error and tablet header rows, which are
        // set again just below.
        for (index in 0 until getAdaptersCount()) {
            (getAdapterAt(index) as? MusicSingleItemAdapter<*, *>)?.setItem(nothing)
        }

        if (isTablet) {
            // The tablet header gets an empty playlist with its buttons hidden, so it stays
            // visible during the error.
            tabletHeaderAdapter.setItem(PlaylistScreenData(
                playlist = Playlist(),
                isFollowed = false,
                isHideButtons = true))
        }

        // Without both a configuration and an error, a row with no text and a visible retry button
        // is shown.
        errorAdapter.setItem(
            if (configuration != null && t != null)
                MusicErrorViewHolder.ErrorData(configuration.getErrorText(t), configuration.isRetryVisible(t))
            else MusicErrorViewHolder.ErrorData(null, true)
        )
    }

    fun updateTracks(tracks: List<MusicTrack>, footerUpdate: Boolean, isRelease: Boolean) {
        // The button and placeholder use the model's loaded tracks, not the size of the list
        // passed in.
        val loadedTracksCount = playlistModel.getLoadedTracks()?.size ?: 0
        updateActionButton(loadedTracksCount)
        updateEmptyPlaylist(playlistModel.getLoadedTracks()?.size ?: 0)
        setProgressVisible(false)

        val title = playlistProvider()?.description
        val isEmpty = title.isNullOrBlank()
        descriptionAdapter.setItem(if (isEmpty) nothing else playlistProvider()?.description)
        // With no description, a stub takes the separator's place.
        separatorAdapter.setItem(if (isEmpty)
            MusicJustInflateAdapter.stub() else MusicJustInflateAdapter.separator())

        errorAdapter.setItem(nothing)

        tracksAdapter?.updateTracks(tracks, isRelease)

        // The footer gets the playlist paired with the shown tracks, and only when an update is
        // asked for and the model has loaded tracks; otherwise it is hidden.
        if (footerUpdate
            && playlistModel.getLoadedTracks()?.isNotEmpty() == true) {
            val playlist = playlistProvider()
            val tracksAdapter = tracksAdapter

            if (playlist != null && tracksAdapter != null) {
                footerAdapter.setItem(playlist to tracksAdapter.tracks)
            }
        } else {
            footerAdapter.setItem(nothing)
        }
    }

    fun attachStaticAdapters() {
        // These adapters are appended after whatever is already in the list, so their position
        // depends on when this is called relative to bind.
        if (isTablet) addAdapter(tabletHeaderAdapter)

        addAdapter(errorAdapter)
        addAdapter(progressAdapter)
    }

    fun release() {
        // Clearing the listeners also drops the references to them.
        tracksAdapter?.clearAll()
        configListeners.clear()
    }

    /** Adds [list] after the tracks shown. */
    fun addTracks(list: List<MusicTrack>) {
        val shown = tracksAdapter?.tracks ?: return
        // Only tracks not already shown are appended: shown [a, b] plus [b, c] gives [a, b, c].
        updateTracks(shown + list.filter { it !in shown }, footerUpdate = true, isRelease = true)
    }

    /** The track at [position] of this list, null where the row is not a track. */
    fun getTrack(position: Int): MusicTrack? {
        val tracks = tracksAdapter ?: return null
        // Rows that belong to another child adapter return null; a track row's position is made
        // relative to the track adapter's offset.
        if (getAdapterForPosition(position) !== tracks) return null
        return tracks.getTrack(position - offsetOf(tracks))
    }

    fun prependTracks(prependList: List<MusicTrack>) {
        tracksAdapter?.let { tracksAdapter ->
            // Tracks already shown are not prepended a second time
            val modified = (prependList - tracksAdapter.tracks).toMutableList().apply {
                addAll(tracksAdapter.tracks)
            }
            updateTracks(modified, footerUpdate = true, isRelease = true)
        }
    }

    fun clearContent() {

        // Only the spinner row gains an item here; the buttons, track, error and tablet header
        // rows are left as they are.
        setProgressVisible(true)
        actionButtonAdapter?.setItem(nothing)
        descriptionAdapter.setItem(nothing)
        separatorAdapter.setItem(nothing)
        emptyOwnPlaylistAdapter.setItem(nothing)
        blockedInfoAdapter.setItem(nothing)
        footerAdapter.setItem(nothing)
    }

    /**
     * Tablet header holders subscribe while attached and unsubscribe when detached, so updates
     * reach only visible headers.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        (holder as? MusicPlaylistTabletHeaderViewHolder)?.subscribe()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as? MusicPlaylistTabletHeaderViewHolder)?.unsubscribe()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // The configuration change is passed on to each registered listener.
        configListeners.forEach { it.onConfigurationChanged(newConfig) }
    }

    private companion object {
        private val activeButtonState = MusicActionBtnViewHolder.defaultState
        /**
         * Holds null and is passed to setItem to hide a row.
         */
        private val nothing = null
        /**
         * Padding sizes are converted from dp to pixels with Screen.dp.
         */
        private val sidePadding = Screen.dp(16)
        private val largePadding = Screen.dp(21)
    }
}
