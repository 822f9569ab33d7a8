/*
 * fromInt maps an unknown stored number, for example 5, back to NONE.
 */
package com.vk.im.engine.models.attaches

/** The shop a link's product comes from; stored by its number. */
enum class Merchant(val id: Int) {
    NONE(0),
    ALIEXPRESS(1);

    companion object {
        @JvmStatic
        fun fromInt(id: Int): Merchant = values().firstOrNull { it.id == id } ?: NONE
    }
}
