/*
 * Bundles the dialog and message entities tied to an attachment with the profiles needed to
 * present them. The profiles are private and are exposed only through dialogExt, which builds a
 * new DialogExt on each access.
 */
package com.vk.im.engine.models.attaches

import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.PinnedMsg

class AttachRelatedEntities(
    val dialog: EntityValue<Dialog> = EntityValue(),
    val msg: EntityValue<Msg> = EntityValue(),
    private val profiles: ProfilesInfo = ProfilesInfo()
) {

    /**
     * Returns null when the dialog entity holds no value; otherwise it pairs that dialog with the
     * stored profiles.
     */
    val dialogExt: DialogExt?
        get() {
            val dialog = this.dialog.value ?: return null
            return DialogExt(dialog, profiles)
        }

    /**
     * Null when either the dialog value or its pinned message is absent.
     */
    val pinnedMsg: PinnedMsg?
        get() = dialog.value?.pinnedMsg

    /**
     * All three fields take part, including the private profiles, and hashCode uses the same ones.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AttachRelatedEntities) return false

        if (dialog != other.dialog) return false
        if (msg != other.msg) return false
        if (profiles != other.profiles) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dialog.hashCode()
        result = 31 * result + msg.hashCode()
        result = 31 * result + profiles.hashCode()
        return result
    }

    override fun toString(): String {
        return "AttachRelatedEntities(dialog=$dialog, msg=$msg, profiles=$profiles)"
    }

}
