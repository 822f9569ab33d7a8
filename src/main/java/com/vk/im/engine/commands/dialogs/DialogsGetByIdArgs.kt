/*
 * Holds the arguments that DialogsGetByIdCmd and DialogsGetByIdExtCmd read, and data class
 * equality covers all four fields, changerTag included.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.models.Source
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.intListOf

/** Which dialogs to get, from where, and the tag that the events of their changes carry. */
data class DialogsGetByIdArgs @JvmOverloads constructor(
    val dialogIds: IntCollection,
    val source: Source = Source.CACHE,
    val awaitNetwork: Boolean = false,
    val changerTag: Any? = null
) {
    @JvmOverloads
    constructor(dialogId: Int, source: Source = Source.CACHE, awaitNetwork: Boolean = false, changerTag: Any? = null) :
        this(intListOf(dialogId), source, awaitNetwork, changerTag)
}
