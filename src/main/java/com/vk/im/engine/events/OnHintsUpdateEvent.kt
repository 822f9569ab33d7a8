/*
 * Carries a nullable list of hint profiles, with changerTag forwarded to Event.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.Profile

data class OnHintsUpdateEvent(
    val hints: List<Profile>?,
    private val changerTag: Any?
): Event(changerTag)
