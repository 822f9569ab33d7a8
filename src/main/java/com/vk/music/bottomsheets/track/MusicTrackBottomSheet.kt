/*
 * Shows an action bottom sheet for one track taken from a source value of type T. The setters and
 * enableStoriesMode must be called before showWithListener, because it reads the playlist,
 * download flag, stories mode and factory once when it builds the sheet. showWithListener builds a
 * MusicTrackBottomSheetModel, resolves the track from the source and picks an actions factory by
 * podcast and stories mode. It then gives a header adapter and an action adapter to a
 * MusicBottomSheetDisplayer. Clicks pass through an AutoDismissListener, whose dismissCallback is
 * set to close the sheet only when autoDismiss is true.
 */
package com.vk.music.bottomsheets.track

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.music.bottomsheets.AutoDismissListener
import com.vk.music.bottomsheets.MusicBottomSheetDisplayer
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.bottomsheets.actions.MusicBottomSheetActionAdapter
import com.vk.music.bottomsheets.track.factories.MusicTrackBottomSheetActionsFactory
import com.vk.music.bottomsheets.track.factories.VkMusicTrackBottomSheetActionsFactory
import com.vk.music.bottomsheets.track.factories.VkPodcastBottomSheetActionsFactory
import com.vk.music.bottomsheets.track.factories.VkStoriesMusicTrackBottomSheetActionsFactory
import com.vk.music.common.BoomModel
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.l.ModernMusicTrackModel
import com.vk.music.player.PlayerModel
import com.vtosters.lite.R

class MusicTrackBottomSheet<T>(
    private val playbackLaunchContext: MusicPlaybackLaunchContext,
    private val trackModel: ModernMusicTrackModel,
    private val boomModel: BoomModel,
    private val playerModel: PlayerModel,
    private val source: T,
    private val trackMapper: (T) -> MusicTrack = { it as MusicTrack },
    private val storiesAllowed: Boolean = false,
    private val autoDismiss: Boolean = true
)
{

    // Tag passed to the displayer's show call; every instance uses the same class simple name.
    private val tag = MusicTrackBottomSheet::class.java.simpleName

    // Default factory for ordinary tracks. enableStoriesMode replaces it, and createActionsFactory
    // still bypasses it for podcasts.
    private var actionsFactory: MusicTrackBottomSheetActionsFactory =
        VkMusicTrackBottomSheetActionsFactory(playerModel)

    private var isStoriesMode: Boolean = false

    private var displayer: MusicBottomSheetDisplayer? = null

    private var playlist: Playlist? = null
    private var dismissAction: (() -> Unit)? = null

    private var isDownloadable: Boolean = false


    // Keeps the default trackMapper and autoDismiss and turns stories off.
    constructor(
        playbackLaunchContext: MusicPlaybackLaunchContext,
        trackModel: ModernMusicTrackModel,
        boomModel: BoomModel,
        playerModel: PlayerModel,
        source: T)
            : this(playbackLaunchContext, trackModel, boomModel, playerModel, source, storiesAllowed = false)

    constructor(
        playbackLaunchContext: MusicPlaybackLaunchContext,
        trackModel: ModernMusicTrackModel,
        boomModel: BoomModel,
        playerModel: PlayerModel,
        source: T,
        trackMapper: (T) -> MusicTrack
    ) : this(playbackLaunchContext, trackModel, boomModel, playerModel, source, trackMapper, false)


    private fun createHeaderAdapter(
        track: MusicTrack,
        model: MusicTrackBottomSheetModel<T>,
        listener: AutoDismissListener<T>,
        actions: List<MusicAction>
    ): MusicTrackHeaderAdapter<T>
    {
        // A track has an album when the album exists with a nonzero id, or when it is a podcast
        // the model can open. For example, a non-podcast with album id 0 gives false.
        val hasAlbum = (track.album != null && track.album?.id != 0) || (track.isPodcast() && model.canOpenPodcast())

        // The podcast check comes first, so a podcast shown in stories mode still gets the podcast
        // header.
        val layoutResource = when
        {
            track.isPodcast() -> R.layout.music_bottomsheet_header_podcast
            isStoriesMode -> R.layout.music_stories_bottomsheet_header_track
            else -> R.layout.music_bottomsheet_header_track
        }

        return MusicTrackHeaderAdapter(
            source,
            layoutResource,
            model,
            listener,
            hasAlbum,
            actions
        )
    }

    private fun createActionsFactory(
        track: MusicTrack
    ): MusicTrackBottomSheetActionsFactory
    {
        // Uses the same order as the header layout choice: podcast first, then stories mode, then
        // the stored factory.
        return when
        {
            track.isPodcast() -> VkPodcastBottomSheetActionsFactory()
            isStoriesMode -> VkStoriesMusicTrackBottomSheetActionsFactory(storiesAllowed)
            else -> actionsFactory
        }
    }

    fun show(activity: Activity): MusicTrackBottomSheet<T>
    {
        showWithListener(activity)
        return this
    }

    // When the activity is not an AppCompatActivity, nothing is shown and displayer keeps its old
    // value, but this is still returned.
    fun showWithListener(activity: Activity,
        actionListener: MusicAction.ActionListener<T>? = null): MusicTrackBottomSheet<T>
    {
        (activity as? AppCompatActivity)
            ?.let { casted ->
                val model = MusicTrackBottomSheetModel(
                    trackMapper,
                    playbackLaunchContext,
                    playlist,
                    isDownloadable,
                    trackModel,
                    boomModel,
                    playerModel
                )
                // The track is resolved once and reused for the factory, the header and the action
                // list, so the open sheet does not follow later changes to the source.
                val track = model.loadTrack(source)
                val listener = AutoDismissListener(MusicTrackBottomSheetClickListener(activity, model, actionListener))
                val factory = createActionsFactory(track)
                val header = createHeaderAdapter(track, model, listener, factory.getHeaderActions(track))
                val adapter = MusicBottomSheetActionAdapter(source, listener)

                adapter.setItems(factory.getActions(track, model))

                // On dismiss, the caller's dismissAction runs before model.dismiss. The field is
                // read when dismiss happens, so a setDismissAction made after showing still takes
                // effect.
                displayer = MusicBottomSheetDisplayer(
                    adapters = listOf(header, adapter),
                    dismissAction = {
                        dismissAction?.invoke()
                        model.dismiss()
                    })
                .apply {
                    show(casted, tag)
                    // When autoDismiss is false, the listener's dismissCallback stays unset.
                    if (autoDismiss) {
                        listener.dismissCallback = { dismiss() }
                    }
                }

            }
        return this
    }


    fun setPlaylist(playlist: Playlist?): MusicTrackBottomSheet<T>
    {
        this.playlist = playlist
        return this
    }

    fun setDismissAction(action: () -> Unit): MusicTrackBottomSheet<T>
    {
        dismissAction = action
        return this
    }

    fun setDownloadable(isDownloadable: Boolean): MusicTrackBottomSheet<T>
    {
        this.isDownloadable = isDownloadable
        return this
    }

    // Does nothing until showWithListener has created a displayer.
    fun dismiss()
    {
        displayer?.dismiss()
    }

    // Sets both the factory and the flag; the flag also switches the header layout for tracks that
    // are not podcasts.
    fun enableStoriesMode(): MusicTrackBottomSheet<T>
    {
        actionsFactory = VkStoriesMusicTrackBottomSheetActionsFactory(storiesAllowed)
        isStoriesMode = true
        return this
    }
}
