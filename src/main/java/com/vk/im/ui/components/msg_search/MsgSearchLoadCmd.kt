/*
 * Runs one message search through the engine and packs the outcome into a new MsgSearchState. The
 * search itself goes through a nested MsgSearchExtCmd built once per instance, and its messages
 * are formatted into titles and user content using the query's tokens. When the query is empty,
 * hint and recent dialogs are also fetched and their profiles folded into the same profile set.
 * Equality and hashing rest only on the nested command.
 */
package com.vk.im.ui.components.msg_search

import android.util.SparseArray
import com.vk.core.extensions.putAll
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.contacts.HintDialogsGetCmd
import com.vk.im.engine.commands.contacts.RecentDialogsGetCmd
import com.vk.im.engine.commands.messages.MsgSearchExtCmd
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.utils.MsgSearchTokenizer
import com.vk.im.ui.components.dialogs_list.formatters.MsgSearchFormatter

class MsgSearchLoadCmd(
    private val query: String,
    val searchMode: SearchMode = SearchMode.PEERS,
    private var source: Source = Source.NETWORK,
    private val count: Int = 20,
    private val offset: Int = 0,
    private val peerId: Long? = null,
    private val startMsgId: Int? = null,
    private val awaitNetwork: Boolean = false
): BaseImEngineCmd<MsgSearchState>() {

    /**
     * Built once from the constructor values, with peerId converted from Long to Int for this
     * command.
     */
    private val extCmd = MsgSearchExtCmd(query, source, searchMode, count, offset, peerId = peerId?.toInt(), awaitNetwork = awaitNetwork)

    override fun onExecute(env: ImEnvironment): MsgSearchState {
        val result = env.submitCommandDirect(this, extCmd)
        val searchTokens = MsgSearchTokenizer.tokenize(query).tokens
        // The flag is true only when there is no start message; the returned pair holds user
        // content first and titles second, as the merge call below shows.
        val pair = MsgSearchFormatter.format(
            result.msgs,
            env.member,
            { it.vkId },
            startMsgId == null,
            result.profiles,
            searchTokens
        )

        val profiles = ProfilesSimpleInfo(result.profiles)

        // Hint and recent dialogs are shown only while the query is empty
        val hintDialogsJob = if (query.isEmpty()) loadHintDialogs(env) else null
        val recentDialogsJob = if (query.isEmpty()) loadRecentDialogs(env) else null

        profiles.mergeIfNotNull(hintDialogsJob?.profiles?.toSimpleInfo())
        profiles.mergeIfNotNull(recentDialogsJob?.profiles?.toSimpleInfo())

        return MsgSearchState(query = query, startMsgId = startMsgId, mode = searchMode)
            .also {
                it.member = env.member
                it.messagesLoaded = result.fullResultForMsgs
                it.peersLoaded = result.fullResultForPeers
                it.source = source
                it.hintDialogs = hintDialogsJob?.dialogs.orEmpty()
                it.recentDialogs = recentDialogsJob?.dialogs.orEmpty()
                val dialogs = result.peers
                // Peers go in first, then the entries from result.dialogs are added into the same
                // id map.
                val dialogsById = SparseArray<Dialog>(dialogs.size)
                dialogs.forEach { dialog -> dialogsById.put(dialog.id, dialog) }
                dialogsById.putAll(result.dialogs)
                it.merge(
                    dialogs,
                    profiles,
                    dialogsById,
                    result.msgs,
                    pair.second,
                    pair.first
                )
            }
    }

    private fun loadHintDialogs(env: ImEnvironment): HintDialogsGetCmd.Result {
        // Uses the same source and awaitNetwork as the main search.
        val localFirst = HintDialogsGetCmd(10, source, awaitNetwork)
        return env.submitCommandDirect(this, localFirst)
    }

    private fun loadRecentDialogs(env: ImEnvironment): RecentDialogsGetCmd.Result {
        val localFirst = RecentDialogsGetCmd(10, source, awaitNetwork)
        return env.submitCommandDirect(this, localFirst)
    }

    /**
     * Keeps every other constructor value, but count falls back to 20 unless given; for example, a
     * command with count 50 copied with only a new source gets count 20.
     */
    fun copyWith(
        source: Source,
        count: Int = 20
    ): MsgSearchLoadCmd {
        return MsgSearchLoadCmd(
            query, searchMode, source, count, offset, peerId, startMsgId, awaitNetwork
        )
    }

    /**
     * Only the nested search commands are compared, so startMsgId, which that command never
     * receives, plays no part in equality.
     */
    override fun equals(other: Any?): Boolean {
        return extCmd == (other as? MsgSearchLoadCmd)?.extCmd
    }

    /**
     * Derived from the same nested command as equals, so commands that are equal also hash
     * equally.
     */
    override fun hashCode(): Int = extCmd.hashCode() + 31

    override fun toString(): String = "MsgSearchLoadCmd[$extCmd]"
}
