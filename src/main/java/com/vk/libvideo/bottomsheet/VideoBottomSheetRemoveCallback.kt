/*
 * Calls VideoBottomSheet.removeCallback when invoked, and does nothing while it is null.
 */
package com.vk.libvideo.bottomsheet

internal object VideoBottomSheetRemoveCallback : () -> Unit {
    override fun invoke() {
        VideoBottomSheet.removeCallback?.invoke()
    }
}
