/*
 * Runs a search over peers or messages, either in local search storage or through a server
 * request, and packs the matching dialogs, messages, a dialog-by-id array and profile data into a
 * Result. onExecute picks the path: a blank query returns an empty result, the CACHE source reads
 * storage, and any other source goes to the network. The cache path tokenizes the query, loads
 * profiles and cached dialogs for the found ids, then orders the peer dialogs. The network path
 * queues a hint refresh, runs MsgSearchApiCmd, saves the reply through MsgSearchSaveCmd and reads
 * the dialogs back from what was saved.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.extensions.containsKey
import com.vk.core.extensions.SparseArrayExtensions.emptySparseArray
import com.vk.core.extensions.filter
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.internal.api_commands.messages.MsgSearchApiCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.contacts.Contact
import com.vk.im.engine.models.conversations.Peer
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.utils.MsgSearchTokenizer
import com.vk.im.engine.utils.collection.toIntSet
import com.vk.im.engine.utils.isChatPeer
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder

/**
 * Команда поиска сообщений
 */
class MsgSearchExtCmd(
    private val query: String,
    private val source: Source,
    private val searchMode: SearchMode = SearchMode.PEERS,
    private val limit: Int = 20,
    private val msgsOffset: Int = 0,
    private val beforeDate: Long? = null,
    private val peerId: Int? = null,
    private val awaitNetwork: Boolean = false
) : BaseImEngineCmd<MsgSearchExtCmd.Result>() {

    override fun toString(): String {
        return "MsgSearchExtCmd(query=$query, source=$source, searchMode=$searchMode, limit=$limit," +
                " msgsOffset=$msgsOffset, beforeDate=$beforeDate, peerId=$peerId," +
                " awaitNetwork=$awaitNetwork)"
    }

    /**
     * Combines the same eight fields that equals compares, using a multiplier of 31. A null
     * beforeDate or peerId adds 0, and awaitNetwork adds 1 or 0, so any two commands that are
     * equal also get the same hash.
     */
    override fun hashCode(): Int {
        var result = query.hashCode()
        result = 31 * result + source.hashCode()
        result = 31 * result + searchMode.hashCode()
        result = 31 * result + limit.hashCode()
        result = 31 * result + msgsOffset.hashCode()
        result = 31 * result + (beforeDate?.hashCode() ?: 0)
        result = 31 * result + (peerId?.hashCode() ?: 0)
        result = 31 * result + (if (awaitNetwork) 1 else 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            if (other is MsgSearchExtCmd) {
                query == other.query && source == other.source && searchMode == other.searchMode &&
                        limit == other.limit && msgsOffset == other.msgsOffset && beforeDate == other.beforeDate &&
                        peerId == other.peerId && awaitNetwork == other.awaitNetwork
            } else {
                false
            }
        }
    }

    /**
     * Any source other than CACHE collapses to ACTUAL. This value only controls the source used by
     * the profile request in loadProfiles.
     */
    private val effectiveSource = if (source == Source.CACHE) Source.CACHE else Source.ACTUAL


    override fun onExecute(env: ImEnvironment): Result {
        return when {
            // A blank query, whether empty or only whitespace, never touches storage or the
            // network. Both completeness flags come back true.
            query.isBlank() -> Result(emptyList(), emptyList(), emptySparseArray(), ProfilesSimpleInfo(), true, true)
            source == Source.CACHE -> loadFromCache(env)
            else -> loadFromNetwork(env)
        }
    }

    /**
     * Merges the profile ids that MsgRelatedProfilesFinder takes from the messages with the
     * non-chat ids in chatMemberFrom. Chat peer ids are left out here because they are resolved as
     * dialogs. If no ids remain, it returns an empty ProfilesSimpleInfo and never submits
     * ProfilesGetCmd.
     */
    private fun loadProfiles(env: ImEnvironment, msgs: List<Msg>, chatMemberFrom: Collection<Int>): ProfilesSimpleInfo {
        val existingMembersIds = ProfilesIds().apply {
            chatMemberFrom.filter { !isChatPeer(it) }.forEach { addMember(Member(it)) }
        }
        val msgsProfilesIds = MsgRelatedProfilesFinder.find(msgs)
        val profilesMsgsFromIds = ProfilesIds().apply {
            addAll(msgsProfilesIds)
            addAll(existingMembersIds)
        }
        if (profilesMsgsFromIds.isEmpty()) {
            return ProfilesSimpleInfo()
        }
        val args = ProfilesInfoGetArgs.Builder().apply {
            setAwaitNetwork(awaitNetwork)
            setSource(effectiveSource)
            setIds(profilesMsgsFromIds)
        }.build()

        val profiles: ProfilesInfo = env.submitCommandDirect(this, ProfilesGetCmd(args))
        return profiles.toSimpleInfo()
    }

    /**
     * Runs MsgSearchSaveCmd synchronously. loadFromNetwork reads the saved dialogs and profile
     * info from the returned DialogsExt.
     */
    private fun saveSearchResult(env: ImEnvironment, result: MsgSearchApiCmd.Result) : DialogsExt {

        return env.submitCommandDirect(this, MsgSearchSaveCmd(result))
    }

    /**
     * Собирает диалоги найденных пиров, без повторов, упорядоченные через DialogPriorityComparator
     */
    private fun collectDialogs(
        dialogPeers: List<Peer>,
        dialogsMap: EntityIntMap<Dialog>,
        formProfiles: ProfilesSimpleInfo
    ): List<Dialog> {
        // A chat peer is kept only if dialogsMap has it. Any other peer needs a profile in
        // formProfiles, or it is dropped.
        return dialogPeers.mapNotNull { peer ->
            if (peer.type == PeerType.CHAT) {
                dialogsMap.getValue(peer.dialogId)
            } else {
                if (formProfiles.hasPeer(peer)) {
                    val profile = formProfiles.get(peer.dialogId)
                    // Контакт с привязанным пользователем заменяется профилем этого пользователя
                    val contactUserId = (profile as? Contact)?.userId
                    // If a contact's linked userId has no profile in formProfiles, realProfile is
                    // null and the peer is dropped.
                    val realProfile = if (contactUserId != null) formProfiles.get(contactUserId) else profile

                    realProfile?.let {
                        val profileId = it.id
                        // A profile with no known dialog still appears in the result, as a new
                        // Dialog that carries only its id.
                        dialogsMap.getValue(profileId) ?: (Dialog().apply {
                            id = profileId
                        })
                    }
                } else null
            }
        }.distinct().sortedWith(DialogPriorityComparator())
    }

    private fun loadFromCache(env: ImEnvironment): Result {
        val stor = env.storageManager.searchStorage
        val tokens = MsgSearchTokenizer.tokenize(query, false)


        val dialogPeersSet = mutableSetOf<Int>()
        val peers: MutableList<Peer> = mutableListOf<Peer>()
        var msgs: MutableList<Msg> = mutableListOf<Msg>()

        // The two modes are exclusive. For any other searchMode, both lists stay empty, and the
        // result has no peers or messages.
        if (searchMode == SearchMode.PEERS) {
            // Asks for one more row than limit. Only the message count is later checked against
            // this, and the peer list is kept untrimmed.
            peers += stor.searchPeers(tokens.rusTokens, tokens.engTokens, 0, true, limit + 1)
            dialogPeersSet.addAll(peers.map { peer -> peer.dialogId })
        }
        if (searchMode == SearchMode.MESSAGES) {
            msgs +=
                    stor.searchMsgs(tokens.rusTokens, tokens.engTokens, peerId = peerId, offset = msgsOffset, limit = limit + 1, ofEachType = true)
            dialogPeersSet += msgs.map { msg -> msg.dialogId }
        }
        val formProfiles = loadProfiles(env, msgs, dialogPeersSet)

        // Dialogs are always read from the cache here, for both peer and message ids.
        val dialogsMap: EntityIntMap<Dialog> = env.submitCommandDirect(
            this, DialogsGetByIdCmd(
                DialogsGetByIdArgs(
                    dialogIds = dialogPeersSet.toIntSet(),
                    source = Source.CACHE
                )
            )
        )

        // Uses the peers in storage order. Message-mode results leave peers empty, so dialogs is
        // then empty too.
        val dialogs: List<Dialog> = collectDialogs(peers, dialogsMap, formProfiles)

        // Оставляем только сообщения, диалоги которых есть в кэше
        msgs = msgs.filter { msg -> dialogsMap.cached.containsKey(msg.dialogId) }.toMutableList()

        val cache = dialogsMap.cached
        // The full flag is computed after messages with uncached dialogs were removed. With limit
        // 20, 21 rows are requested. If 21 come back, 21 < 21 is false, but if two of them are
        // filtered out, 19 < 21 is true. fullResultForPeers is always true on this path.
        return Result(dialogs, msgs, cache, formProfiles, msgs.size < limit + 1, true)
    }

    private fun loadFromNetwork(env: ImEnvironment): Result {
        // Only queues an asynchronous hint load once the hint TTL has passed, so the search does
        // not wait for it.
        MsgSearchLoadHintsCmd.loadHintsIfNeeded(env)

        // Запрашиваем сообщения с сервера
        var cmd = MsgSearchApiCmd(query, searchMode, limit, msgsOffset, beforeDate ?: 0, peerId ?: 0, awaitNetwork, env.languageCode)
        // A null beforeDate or peerId was passed to the request as 0.
        val apiRes = env.apiManager.execute(cmd)
        // Сохраняем результаты
        val result = saveSearchResult(env, apiRes)
        // Only MsgFromUser instances from the reply are kept; other Msg types are dropped.
        val msgs = apiRes.msgs.filterIsInstance<MsgFromUser>()


        val dialogsCache: SparseArray<Dialog> = result.dialogs.cached
        // Keeps only the cached entries whose type is 0.
        val filteredDialogs = dialogsCache.filter { it.type == 0 }
        val dialogs = mutableListOf<Dialog>()
        // Follows the server's order of apiRes.dialogs and skips any dialog that the save step did
        // not put in cached. Unlike the cache path, no priority sort is applied.
        for (dialog in apiRes.dialogs) {
            val cachedDialog = result.dialogs.cached.get(dialog.id)
            if (cachedDialog != null) {
                dialogs.add(cachedDialog)
            }
        }

        // Both completeness flags come straight from the server reply.
        return Result(dialogs, msgs, filteredDialogs, result.info.toSimpleInfo(), apiRes.fullResultForMsgs, apiRes.fullResultForPeers)
    }

    /**
     * peers is the ordered list of dialogs for found peers. dialogs maps dialog ids to Dialog
     * objects.
     */
    data class Result(
        val peers: List<Dialog>,
        val msgs: List<Msg>,
        val dialogs: SparseArray<Dialog>,
        val profiles: ProfilesSimpleInfo,
        val fullResultForMsgs: Boolean,
        val fullResultForPeers: Boolean
    )

    /**
     * Gives priority 0 to a chat whose chatSettings are null or mark the user as a member, and
     * priority 1 to everything else. The sort is ascending, so those chats come first. For
     * example, a chat with isMember false and a user dialog both get 1 and compare as 0, so
     * Kotlin's stable sort keeps their order. Passing anything that is not a Dialog throws
     * ClassCastException at the cast.
     */
    private class DialogPriorityComparator<T> : Comparator<T> {

        override fun compare(o1: T, o2: T): Int {

            val d1 = o1 as Dialog
            // The elvis binds tighter than the ||, so a missing isMember counts as false.
            val firstDialogMemberChat = d1.isChat() && (d1.chatSettings == null
                    || d1.chatSettings?.isMember ?: false)
            val firstPriority = if (firstDialogMemberChat) 0 else 1

            val d2 = (o2 as Dialog)
            val secondDialogMemberChat = d2.isChat() && (d2.chatSettings == null
                    || d2.chatSettings?.isMember ?: false)
            val secondPriority = if (secondDialogMemberChat) 0 else 1

            return firstPriority.compareTo(secondPriority)
        }
    }
}
