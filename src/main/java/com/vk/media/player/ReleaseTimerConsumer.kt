/*
 * Acts as a singleton timer consumer that empties the player pool when it fires, if an app context
 * exists; the tick value is ignored.
 */
package com.vk.media.player

import com.vk.core.util.AppContextHolder
import io.reactivex.functions.Consumer

internal class ReleaseTimerConsumer private constructor() : Consumer<Long> {

    companion object {
        val instance = ReleaseTimerConsumer()
    }

    override fun accept(t: Long?) = onTick(t)

    private fun onTick(t: Long?) {
        val context = AppContextHolder.context
        if (context != null) {
            PlayerFactory.instance.releaseAllPlayers()
        }
    }

}
