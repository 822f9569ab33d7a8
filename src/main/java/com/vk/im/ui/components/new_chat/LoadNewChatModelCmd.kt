/*
 * Loads the profiles needed for a new-chat screen. The given peer ids and the current member's id
 * are fetched in one request. The result is split into the current member's own profile and a
 * name-sorted list of the others. equals and hashCode depend only on peerIds.
 */
package com.vk.im.ui.components.new_chat

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.utils.getMemberId
import com.vk.im.engine.utils.isContactMember
import com.vk.im.engine.utils.isUserMember
import com.vk.im.engine.utils.collection.toIntCollection

class LoadNewChatModelCmd constructor(
        private val peerIds: List<Int>
) : BaseImEngineCmd<LoadNewChatModelCmd.LoadResult>() {
    // Result class
    class LoadResult constructor(
            val profiles: List<Profile>,
            val profile: Profile
    )

    override fun onExecute(env: ImEnvironment): LoadResult {
        val myId = env.member.id

        /**
         * The current member's id is added so that its profile comes back in the same request. If
         * peerIds already holds it, the id simply appears twice in the list passed on.
         */
        val info = loadProfiles(peerIds + listOf(myId), env)

        /**
         * The non-null assertion throws if the response lacks the current member, so the command
         * fails instead of returning without it. The name sort below ignores case, so "anna" comes
         * before "Boris".
         */
        val profile = info[myId]!!
        /**
         * The current member is dropped from the list, as are contacts that carry a userId. The
         * rest are ordered by name.
         */
        val profiles = ArrayList<Profile>().apply { info.toSimpleInfo().forEachProfile { add(it) } }
                .filterNot { it.memberType == MemberType.USER && it.id == myId }
                .filterNot { it is Contact && it.userId != null }
                .sortedWith(Comparator { o1, o2 -> o1.name().compareTo(o2.name(), true) })

        return LoadResult(profiles, profile)
    }

    private fun loadProfiles(memberIds: List<Int>, env: ImEnvironment): ProfilesInfo {
        val builder = ProfilesInfoGetArgs.Builder().apply {
            setSource(Source.ACTUAL)
            setAwaitNetwork(true)
            setIds(ProfilesIds().apply {
                // Ids are split by kind: user-member ids go in as they are, and contact-member ids
                // are converted with getMemberId first. Ids that pass neither check are not
                // requested.
                addMemberIds(MemberType.USER, memberIds.filter { it.isUserMember() }.toIntCollection())
                val contactIds = memberIds.filter { it.isContactMember() }.map { it.getMemberId() }.toIntCollection()
                addMemberIds(MemberType.CONTACT, contactIds)
            })
        }
        // The command's result is cast to ProfilesInfo, which throws ClassCastException if another
        // type comes back.
        return env.submitCommandDirect(this, ProfilesGetCmd(builder.build())) as ProfilesInfo
    }

    /**
     * List equality is order-sensitive, so commands built from [1, 2] and [2, 1] are not equal and
     * hash differently.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LoadNewChatModelCmd) return false

        if (peerIds != other.peerIds) return false

        return true
    }

    override fun hashCode(): Int {
        return peerIds.hashCode()
    }

    override fun toString(): String {
        return "LoadNewChatModelCmd(peerIds=$peerIds)"
    }
}
