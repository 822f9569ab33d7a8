/*
 * Tests and switches bits of one Int in place; when several bits are passed together, they are
 * tested or switched as one.
 */
package com.vk.dto.newsfeed

/** A set of bits (what may be done with an entry, what kind it is), kept as one number. */
class Flags(var value: Int) {

    /**
     * All bits of flag must be set: with value 5 and flag 3 the mask gives 1, not 3, so the result
     * is false.
     */
    fun has(flag: Int): Boolean = value and flag == flag

    fun hasFlag(flag: Int): Boolean = has(flag)

    fun set(flag: Int, on: Boolean) {
        value = if (on) value or flag else value and flag.inv()
    }
}
