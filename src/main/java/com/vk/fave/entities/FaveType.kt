/*
 * Maps each kind of saved item that can be requested on its own to the name the server expects,
 * read through apiName.
 */
package com.vk.fave.entities

/** The kinds of saved items that fave.get can be limited to, by the server's item_type name. */
enum class FaveType(val apiName: String) {
    PRODUCT("product"), LINK("link")
}
