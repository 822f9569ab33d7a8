/*
 * Passes any dismissal of the video options sheet on to the shared VideoBottomSheet.callback with
 * the tag "video_options". Nothing happens while that callback is null.
 */
package com.vk.libvideo.bottomsheet

import android.content.DialogInterface
import com.vk.navigation.ModalDialogCallback

/** Uses [VideoBottomSheet.callback]. */
internal object VideoBottomSheetDismissListener : DialogInterface.OnDismissListener {

    override fun onDismiss(dialog: DialogInterface) {
        VideoBottomSheet.callback?.onDismissed("video_options")
    }
}
