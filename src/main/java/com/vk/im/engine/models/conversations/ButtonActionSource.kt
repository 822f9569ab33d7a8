package com.vk.im.engine.models.conversations

/** Where a bot button that was pressed sits: the keyboard under the composer of a dialog, at a position. */
sealed class ButtonActionSource {
    class DoubleHeightLayout(val peerId: Int, val position: Int) : ButtonActionSource()
}
