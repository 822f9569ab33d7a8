/*
 * Shows the video tab of a chat's attachment history: it builds a popup menu for each video,
 * handles the chosen item, opens the player and runs add or delete commands on the engine. The
 * controller made in createViewController is kept in vc, which menus, layout changes and command
 * errors all use, so it must exist before them. Add and delete results update the shared model and
 * show a toast, and their subscriptions are added to this component.
 */
package com.vk.im.ui.components.attaches_history.attaches

import android.content.Context
import android.content.res.Configuration
import android.view.View
import com.vk.bridges.AuthBridge
import com.vk.core.util.toast
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.videos.VideoAddCmd
import com.vk.im.engine.commands.videos.VideoDeleteCmd
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.engine.models.attaches.HistoryAttach
import com.vk.im.engine.models.attaches.MediaType
import com.vk.im.ui.R
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachMenu
import com.vk.im.ui.components.attaches_history.attaches.model.video.VideoAttachesModel
import com.vk.im.ui.components.attaches_history.attaches.vc.HistoryAttachesVC
import com.vk.im.ui.components.attaches_history.attaches.vc.VideoHistoryAttachesVC
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.extensions.addTo
import com.vk.im.ui.utils.ClipboardUtils
import io.reactivex.functions.Consumer

class VideoAttachesComponent(
    bridge: ImBridge,
    engine: ImEngine,
    private val context: Context,
    type: MediaType,
    peerId: Int
) : HistoryAttachesComponent(engine, bridge, context, type, peerId) {

    /**
     * Replaces the base model with the video one, which setVideoAdded and setVideoDeleted change
     * after a command succeeds.
     */
    override val model = VideoAttachesModel()

    private lateinit var vc: VideoHistoryAttachesVC

    private val popupVc by lazy { PopupVc(context) }

    override fun createViewController(): HistoryAttachesVC {
        // Keeps the concrete controller so updateLayout, showMenu and showError can reach it;
        // since vc is lateinit, any of them run before this line throws.
        vc = VideoHistoryAttachesVC(context, this, 100)
        return vc
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Passes only the new orientation so the controller can lay out its grid again after
        // rotation.
        vc.updateLayout(newConfig.orientation)
    }

    /**
     * Share, go-to-message and copy-link always come first. ADD needs isHd, a false isCurrentUser
     * check and adding not disabled in config; ADD_TO_ALBUM skips the user check. For example, an
     * HD, non-embeddable video with adding disabled gets just the three fixed items.
     */
    private fun createMenu(video: AttachVideo): List<VideoAttachMenu> {
        val menu = ArrayList<VideoAttachMenu>()

        menu += VideoAttachMenu.SHARE
        menu += VideoAttachMenu.GO_TO_MSG
        menu += VideoAttachMenu.COPY_LINK

        if (video.isHd && !AuthBridge.get().isCurrentUser(video.attachType) && !engine.getConfig().isAddingVideosDisabled) {
            menu += VideoAttachMenu.ADD
        }

        if (video.isHd && !engine.getConfig().isAddingVideosDisabled) {
            menu += VideoAttachMenu.ADD_TO_ALBUM
        }

        if (video.isEmbeddable) {
            menu += VideoAttachMenu.DELETE
        }

        return menu
    }

    fun showMenu(anchor: View, attach: HistoryAttach) {
        // The cast throws if the history item holds anything other than a video.
        val video = (attach.attach as AttachVideo)
        vc.showMenu(anchor, attach, createMenu(video))
    }

    fun onMenuItemClick(menuItem: VideoAttachMenu, attach: HistoryAttach) {
        val video = attach.attach as AttachVideo
        when (menuItem) {
            VideoAttachMenu.COPY_LINK -> {
                ClipboardUtils.copyText(context, video.link)
                context.toast(R.string.vkim_link_copied)
            }
            VideoAttachMenu.GO_TO_MSG -> goToMessage(attach)
            VideoAttachMenu.ADD_TO_ALBUM -> bridge.videoAlbums().addToAlbum(context, video)
            // The delete command runs only if the user confirms the dialog.
            VideoAttachMenu.DELETE -> popupVc.attaches.showDeleteVideoDialog {
                deleteVideo(video)
            }
            VideoAttachMenu.SHARE -> shareAttach(attach)
            VideoAttachMenu.ADD -> addVideo(video)
        }
    }

    fun openVideo(attach: HistoryAttach) {
        bridge.videoPlayer().open(context, attach.attach, peerId = peerId)
    }

    private fun addVideo(video: AttachVideo) {
        // The command emits a boolean: true marks the video added in the model, false only shows a
        // failure toast, and an error goes to vc.showError.
        engine.submitWithCancel(VideoAddCmd(video.id, video.attachType))
            .subscribe(Consumer {
                if (it) {
                    model.setVideoAdded(video)
                    context.toast(context.getString(R.string.vkim_video_added, video.description))
                } else {
                    context.toast(context.getString(R.string.vkim_video_cannot_be_added, video.description))
                }
            }, Consumer(vc::showError))
            .addTo(this)
    }

    private fun deleteVideo(video: AttachVideo) {
        // Same flow as addVideo: success removes the video from the model and a failure toast
        // names its description.
        engine.submitWithCancel(VideoDeleteCmd(video.id, video.attachType))
            .subscribe(Consumer {
                if (it) {
                    model.setVideoDeleted(video)
                    context.toast(context.getString(R.string.vkim_video_delete_success, video.description))
                } else {
                    context.toast(context.getString(R.string.vkim_video_delete_failure, video.description))
                }
            }, Consumer(vc::showError))
            .addTo(this)
    }
}
