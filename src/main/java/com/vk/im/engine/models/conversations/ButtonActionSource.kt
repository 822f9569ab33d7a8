/*
 * Identifies a pressed button either by dialog peer id and position, or by message local id and
 * bot id.
 */
package com.vk.im.engine.models.conversations

/** Where a bot button that was pressed sits: the keyboard under the composer of a dialog, at a position. */
sealed class ButtonActionSource {
    class DoubleHeightLayout(val peerId: Int, val position: Int) : ButtonActionSource()

    /** A keyboard inside a message: the message (its local id) and the bot whose it is. */
    class VariableHeightLayout(val msgLocalId: Int, val botId: Int) : ButtonActionSource()
}
