/*
 * Carries the latest background sync state, which may be null, as an event.
 */
package com.vk.im.engine.events

import com.vk.im.engine.models.ImBgSyncState

data class OnBgSyncStateUpdateEvent(
    val bgSyncState:ImBgSyncState?
): Event()
