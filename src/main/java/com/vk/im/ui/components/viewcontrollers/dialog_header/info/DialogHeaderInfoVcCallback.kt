/*
 * Every method except onInfoClick has an empty default body. An implementer must write onInfoClick
 * and overrides only the others it handles; the rest do nothing when called.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import android.view.View

/**
 * What the chat header's info view reports to its component. The view itself fires [onInfoClick]
 * (a tap on the name and status) and, from its call menu, [onCallClick]; the rest are the header's
 * further buttons and switches, which no layout of the tree has: they do nothing unless an
 * implementer takes them.
 */
interface DialogHeaderInfoVcCallback {
    /** The header (name and status) was tapped. */
    fun onInfoClick()

    /**
     * The twelve numbered actions share one shape: no arguments and no default behaviour.
     */
    fun onPrimaryAction() {}
    fun onSecondaryAction() {}
    fun onThirdAction() {}
    fun onFourthAction() {}
    fun onFifthAction() {}
    fun onSixthAction() {}
    fun onSeventhAction() {}
    fun onEighthAction() {}
    fun onNinthAction() {}
    fun onTenthAction() {}
    fun onEleventhAction() {}
    fun onTwelfthAction() {}
    fun onHeaderAction() {}
    fun onClose() {}
    fun onMutedChanged(muted: Boolean) {}
    fun onArchivedChanged(archived: Boolean) {}
    fun onUpdateClick() {}
    /**
     * Along with the title, the call carries the view that was tapped.
     */
    fun onMenuClick(view: View, title: String?) {}
    fun onMemberAdminChanged(isAdmin: Boolean) {}
    fun onOwnerClick() {}

    /** A call (a video call with [isVideo]) was chosen in the header's call menu. */
    fun onCallClick(isVideo: Boolean) {}
}
