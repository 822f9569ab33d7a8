/*
 * Keeps one row count per block in a fixed array of six entries, and derives positions by summing
 * them.
 */
package com.vk.menu

/**
 * The sizes of the menu's consecutive blocks (main items, services, VK Pay, games header, games, birthdays):
 * a block's end position is the sum of its own size and the sizes of the blocks before it.
 */
class MenuBlocksAndIndexes {

    private val sizes = IntArray(BLOCK_COUNT)

    /** The position just past [block]. */
    fun endOf(block: Int): Int {
        // Sums the sizes of blocks 0 through block inclusive. With sizes 3, 2 and 4, endOf(1) is 5
        // and endOf(2) is 9. A block outside 0..5 throws ArrayIndexOutOfBoundsException.
        var end = 0
        for (i in 0..block) end += sizes[i]
        return end
    }

    /** Adds [count] rows to [block]. */
    fun grow(block: Int, count: Int) {
        // Counts are added as given, with no check of their sign or range.
        sizes[block] += count
    }

    /** Empties [block]. */
    fun clear(block: Int) {
        sizes[block] = 0
    }

    companion object {
        const val BLOCK_COUNT = 6
    }
}
