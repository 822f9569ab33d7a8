/*
 * With ACTUAL, the stored members are first replaced by the server's list. Either way, the stored
 * members are then read, the current user is dropped, their profiles are resolved and the members
 * are filtered by name. Profiles follow the same source rule: ACTUAL stays ACTUAL, anything else
 * reads the cache.
 */
package com.vk.im.engine.commands.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.internal.api_commands.messages.MessagesGetConversationMembersApiCmd
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Suggestion
import java.util.Locale

/**
 * Whom to mention in a chat: the chat's members (but the user) whose name or a word of it starts
 * with [query], with their profiles. From the cache, the stored members (none stored: the list is
 * marked expired, so the caller asks the server); from the server (Source.ACTUAL),
 * messages.getConversationMembers, whose members are stored.
 */
class DialogGetMentionSuggestionCmd(
    private val dialogId: Int,
    private val query: String,
    private val from: Source,
    private val awaitNetwork: Boolean,
    private val tag: Any?
) : BaseImEngineCmd<Suggestion>() {

    override fun onExecute(env: ImEnvironment): Suggestion {
        val entries = env.storageManager.dialogsStorage.entryStorageManager
        if (from == Source.ACTUAL) {
            val chat = env.apiManager.execute(MessagesGetConversationMembersApiCmd(dialogId, true))
            // Stored before the read below, so the filter always works on storage, not on the raw
            // answer.
            entries.setMembers(dialogId, chat.list)
        }
        // The current user is excluded by comparing ids only.
        val members = entries.getMembers(dialogId).map { it.member }.filter { it.id != env.member.id }
        val profiles = env.submitCommandDirect(this, ProfilesGetCmd(ProfilesInfoGetArgs.Builder()
            .setIds(ProfilesIds().addMembers(members))
            .setSource(if (from == Source.ACTUAL) Source.ACTUAL else Source.CACHE)
            .setAwaitNetwork(awaitNetwork)
            .setChangerTag(tag)
            .build()))
        // Trimmed and lowercased with the default locale, the same one used on names, so matching
        // ignores case.
        val prefix = query.trim().lowercase(Locale.getDefault())
        // A member with no profile is matched against an empty name, so it passes only when the
        // prefix is empty.
        val matching = members.filter { member -> matches(profiles.findProfile(member)?.name().orEmpty(), prefix) }
        // Expired only when read from cache and empty; e.g. a cached chat with no stored members,
        // or whose only stored member is the current user, gives an empty expired value, while an
        // empty server answer is not expired.
        val stored = members.isNotEmpty() || from == Source.ACTUAL
        return Suggestion(EntityValue<List<Member>>(matching, !stored), profiles)
    }

    /**
     * True when any space-separated word starts with the prefix; e.g. "anna maria" matches "mar"
     * but not "nna". An empty prefix matches all, and a prefix holding a space never matches,
     * since no word contains one.
     */
    private fun matches(name: String, prefix: String): Boolean =
        prefix.isEmpty() || name.lowercase(Locale.getDefault()).split(' ').any { it.startsWith(prefix) }

    override fun toString() = "DialogGetMentionSuggestionCmd(dialogId=$dialogId, query=$query, from=$from)"
}
