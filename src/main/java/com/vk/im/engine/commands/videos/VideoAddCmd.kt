/*
 * Adds a video to the current user's videos through a single API call and returns that call's
 * boolean result.
 */
package com.vk.im.engine.commands.videos

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.f.j.VideoAddApiCmd

/** The video [videoId] of [ownerId] added to the user's videos (video.add); true when it was. */
class VideoAddCmd(private val videoId: Int, private val ownerId: Int) : BaseImEngineCmd<Boolean>() {

    override fun onExecute(env: ImEnvironment): Boolean =
        env.apiManager.execute(VideoAddApiCmd(videoId, ownerId, true))
}
