package com.vk.core.ui

/** The space a [MilkshakeDecoration] puts above and below the item at a position. */
interface MilkshakeProvider {
    fun getTopSpacing(position: Int): Int = 0

    fun getBottomSpacing(position: Int): Int = 0
}
