/*
 * Pairs an int-keyed message map with profile info; both start empty.
 */
package com.vk.im.engine.models.messages

import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo

class MsgsExt(
    val messages: EntityIntMap<Msg> = EntityIntMap(),
    val profiles: ProfilesInfo = ProfilesInfo()
)
