/*
 * Fetches over the API the entities that a long-poll batch referenced but did not have, and merges
 * them into a shared LongPollEntityInfo. load works through fixed steps: profiles, the newest
 * message of each history dialog, the remaining conversations, chat members, messages by id, and
 * finally online friends. A step is skipped when its id set is empty. The history step also yields
 * dialogs, messages and profiles. For that reason the conversation step first drops the dialog ids
 * that history already covered, so no dialog is requested twice.
 */
package com.vk.im.engine.internal.longpoll

import android.util.SparseArray
import com.vk.api.internal.ApiManager
import com.vk.core.extensions.SparseArrayExtensions
import com.vk.core.util.ThreadUtils
import com.vk.im.engine.internal.api_commands.messages.MessagesGetByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationMembersApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationsByIdApiCmd
import com.vk.im.engine.internal.api_commands.messages.MessagesGetHistoryApiCmd
import com.vk.im.engine.internal.f.d.EmailsGetByIdApiCmd
import com.vk.im.engine.internal.f.f.GroupsGetByIdApiCmd
import com.vk.im.engine.internal.f.h.FriendsGetOnlineApiCmd
import com.vk.im.engine.internal.f.h.UsersGetByIdApiCmd
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.DialogApiModel
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.utils.collection.IntCollection

/**
 * Every request uses lang, extended and offset. The results go into result. The
 * conversationDialogIds collection of source is changed in place by load.
 */
internal class MissedLoader(private val source: LongPollEntityMissed,
                            private val lang: String,
                            private val offset: Int,
                            private val extended: Boolean,
                            private val result: LongPollEntityInfo) {

    /**
     * The results of each blocking apiManager.execute call are merged into result. An exception
     * from any call except the online-friends one propagates out of load, and the later steps are
     * then not run.
     */
    fun load(apiManager: ApiManager) {
        // 1. Загрузить профили - юзеры, емейлы, группы.
        if (source.userIds.isNotEmpty()) {
            val t = apiManager.execute(UsersGetByIdApiCmd(source.userIds, lang, extended))
            SparseArrayExtensions.putAll(result.users, t)
        }
        if (source.emailIds.isNotEmpty()) {
            val t = apiManager.execute(EmailsGetByIdApiCmd.Builder()
                    .also { it.ids(source.emailIds) }
                    .also { it.extended(extended) }
                    .build())
            SparseArrayExtensions.putAll(result.emails, t)
        }
        if (source.groupIds.isNotEmpty()) {
            val t = apiManager.execute(GroupsGetByIdApiCmd(source.groupIds, extended))
            SparseArrayExtensions.putAll(result.groups, t)
        }

        // 2. Загрузить историю
        if (source.historyDialogIds.isNotEmpty()) {
            // Makes one history request per dialog id (see loadHistory).
            val history = loadHistory(apiManager, source.historyDialogIds)
            SparseArrayExtensions.putAll(result.dialogs, history.dialogs)
            // Each latest message is keyed by dialog id here. It is also put into result.messages
            // under its vkId, so the message map holds these alongside the messages from step 5.
            result.dialogLastMessages.putAll(history.latestMsg)
            for (msg in history.latestMsg.values) {
                SparseArrayExtensions.put(result.messages, msg.vkId, msg)
            }

            // Profiles that came with the history responses are merged into the same maps that
            // step 1 filled.
            SparseArrayExtensions.putAll(result.users, history.profiles.users)
            SparseArrayExtensions.putAll(result.emails, history.profiles.emails)
            SparseArrayExtensions.putAll(result.groups, history.profiles.groups)
        }

        // 3. Загрузить диалоги (кроме уже загруженных вместе с историей)
        val conversationIds = source.conversationDialogIds
        // Iterates from the last index down, so removing the current element only shifts elements
        // already visited. For example, with size 3, removing at index 2 leaves indices 1 and 0
        // still valid.
        for (i in conversationIds.size() - 1 downTo 0) {
            val dialogId = conversationIds.get(i)
            if (source.historyDialogIds.contains(dialogId)) {
                conversationIds.remove(dialogId)
            }
        }

        // Checked again after filtering, because every id may have been removed as already covered
        // by history.
        if (source.conversationDialogIds.isNotEmpty()) {
            val t = apiManager.execute(MessagesGetConversationsByIdApiCmd(source.conversationDialogIds, extended, lang))
            SparseArrayExtensions.putAll(result.dialogs, t.dialogs)
        }

        // 4. Загрузить инфу по группам
        if (source.chatsInfoIds.isNotEmpty()) {
            // Makes one members request per chat id. The response is stored under that chat id.
            source.chatsInfoIds.forEach {
                val t = apiManager.execute(MessagesGetConversationMembersApiCmd(it, extended))
                result.chatsInfo.put(it, t)
            }
        }

        // 5. Получить msg по ids
        if (source.messageIds.isNotEmpty()) {
            val messages = apiManager.execute(MessagesGetByIdApiCmd(source.messageIds, extended, lang))
            SparseArrayExtensions.putAll(result.messages, messages)
        }

        if (source.friendsOnlines) {
            // Requests online friends starting at offset, with 100 as the count argument.
            val friendsGetOnlines = FriendsGetOnlineApiCmd(offset, 100, false)
            // On success this holds the response. Any failure other than interruption, including
            // one raised by runWithTimeout, leaves it null instead of failing load.
            result.platformDialogIds = try {
                ThreadUtils.runWithTimeout(500) { apiManager.execute(friendsGetOnlines) }
            } catch (t: InterruptedException) {
                // Не надо обрабатывать InterruptedException, чтобы он пришел на уровень выше.
                throw t
            } catch (t: Exception) {
                // Все остальные ошибки загрузки онлайн инфы - не страшно. Просто не будем показывать
                // значки в диалогах
                null
            }
        }
    }

    /**
     * For each dialog, requests history going BEFORE Int.MAX_VALUE with limit 1, which gives only
     * the newest message. Results are keyed by t.dialog.id from the response, not by the requested
     * id. A dialog with no messages still gets a dialogs entry but no latestMsg entry.
     */
    private fun loadHistory(apiManager: ApiManager, dialogIds: IntCollection) : History {
        val dialogs = SparseArray<DialogApiModel>()
        val latestMsg = HashMap<Int, Msg>()
        val profiles = ProfilesSimpleInfo()
        dialogIds.forEach {
            val cmd = MessagesGetHistoryApiCmd.Builder()
                    .also { cmd -> cmd.dialogId(it) }
                    .also { cmd -> cmd.startFrom(MessagesGetHistoryApiCmd.Mode.BEFORE, Int.MAX_VALUE) }
                    .also { cmd -> cmd.limit(1) }
                    .also { cmd -> cmd.extended(extended) }
                    .build()
            val t = apiManager.execute(cmd)
            val dialogId = t.dialog.id
            val msg = t.msgs.firstOrNull()

            SparseArrayExtensions.put(dialogs, dialogId, t.dialog)
            if (msg != null) {
                latestMsg.put(dialogId, msg)
            }
            profiles.addProfiles(t.profiles)
        }
        return History(dialogs, latestMsg, profiles)
    }

    /**
     * Per-call holder for what loadHistory gathered. load copies its contents into result.
     */
    private data class History(
            val dialogs: SparseArray<DialogApiModel>,
            val latestMsg: Map<Int, Msg>,
            val profiles: ProfilesSimpleInfo)
}
