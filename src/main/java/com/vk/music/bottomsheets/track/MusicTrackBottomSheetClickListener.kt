/*
 * Handles menu clicks from a track bottom sheet. onActionClick offers each click first to the
 * optional delegate and then to MusicBottomSheetHook; otherwise it maps the action id to a model
 * call, a dialog, a share or a screen. Model actions returned as observables share the single
 * dispose field as a guard: a new one is refused while it is set, and each one's doFinally clears
 * it. Saving to a playlist takes two steps: the item is parked in pendingObject, a picker is
 * started through the LifecycleHandler installed at construction, and PlaylistResultListener
 * finishes the work when the result arrives. onDismiss removes that handler from the activity.
 */
package com.vk.music.bottomsheets.track

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import com.vk.bridges.AuthBridge
import com.vk.bridges.SharingBridge
import com.vk.cameraui.builder.CameraBuilder
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.subscribeSafe
import com.vk.core.util.AppContextHolder
import com.vk.core.util.CollectionUtils
import com.vk.core.util.ToastUtils
import com.vk.core.widget.LifecycleHandler
import com.vk.core.widget.LifecycleListener
import com.vk.dto.group.Group
import com.vk.dto.music.MusicTrack
import com.vk.dto.music.Playlist
import com.vk.im.ui.utils.ClipboardUtils
import com.vk.music.AudioPlayerActivity
import com.vk.music.artists.chooser.MusicArtistSelector
import com.vk.music.bottomsheets.actions.MusicAction
import com.vk.music.common.BoomModel
import com.vk.music.common.Music
import com.vk.music.common.MusicPlaybackLaunchContext
import com.vk.music.fragment.PlaylistsFragment
import com.vk.music.player.PlayerModel
import com.vk.music.playlist.PlaylistsModel
import com.vk.music.playlist.modern.MusicPlaylistFragment
import com.vk.music.podcasts.episode.PodcastEpisodeFragment
import com.vk.music.ui.common.MusicUI
import com.vk.stat.scheme.SchemeStat.EventScreen
import com.vtosters.lite.R
import com.vtosters.lite.attachments.AudioAttachment
import com.vtosters.lite.data.Groups
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import ru.vtosters.lite.music.hook.MusicBottomSheetHook
import kotlin.math.abs

/**
 * Handles clicks on the menu in a bottom sheet with a track
 *
 * Parametrized with T it calls action callbacks in delegate first (if set), and
 * *if the result is false* (meaning the click has not been processed) it proceeds with own actions
 */
