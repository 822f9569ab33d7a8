/*
 * Reports a dialog count for an optional filter and forwards changerTag to Event.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.dialogs.DialogsFilter

data class OnDialogsCountUpdateEvent(
    private val changerTag: Any?,
    val filter: DialogsFilter?,
    val count: Int
): Event(changerTag)
