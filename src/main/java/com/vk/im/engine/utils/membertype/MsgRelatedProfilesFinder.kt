/*
 * Collects into one ProfilesIds every member that a set of messages refers to. Every overload
 * funnels into the Collection version, so the rules live in one loop.
 */
package com.vk.im.engine.utils.membertype

import com.vk.core.extensions.values
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.attaches.AttachWall
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.models.messages.WithMember
import com.vk.im.engine.models.messages.WithUserContent

/** The profiles that messages show: their authors, the members of service messages, the authors of nested messages and of wall posts. */
object MsgRelatedProfilesFinder {

    fun find(history: MsgHistory): ProfilesIds = find(history.list)

    fun find(msg: Msg): ProfilesIds = find(listOf(msg))

    /**
     * Only the messages held in the map's cached part are read.
     */
    fun find(msgs: EntityIntMap<Msg>): ProfilesIds = find(msgs.cached.values())

    fun find(msgs: Collection<Msg>): ProfilesIds = ProfilesIds().apply {
        msgs.forEach { msg ->
            addMember(msg.from)
            if (msg is WithMember) addMember(msg.member)
            // Both walks happen only for messages with user content; other kinds give just their
            // sender and, if WithMember, their member.
            if (msg is WithUserContent) msg.forEachNested(true) { addMember(it.from) }
            // A wall post shows its author and the wall it stands on.
            if (msg is WithUserContent) msg.forEachAttach(true) {
                if (it is AttachWall) {
                    // Both wall ids go through Member.fromPublicId and are not added as raw ints.
                    addMember(Member.fromPublicId(it.fromId))
                    addMember(Member.fromPublicId(it.ownerId))
                }
            }
        }
    }
}
