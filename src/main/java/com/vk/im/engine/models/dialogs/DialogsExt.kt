/*
 * Pairs a dialog map with shared profile info to build single-dialog views.
 */
package com.vk.im.engine.models.dialogs

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityWithId
import com.vk.im.engine.models.ProfilesInfo

data class DialogsExt(
    val dialogs: EntityIntMap<Dialog>,
    val info: ProfilesInfo
) {
    /**
     * The expired flag is true when the id is in the map's expired set.
     */
    fun getDialog(dialogId: Int) = DialogExt(EntityWithId(dialogId, dialogs.getValue(dialogId), dialogs.expired.contains(dialogId)), info)
}
