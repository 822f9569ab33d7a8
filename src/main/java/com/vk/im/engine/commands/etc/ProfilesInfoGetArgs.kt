/*
 * Holds ProfilesGetCmd's arguments. They are built directly, from one member, or through the
 * Builder, whose ids accumulate across setMember and setIds calls.
 */
package com.vk.im.engine.commands.etc

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source

/**
 * What [ProfilesGetCmd] loads: the profile ids by kind, where from, whether to wait for the
 * network, the tag of the profile events it posts, and whether stored profiles are loaded anew.
 */
data class ProfilesInfoGetArgs(
    val ids: ProfilesIds,
    val source: Source = Source.CACHE,
    val isAwaitNetwork: Boolean = false,
    val changerTag: Any? = null,
    val isRefresh: Boolean = false
) {

    /**
     * Takes one member, with the remaining settings at their defaults.
     */
    constructor(member: Member, source: Source) : this(ProfilesIds().apply { addMember(member) }, source)

    /**
     * The Builder's defaults match the constructor's: CACHE, no network wait, no tag and no
     * refresh.
     */
    class Builder {
        private val ids = ProfilesIds()
        private var source = Source.CACHE
        private var awaitNetwork = false
        private var changerTag: Any? = null
        private var refresh = false

        fun setMember(member: Member) = apply { ids.addMember(member) }

        // Adds to the ids gathered so far rather than replacing them.
        fun setIds(ids: ProfilesIds) = apply { this.ids.addAll(ids) }

        fun setSource(source: Source) = apply { this.source = source }

        fun setAwaitNetwork(awaitNetwork: Boolean) = apply { this.awaitNetwork = awaitNetwork }

        fun setChangerTag(changerTag: Any?) = apply { this.changerTag = changerTag }

        fun setRefresh(refresh: Boolean) = apply { this.refresh = refresh }

        fun build() = ProfilesInfoGetArgs(ids, source, awaitNetwork, changerTag, refresh)
    }
}
