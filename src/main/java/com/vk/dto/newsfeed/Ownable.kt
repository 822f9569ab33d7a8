/*
 * Exposes one nullable owner, so callers must handle an entry that has none.
 */
package com.vk.dto.newsfeed

/** An entry shown on behalf of a user or a community. */
interface Ownable {
    val owner: Owner?
}
