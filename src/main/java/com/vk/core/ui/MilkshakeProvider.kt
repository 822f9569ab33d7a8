/*
 * Per-position spacing callbacks for MilkshakeDecoration. Every default is zero, so an implementer
 * overrides only the gaps it needs.
 */
package com.vk.core.ui

/** The space a [MilkshakeDecoration] puts above and below the item at a position. */
interface MilkshakeProvider {
    fun getTopSpacing(position: Int): Int = 0

    fun getBottomSpacing(position: Int): Int = 0

    /** 0 for an item inside a card; another value for the first item of a card, which gets [getItemSpacing] above it. */
    fun getViewTypeForPosition(position: Int): Int = 0

    fun getItemSpacing(position: Int): Int = 0
}
