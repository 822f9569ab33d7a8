/*
 * Opens the video menus, dialogs and bottom sheets for one video and keeps weak references so they
 * can be dismissed later. Set videoFile, link and modalCallback before showing. The show methods
 * that need a video do nothing while videoFile is null, while speed, quality, settings and
 * subtitles work without one. Every sheet gets the same CallbackTracker, which forwards shown and
 * dismissed events to modalCallback and counts open sheets for hasActiveCallbacks. Choices come
 * back through listener as action ids.
 */
package com.vk.libvideo.bottomsheet

import android.app.Activity
import android.content.Context
import android.util.SparseArray
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.util.Pair
import androidx.fragment.app.FragmentActivity
import com.vk.bridges.AuthBridge
import com.vk.bridges.VideoBridge
import com.vk.bridges.VideoBridgeApi
import com.vk.core.util.Dismissable
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R
import com.vk.navigation.ModalDialogCallback
import java.lang.ref.WeakReference

/**
 * The controller for the video menu dialogs and bottom sheets.
 */
class ModalDialogsController(
    private var videoFile: VideoFile?,
    private var link: String?,
    private var listener: ActionListener,
    private var modalCallback: ModalDialogCallback?
) {

    /**
     * Leaves video, link and callback null until the setters supply them.
     */
    constructor(listener: ActionListener) : this(null, null, listener, null)

    /**
     * Holds only the most recently shown sheet; each show call overwrites it, so dismissDialogs
     * can no longer reach an earlier sheet.
     */
    private var dismissableRef = WeakReference<Dismissable>(null)
    /**
     * The removal dialog is an AlertDialog and is tracked apart from the sheets, so it can be
     * dismissed alongside one.
     */
    private var dialogRef = WeakReference<AlertDialog>(null)
    /**
     * One tracker for all sheets, so its count spans every sheet opened through this controller.
     */
    private val callbackTracker = CallbackTracker()

    fun setVideoFile(videoFile: VideoFile?) {
        this.videoFile = videoFile
    }

    fun setModalCallback(modalCallback: ModalDialogCallback?) {
        this.modalCallback = modalCallback
    }

    fun setLink(link: String?) {
        this.link = link
    }

    /**
     * The main video menu with a remove action.
     */
    fun showMainDialog(activity: Activity) {
        // A remove choice in the main menu reaches the listener as R.id.remove, the same id the
        // removal dialog sends.
        videoFile?.let { videoFile ->
            dismissableRef = WeakReference(
                VideoBottomSheet.showMainMenu(
                    activity,
                    videoFile,
                    link,
                    null,
                    0,
                    callbackTracker,
                    true,
                    { listener.onActionSelected(R.id.remove) }
                )
            )
        }
    }

    fun showShareSheet(activity: FragmentActivity) {
        videoFile?.let { videoFile ->
            dismissableRef = WeakReference(
                VideoBridge.get().showShareSheet(
                    activity, videoFile, AuthBridge.get().getUserId(), callbackTracker
                )
            )
        }
    }

    /**
     * The video removal menu.
     */
    fun showRemoveMenu(activity: FragmentActivity) {
        // Stored in dialogRef rather than dismissableRef.
        videoFile?.let {
            dialogRef = WeakReference(
                VideoBottomSheet.showRemoveDialog(
                    activity,
                    it,
                    false,
                    callbackTracker,
                    { listener.onActionSelected(R.id.remove) }
                )
            )
        }
    }

    /**
     * Needs no videoFile; the selection goes straight to listener.
     */
    fun showSpeedMenu(activity: FragmentActivity, speed: Float) {
        dismissableRef = WeakReference(
            VideoSpeedBottomSheet.show(activity, speed, listener, callbackTracker)
        )
    }

    fun showQualityMenu(activity: FragmentActivity, quality: Int, maxQuality: List<Int>) {
        dismissableRef = WeakReference(
            VideoQualityBottomSheet.show(activity, quality, maxQuality, listener, callbackTracker)
        )
    }

    fun showLinkSheet(activity: Activity) {
        videoFile?.let {
            // The sheet gets this controller as well as the tracker.
            dismissableRef = WeakReference(
                VideoActionLinkBottomSheet(it, AuthBridge.get(), callbackTracker, this)
                    .show(activity)
            )
        }
    }

    /**
     * Opens nothing tracked here; the cast throws if the bridge is not a VideoBridgeApi.
     */
    fun shareVideo(activity: FragmentActivity) {
        videoFile?.let {
            (VideoBridge.get() as VideoBridgeApi).shareVideo(activity, it, link)
        }
    }

    fun showLinkStats(context: Context) {
        videoFile?.let {
            dismissableRef = WeakReference(
                VideoLinkStatsBottomSheet.createSheet(context, it, callbackTracker)
            )
        }
    }

    fun showSettingsMenu(
        activity: FragmentActivity,
        quality: Int,
        hasSubtitles: Boolean,
        subtitles: Pair<Int, Pair<String, String>>?,
        is360: Boolean,
        @StringRes casterRes: Int
    ) {
        dismissableRef = WeakReference(
            VideoSettingsBottomSheet.show(
                activity, quality, hasSubtitles, subtitles, is360, casterRes, listener, callbackTracker
            )
        )
    }

    fun showSubtitlesMenu(
        activity: FragmentActivity,
        subtitles: Pair<Int, Pair<String, String>>?,
        subtitlesLanguages: SparseArray<Pair<String, String>>
    ) {
        dismissableRef = WeakReference(
            VideoSubtitlesBottomSheet.show(
                activity, subtitles, subtitlesLanguages, listener, callbackTracker
            )
        )
    }

    /**
     * Each reference is cleared after dismissing, so a second call does nothing.
     */
    fun dismissDialogs() {
        dismissableRef.get()?.let {
            it.dismiss()
            dismissableRef.clear()
        }

        dialogRef.get()?.let {
            it.dismiss()
            dialogRef.clear()
        }
    }

    /**
     * True while at least one sheet has reported onShown without a matching onDismissed.
     */
    fun hasActiveCallbacks(): Boolean {
        return callbackTracker.isBusy()
    }

    /**
     * Receives R.id.remove from the remove actions here; the speed, quality, settings and
     * subtitles sheets call it directly.
     */
    interface ActionListener {
        fun onActionSelected(action: Int)
    }

    /**
     * Inner so it reads modalCallback when each event arrives; a later setModalCallback applies to
     * sheets already open.
     */
    inner class CallbackTracker : ModalDialogCallback {
        private var openCount = 0

        override fun onDismissed(dialogTag: String) {
            modalCallback?.onDismissed(dialogTag)
            // Each dismissal lowers the count; a dismissal with no matching onShown would push it
            // below zero, which isBusy still reports as idle.
            openCount--
        }

        fun isBusy(): Boolean {
            return openCount > 0
        }

        override fun onShown(dialogTag: String) {
            modalCallback?.onShown(dialogTag)
            openCount++
        }
    }
}
