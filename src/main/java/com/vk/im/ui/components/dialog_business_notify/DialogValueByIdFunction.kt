/*
 * Acts as an Rx mapping step that picks the entry for one fixed dialog id out of an id-keyed
 * dialog map. It turns a bulk lookup result into a single EntityValue.
 */
package com.vk.im.ui.components.dialog_business_notify

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.dialogs.Dialog

import io.reactivex.functions.Function

internal class DialogValueByIdFunction(dialogId: Int) : Function<EntityIntMap<Dialog>, EntityValue<Dialog>> {

    private val dialogId: Int = dialogId

    override fun apply(t: EntityIntMap<Dialog>): EntityValue<Dialog> {
        return t.getEntity(dialogId)
    }

}
