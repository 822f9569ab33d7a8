/*
 * On a successful unignore, ignores the returned flag, marks the entry as no longer ignored and
 * fires event 101 for it on the newsfeed event bus.
 */
package com.vk.newsfeed.holders

import com.vk.dto.newsfeed.entries.NewsEntry
import com.vk.newsfeed.controllers.NewsfeedController
import io.reactivex.functions.Consumer

internal class UnignoreSuccessHandler(private val entry: NewsEntry) : Consumer<Boolean> {
    override fun accept(aBoolean: Boolean?) {
        onUnignored(aBoolean)
    }

    private fun onUnignored(aBoolean: Boolean?) {
        entry.setIgnored(false)
        NewsfeedController.eventBus().fire(101, entry)
    }
}
