/*
 * A plain mutable holder: dialog stays null until assigned, while profilesInfo starts as an empty
 * instance and can never be null.
 */
package com.vk.im.ui.components.viewcontrollers.dialog_header.info

import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog

/** What the header's info view shows of a dialog: the dialog and the profiles it names. */
class DialogInfo {
    var dialog: Dialog? = null
    var profilesInfo: ProfilesSimpleInfo = ProfilesSimpleInfo()
}