class MusicTrackBottomSheetClickListener<T>(
    private val activity: Activity,
    private val model: MusicTrackBottomSheetActionsModel<T>,
    private val delegate: MusicAction.ActionListener<T>? = null,
    private val playerModel: PlayerModel = Music.Dependencies.playerModelFactory.createPlayerModel()
) : MusicAction.ActionListener<T>, DialogInterface.OnDismissListener {

    /**
     * Subscription of the one model request now running, or null. It is checked before another
     * request starts and reset to null by each request's doFinally.
     */
    private var dispose: Disposable? = null
    private var pendingObject: T? = null // original object
    /**
     * Installed once per listener when the field is initialised and uninstalled in onDismiss. It
     * routes the picker result back to playlistListener by its key.
     */
    private val lifecycleHandler = LifecycleHandler.install(activity)
    /**
     * A single instance reused across clicks: it is added on each playlist-save click and removes
     * itself once a result with its request code arrives.
     */
    private val playlistListener = PlaylistResultListener()

    /**
     * Wraps the model's add call so a success toast shows and dispose is cleared when it ends. The
     * caller stores the returned subscription in dispose.
     */
    private fun addTrack(
        track: MusicTrack,
        context: MusicPlaybackLaunchContext?
    ): Disposable {
        val observable = MusicUI.withToast(model.addMusic(track, context), R.string.add_track_success)
            .doFinally(Action { dispose = null })
        return subscribeSafe(observable)
    }

    
    /**
     * Opens the track in Boom only when the account allows it, but returns true either way, so the
     * click counts as handled even when nothing opens.
     */
    private fun openBoomTrack(track: MusicTrack, context: MusicPlaybackLaunchContext?): Boolean {
        if (AuthBridge.get().getAccount().isBoomAvailable()){
            model.openInBoom(activity, track, BoomModel.From.MENU, context)
        }
        return true
    }

    /**
     * Opens the podcast episode or the album of a track
     */
    override fun openTrackDetails(serializable: T) {
        val track = model.getTrack(serializable)
        // A podcast opens its episode screen, keyed by owner id and track id and carrying the
        // launch context. A non-podcast track without an album opens nothing.
        if (track.isPodcast()) {
            AudioPlayerActivity.open(activity, PodcastEpisodeFragment.Builder(track.ownerId, track.id).also {
                it.withContext(model.getLaunchContext())
            })
        } else {
            track.album?.also { album ->
                AudioPlayerActivity.open(activity, MusicPlaylistFragment.MusicPlaylistBuilder(album))
            }
        }
    }

    /**
     * Dismisses the dialog
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }
    }

    /**
     * Asks for confirmation first. On OK it removes the track from the sheet's playlist when the
     * current user owns that playlist, and from the user's music otherwise. OK does nothing while
     * another request is running.
     */
    private fun confirmRemoveTrack(track: MusicTrack) {
        val ownPlaylist = model.getPlaylist()
            ?.takeIf { AuthBridge.get().isCurrentUser(it.ownerId) } //if exists and is owned by the current user
            ?.let { model.getPlaylist() }

        VkAlertDialog.Builder(activity)
            .setTitle(R.string.remove_track)
            .setMessage(R.string.remove_track_confirmation)
            .setPositiveButton(R.string.ok) { _, _ ->
                if (dispose != null) return@setPositiveButton
                // A null ownPlaylist means there is no playlist or another user owns it, so the
                // plain removal call is used.
                dispose = if (ownPlaylist == null) {
                    subscribeSafe(
                        MusicUI.withToast(model.removeMusic(track), R.string.remove_track_success)
                            .doFinally { dispose = null }
                    )
                } else {
                    subscribeSafe(
                        MusicUI.withToast(model.removeMusicFromPlaylist(track, ownPlaylist), R.string.remove_track_success)
                            .doFinally { dispose = null }
                    )
                }
            }
            .setNegativeButton(R.string.cancel, DismissClickListener)
            .show()
    }

    /**
     * Processes a click on a menu item
     *
     * Returns true if processed, false if not
     */
    override fun onActionClick(action: MusicAction, item: T): Boolean {
        // The delegate takes priority: a true from it ends processing here, and none of the
        // built-in actions run.
        if (delegate?.onActionClick(action, item) == true) return true

        val track = model.getTrack(item)
        val context = model.getLaunchContext()

        val id = action.getId()

        // When the hook reports the id as taken, this method returns false, so callers see the
        // click as unprocessed.
        if (MusicBottomSheetHook.injectOnClick(id, track, context, model.getPlaylist())) return false

        return when (id) {
            R.id.bsa_action_playlist_on_save -> {
                // Returning false while a request runs tells the caller that this click was not
                // processed.
                if (dispose != null) return false
                dispose =
                    subscribeSafe(
                        MusicUI.withToast(model.faveAudio(track, context), R.string.playlist_saved_success)
                            .doFinally { dispose = null })
                true
            }

            R.id.bsa_action_playlist_save -> {
                // Kept until the picker result arrives, because the result callback receives only
                // the chosen playlist, not the item.
                pendingObject = item

                // Registered before the picker starts so that the result, delivered under this
                // listener's key, has a receiver.
                lifecycleHandler.addListener(playlistListener)

                val listenerKey = playlistListener.getKey()

                val playlistsBuilder = PlaylistsFragment.Builder()
                // Passes the sheet's playlist id, or INVALID_ID when the sheet has no playlist.
                playlistsBuilder.setPlaylistId(model.getPlaylist()?.getPlaylistId() ?: PlaylistsModel.INVALID_ID)
                playlistsBuilder.setTracks(CollectionUtils.toArrayList(arrayOf(track)))
                playlistsBuilder.setPickMode(true)

                lifecycleHandler.startActivityForResult(
                    listenerKey,
                    playlistsBuilder.buildIntent(activity),
                    REQUEST_CODE_PICK_PLAYLIST
                )
                true
            }

            R.id.bsa_action_delete_playlist -> {
                if (dispose != null) return false
                dispose = subscribeSafe(
                    MusicUI.withToast(model.unFaveAudio(track, context), R.string.remove_playlist_success)
                        .doFinally { dispose = null })
                true
            }

            R.id.bsa_action_track_boom -> {
                // Restricted tracks leave this action unhandled.
                if (track.isRestricted()) return false
                openBoomTrack(track, context)
            }

            R.id.bsa_action_add_boom_track -> {
                // Appends to the player queue directly. No request starts, so the dispose guard is
                // not involved.
                playerModel.addTracks(listOf(track))
                ToastUtils.showToast(R.string.added_to_queue)
                true
            }

            R.id.bsa_action_add_to_saved -> {
                // Both checks must pass. If either fails, the click is reported as unprocessed and
                // no request starts.
                if (!model.canAddMusic(track)) return false
                if (dispose != null) return false

                dispose = addTrack(track, context)
                true
            }

            R.id.bsa_action_remove_track -> {
                // Only the permission check happens here; the removal itself waits for OK in the
                // dialog.
                if (!model.canRemoveMusic(track)) return false
                confirmRemoveTrack(track)
                true
            }

            R.id.bsa_action_share_vk -> {
                if (track.isRestricted()) return false
                SharingBridge.get().share(activity, AudioAttachment(track) )
                true
            }

            R.id.bsa_action_share_story -> {
                // Launches the story camera with the screen name and a fixed source tag. The track
                // itself is not passed.
                CameraBuilder(EventScreen.STORY_VIEWER.name, "story_viewer_music_sheet").launch(activity)
                true
            }

            R.id.bsa_action_share_group -> {
                if (track.isRestricted()) return false

                showOwnerChooser(activity)
                true
            }

            R.id.bsa_action_copy_track_link -> {
                // The link is built from the track's ownerId and id, joined by an underscore.
                ClipboardUtils.copyText(activity, "https://vk.com/audio${track.ownerId}_${track.id}")
                ToastUtils.showToast(R.string.music_track_link_copied)
                true
            }

            R.id.bsa_action_show_artist_page -> {
                MusicArtistSelector.Companion.open(activity, track, context)
                true
            }

            else -> false
        }
    }

    /**
     * Writes each checkbox toggle into the caller's list at the clicked index. That same list is
     * read later by the save button.
     */
    private class CheckedItemsListener(private val checkedItems: MutableList<Boolean>) :
        DialogInterface.OnMultiChoiceClickListener {
        override fun onClick(dialog: DialogInterface, which: Int, isChecked: Boolean) {
            checkedItems[which] = isChecked
        }
    }

    /**
     * Shows a multi-choice chooser of the current user and their groups,
     * then saves the checked owners together with the current track
     */
    private fun showOwnerChooser(context: Context) {
        val groups = ArrayList<Group>()
        Groups.getGroups(groups, 2)

        // Owner ids saved earlier. They decide which boxes start checked.
        val sent = Music.Dependencies.musicBroadcastManager.loadBroadcastIds()

        // labels, ids and checked are parallel lists: the current user is at index 0 and each
        // group follows in the order returned.
        val labels: MutableList<String> = ArrayList(
            listOf(context.resources.getString(R.string.vkapp_currentuser_title))
        )
        val ids: MutableList<Int> = ArrayList(listOf(AuthBridge.get().getUserId()))
        val checked = ArrayList(listOf(sent.contains(AuthBridge.get().getUserId())))

        // groups are stored with negative owner ids
        for (group in groups) {
            // Group ids are made negative whatever their sign. Groups 5 and -5 both give -5; with
            // sent {userId, -5} and groups [5, 7], checked becomes [true, true, false].
            checked.add(sent.contains(-abs(group.id)))
            ids.add(-abs(group.id))
            labels.add(group.name)
        }

        val builder = VkAlertDialog.Builder(context)
        builder.setTitle(R.string.music_send_pick_owner)
        builder.setMultiChoiceItems(labels.toTypedArray(), checked.toBooleanArray(),
            CheckedItemsListener(checked)
        )

        builder.setPositiveButton(
            R.string.btn_save
        ) { _, _ ->
            val newItems = ArrayList<Int>()
            // Keeps the owners whose box is still checked, in list order.
            for ((position, owner) in ids.withIndex()) {
                if (checked[position]) newItems.add(owner)
            }
            // Saves the chosen owners with the player's current track, not with the track this
            // sheet was opened for.
            Music.Dependencies.musicBroadcastManager.setBroadcastIds(newItems, playerModel.getCurrentTrack())
        }
        // Cancel never calls setBroadcastIds, so toggles made in the dialog are not saved.
        builder.setNegativeButton(R.string.cancel, null)
        builder.show()
    }

    
    override fun onDismiss(dialog: DialogInterface?) {
        // Reverses the install done at construction, detaching the handler and its listeners from
        // the activity.
        LifecycleHandler.uninstall(activity, lifecycleHandler)
    }

    private inner class PlaylistResultListener : LifecycleListener() {
        override fun onActivityResult(
            requestKey: String?,
            requestCode: Int,
            resultCode: Int,
            intent: Intent?
        ) {
            // Results with other request codes are ignored, and the listener stays registered.
            if (REQUEST_CODE_PICK_PLAYLIST != requestCode) {
                return
            }
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The chosen playlist is read from the "result" extra. If it is null, nothing is
                // added.
                val playlist = intent.getParcelableExtra<Playlist>("result")
                pendingObject?.also { trackHolder ->
                    if (dispose == null && playlist != null) {
                        val observable =
                            model.addMusicToPlaylist(model.getTrack(trackHolder), playlist, model.getLaunchContext())
                        // The success toast includes the chosen playlist's title.
                        val success = AppContextHolder.context.getString(
                            R.string.playlist_track_relocated,
                            playlist.title
                        )
                        dispose = subscribeSafe(MusicUI.withToast(observable, success).doFinally {
                            dispose = null
                        })
                    }
                }
            }

            // Runs for every result with this request code, including cancel, so a later save
            // click registers again and starts with a clean pendingObject.
            lifecycleHandler.removeListener(this)
            pendingObject = null
        }
    }

    companion object {
        /**
         * Identifies the playlist-picker launch when results come back in PlaylistResultListener.
         */
        private const val REQUEST_CODE_PICK_PLAYLIST = 1092
    }
    
}
