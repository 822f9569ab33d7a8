/*
 * Events from the new-chat view: row taps, removals, photo buttons and whether a title is typed.
 */
package com.vk.im.ui.components.new_chat

/** What the new-chat screen's view ([CreateChatVC], its rows) hands on to its owner. */
interface VcCallback {
    fun onUserClick(id: Int)
    fun onUserRemoveClick(id: Int)
    fun onTakePhotoClick()
    fun onChoosePhotoClick()
    fun onTitleChanged(hasTitle: Boolean)
}
