/*
 * Maps a chosen position to the avatar action at that index and passes it to the optional
 * listener. Positions holding null are ignored, and an out-of-range position throws.
 */
package com.vk.im.ui.components.viewcontrollers.popup

import com.vk.im.ui.components.common.AvatarAction

private class DelegateDialogsAvatarActionsListener(
        private val contentIds: List<AvatarAction?>,
        private val onSelectListener: ((AvatarAction) -> Unit)?
) : (Int) -> Unit {
    override operator fun invoke(whichItem: Int) {
        onItemSelected(whichItem)
    }

    fun onItemSelected(whichItem: Int) {
        val contentId = contentIds[whichItem]
        if (contentId != null) onSelectListener?.invoke(contentId)
    }
}
