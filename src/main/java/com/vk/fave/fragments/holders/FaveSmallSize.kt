/*
 * Gives each row style its picture edge in dp, which FaveSmallHolder applies as both width and
 * height.
 */
package com.vk.fave.fragments.holders

/** The picture of a saved item's small row: a small or a bigger one beside the text, or a square one. */
enum class FaveSmallSize(val pictureDp: Int) {
    SMALL(48), BIG(72), SQUARE(64)
}
