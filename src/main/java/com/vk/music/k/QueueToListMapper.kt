/*
 * Converts the loaded suggestion queue into a List with toList, keeping the queue's iteration
 * order, for load.
 */
package com.vk.music.k

import core.utils.common.collections.EvictingQueue

import io.reactivex.functions.Function

internal object QueueToListMapper : Function<EvictingQueue<String>, List<String>> {
    override fun apply(t: EvictingQueue<String>): List<String> {
        return t.toList()
    }
}
