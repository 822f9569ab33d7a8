/*
 * Builds and shows a modal sheet with link statistics for one video. An
 * ActionLinkStatViewController starts loading stats for the file, then its view becomes the
 * sheet's custom view. The show listener reports the tag "video_link_stats_bottom_sheet" to the
 * caller's ModalDialogCallback. The dismiss listeners tie the controller's disposal to the sheet
 * closing.
 */
package com.vk.libvideo.bottomsheet

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.vk.core.dialogs.bottomsheet.ModalBottomSheet
import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.dto.common.VideoFile
import com.vk.libvideo.R
import com.vk.libvideo.bottomsheet.d.a.a.ActionLinkStatViewController
import com.vk.navigation.ModalDialogCallback

object VideoLinkStatsBottomSheet {

    fun createSheet(context: Context, file: VideoFile, callback: ModalDialogCallback): ModalBottomSheet {
        // Loading starts before the view exists, so createView below runs on a controller that
        // already has the file.
        val controller = ActionLinkStatViewController().apply { loadStats(file) }
        val builder = ModalBottomSheet.Builder(context).apply {
            setTitle(R.string.video_action_link_stat_sheet_title)
            setOnDismissListener(LinkStatsDismissListener(callback))
            setOnShowListener(LinkStatsSheetListener(callback))
            // The FrameLayout is a fresh parent that is not attached to anything, passed only to
            // satisfy createView's signature.
            setCustomView(controller.createView(LayoutInflater.from(context), FrameLayout(context)))
            setOnDismissListener(LinkStatsControllerDismissListener(controller))
            setContentSnapStrategy()
        }
        // The same tag string is passed to the callback by both listener classes, so shown and
        // dismissed events match this sheet.
        return builder.show("video_link_stats_bottom_sheet")
    }

    /**
     * Public and stateless apart from the callback; it reports only the show event.
     */
    class LinkStatsSheetListener(private val callback: ModalDialogCallback) : ModalDialogInterface.OnShowListener {
        override fun onShow(sheet: ModalBottomSheet) {
            callback.onShown("video_link_stats_bottom_sheet")
        }
    }

    private class LinkStatsDismissListener(private val callback: ModalDialogCallback) : DialogInterface.OnDismissListener {

        override fun onDismiss(dialog: DialogInterface) {
            callback.onDismissed("video_link_stats_bottom_sheet")
        }
    }

    /**
     * Calls dispose on the controller when the sheet is dismissed, so the controller's lifetime
     * ends with the sheet's.
     */
    private class LinkStatsControllerDismissListener(val controller: ActionLinkStatViewController) :
        DialogInterface.OnDismissListener {
        override fun onDismiss(dialog: DialogInterface) {
            controller.dispose()
        }
    }
}
