/*
 * Consumer that ignores each emitted queue, because dismiss has already saved it in doOnNext.
 */
package com.vk.music.k

import core.utils.common.collections.EvictingQueue

import io.reactivex.functions.Consumer

internal object NoOpQueueConsumer : Consumer<EvictingQueue<String>> {
    override fun accept(t: EvictingQueue<String>) {

    }
}
