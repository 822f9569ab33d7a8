/*
 * Keeps stored state through a sync. syncProfiles reads the profile cache synchronously and asks
 * for a background server load only when the cache lacks some of the ids. syncMsg moves the stored
 * copy's local id and weight onto the server's copy. mergeMsg then pairs attaches by exact class
 * and id, so each local attach state survives the replacement.
 */
package com.vk.im.engine.internal.match

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

/** The profiles that the message shows (its sender, the senders of its nested messages, ...). */
internal val MsgFromUser.profiles: ProfilesIds
    get() = MsgRelatedProfilesFinder.find(this)

/**
 * Carries what only this device knows of stored content over to the same content as the server
 * sends it again.
 */
object CommonSyncLogic {

    /** Profiles of [ids] that no store holds are loaded in the background (posted when they come). */
    fun syncProfiles(env: ImEnvironment, ids: ProfilesIds) {
        // An empty set costs no command at all.
        if (ids.isEmpty()) return
        // The direct cache read returns at once; its result tells which ids no store holds.
        val cached = env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs(ids, Source.CACHE)))
        // The server load runs only when something is missing, and it is not awaited.
        if (cached.hasMissed()) env.submitCommandAsync(ProfilesGetCmd(ProfilesInfoGetArgs(ids, Source.ACTUAL)))
    }

    fun syncFrom(env: ImEnvironment, from: Member) = syncProfiles(env, ProfilesIds().apply { addMember(from) })

    /** [fresh] (from the server) takes the place of [stored]: it keeps the stored local id, weight and attaches' local state. */
    fun syncMsg(env: ImEnvironment, fresh: Msg, stored: Msg) {
        // With the same local id and weight, saving the fresh message overwrites the stored row
        // and keeps its place in the history.
        fresh.localId = stored.localId
        fresh.weight = stored.weight
        // Attaches merge only when both messages carry user content; otherwise only the id and
        // weight move over.
        if (fresh is WithUserContent && stored is WithUserContent) mergeMsg(fresh, stored)
    }

    /**
     * Each attach of [fresh] (from the server) that [stored] holds too (same kind and id) keeps
     * the stored one's local id and local files, with the server's content.
     */
    fun mergeMsg(fresh: WithUserContent, stored: WithUserContent) {
        // Nothing changes when the fresh list cannot be modified in place.
        val freshAttaches = fresh.attachList as? MutableList ?: return
        for (i in freshAttaches.indices) {
            val attach = freshAttaches[i] as? AttachWithId ?: continue
            // The first stored attach of the very same class and id wins; the cast holds because
            // the classes are equal.
            val storedAttach = stored.attachList.firstOrNull { it.javaClass == attach.javaClass && (it as AttachWithId).id == attach.id }
                ?: continue
            // The entry is replaced at the same index, so the attaches keep their order.
            freshAttaches[i] = AttachMatcher.mergeAttach(storedAttach, attach)
        }
    }
}
