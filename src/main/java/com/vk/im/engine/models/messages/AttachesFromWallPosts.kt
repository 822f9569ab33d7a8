/*
 * Exposes a wall attachment's own attach list as a lazy sequence, without copying it.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachWall

object AttachesFromWallPosts : Function1<AttachWall, Sequence<Attach>> {
    override fun invoke(wall: AttachWall): Sequence<Attach> {
        return wall.attachList.asSequence()
    }
}
