/*
 * Represents a device contact as a Profile with a name, raw phone strings and an id, sorting by
 * that id.
 */
package com.vk.im.engine.models.contacts

import com.vk.im.engine.models.Profile

data class AndroidContact(
        val name: String,
        val rawPhones: Set<String>,
        override val id: Int
) : Profile {
    override val sortKey: Int
        get() = id

    override fun name(): String = name
}
