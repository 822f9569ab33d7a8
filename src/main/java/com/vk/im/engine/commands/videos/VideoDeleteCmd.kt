/*
 * Removes a video through a single API call and returns that call's boolean result.
 */
package com.vk.im.engine.commands.videos

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.f.j.VideoDeleteApiCmd

/**
 * The video [videoId] of [ownerId] taken from the user's videos (video.delete; the user's own
 * video is deleted); true when it was.
 */
class VideoDeleteCmd(private val videoId: Int, private val ownerId: Int) : BaseImEngineCmd<Boolean>() {

    /**
     * The current member's id is passed along with the video's owner id.
     */
    override fun onExecute(env: ImEnvironment): Boolean =
        env.apiManager.execute(VideoDeleteApiCmd(videoId, env.member.id, true, ownerId))
}
