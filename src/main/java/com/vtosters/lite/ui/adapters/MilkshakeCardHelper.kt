package com.vtosters.lite.ui.adapters

/**
 * The feed's cards in the "milkshake" design, where the list draws no cards: its rows lose their
 * card places; the design changes nothing else of a row.
 */
object MilkshakeCardHelper {

    /** The card place of the row at [position]: none while the design is on. */
    @JvmStatic
    fun resolveCardType(milkshake: Boolean, merged: Boolean, cardType: Int, position: Int): Int =
        if (milkshake) 0 else cardType

    /** The item type of the row at [position], the same in either design. */
    @JvmStatic
    fun resolveItemType(milkshake: Boolean, merged: Boolean, itemType: Int, position: Int): Int = itemType
}
