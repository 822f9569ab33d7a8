/*
 * Passes null to the pick callback when the modal dialog is cancelled.
 */
package com.vk.market.attached

import com.vk.core.dialogs.bottomsheet.ModalDialogInterface
import com.vk.dto.tags.Tag

class CancelListener(private val onPick: (Tag?) -> Unit) : ModalDialogInterface.OnCancelListener {

    override fun onCancel() {
        onPick(null)
    }
}
