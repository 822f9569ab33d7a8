/*
 * Reports a dialog filter's enabled flag, wrapped in a nullable EntityValue, for an optional
 * filter, with changerTag forwarded to Event.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.dialogs.DialogsFilter

data class OnDialogsFilterEnabledUpdateEvent(
    private val changerTag: Any?,
    val filter: DialogsFilter?,
    val enabled: EntityValue<Boolean>?
): Event(changerTag)
