/*
 * Turns outgoing user input into local message models that are ready to be sent. buildMsgs splits
 * a long body, graffiti, other attaches and forwarded messages into as many messages as the size
 * limits need. Every piece goes through buildMsgFull, which fills a MsgFromUser in SENDING state
 * with fresh local and random ids from the environment. formatOutgoingText prepares the text on
 * its own path by resolving @ and * mentions against stored members. prepareAttaches,
 * buildForwardedMsgs and createReplyMsg build the attach, forwarded and reply inputs, each stamped
 * with new local ids.
 */
package com.vk.im.engine.commands.messages

import androidx.annotation.RestrictTo
import com.vk.core.extensions.values
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.AttachSendUtil
import com.vk.im.engine.internal.storage.utils.StringMatchStrategy
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.attaches.AttachGraffiti
import com.vk.im.engine.models.attaches.AttachSyncState
import com.vk.im.engine.models.attaches.AttachWithId
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.MsgSyncState
import com.vk.im.engine.models.messages.NestedMsg
import com.vk.im.engine.utils.isChatPeer
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.metrics.eventtracking.VkTracker
import java.util.LinkedList
import java.util.regex.Pattern

@RestrictTo(RestrictTo.Scope.LIBRARY)
object MsgBuildHelper {

    // Matches "@domain" or "*domain" mentions that are not already part of a "[...|...]" link
    private val mentionPattern = Pattern.compile("(?<![|\\S])([*@])([a-zA-Z0-9_]+)")

    private fun getCurrentUserId(env: ImEnvironment): Int {
        return env.config.userId
    }

    /**
     * Matching is exact. When several members match, the first one from storage is used, and no
     * match gives null, so the mention stays as typed.
     */
    private fun findMemberByDomain(env: ImEnvironment, domain: String): Member? {
        val list = env.storageManager.membersStorage.searchByDomain(domain, StringMatchStrategy.STRICT)
        return if (list.isEmpty()) null else list[0]
    }

    private fun buildMsgSimple(
            env: ImEnvironment,
            dialogId: Int,
            body: String?,
            guid: String?,
            nested: NestedMsg?,
            payload: String?,
            trackCode: String?,
            config: MsgSendConfig
    ): Msg {
        return buildMsgFull(env, dialogId, body, guid, null, null, nested, payload, trackCode, config)
    }

    private fun buildMsgFull(
            env: ImEnvironment,
            dialogId: Int,
            body: String?,
            guid: String?,
            attachments: List<Attach>?,
            attachFwdMsgs: List<NestedMsg>?,
            nested: NestedMsg?,
            payload: String?,
            trackCode: String?,
            config: MsgSendConfig
    ): Msg {
        // Forwarded messages come first and the reply is appended last. For example, two forwarded
        // messages plus a reply give a list of three with the reply at index 2, and null or empty
        // inputs give an empty list.
        val nestedMsgs: List<NestedMsg> = if (attachFwdMsgs != null && attachFwdMsgs.isNotEmpty() && nested != null) {
            ArrayList<NestedMsg>().also {
                it.addAll(attachFwdMsgs)
                it.add(nested)
            }
        } else if (attachFwdMsgs != null && attachFwdMsgs.isNotEmpty()) {
            attachFwdMsgs.toList()
        } else if (nested != null) {
            arrayListOf(nested)
        } else {
            arrayListOf()
        }

        return MsgFromUser().apply {
            localId = env.nextLocalId()
            // The message has no server id here, so localId and randomId are what identify it.
            vkId = Msg.EMPTY_ID
            this.dialogId = dialogId
            randomId = env.nextRandomId()
            time = env.currentTime
            // The merge task of the local history places it.
            weight = Weight.default
            from = env.member
            isIncoming = false
            isImportant = false
            title = ""
            // Null text inputs become empty strings, so a built message never holds a null body,
            // guid, payload or track code.
            this.body = body ?: ""
            this.guid = guid ?: ""
            attachList = attachments?.toMutableList() ?: ArrayList()
            nestedList = nestedMsgs.toMutableList()
            this.payload = payload ?: ""
            this.trackCode = trackCode ?: ""
            syncState = MsgSyncState.SENDING
            phaseId = getCurrentUserId(env)
            // A missing TTL becomes 0.
            expireTtl = (config.expireTtlMs ?: 0).toInt()
            deleteTtl = (config.deleteTtlMs ?: 0).toInt()
            isSilent = config.silent
        }
    }

    private fun buildAttachMsg(
            env: ImEnvironment,
            dialogId: Int,
            attachments: List<Attach>,
            nested: NestedMsg?,
            payload: String?,
            trackCode: String?,
            config: MsgSendConfig
    ): Msg {
        return buildMsgFull(env, dialogId, null, null, attachments, null, nested, payload, trackCode, config)
    }

    /**
     * The link always uses the club prefix. Its title comes from the groups storage, with the
     * member's signed id as the fallback, so id 5 titled Team gives [club5|Team].
     */
    private fun buildMemberLink(env: ImEnvironment, member: Member): String {
        val id = member.id
        val title = getMemberTitle(env, member)
        return "[club$id|$title]"
    }

    private fun buildMemberLinkWithText(env: ImEnvironment, member: Member, text: String): String {
        return buildMemberLink(env, member) + " " + text
    }

    private fun buildMemberLinkByType(member: Member, text: String): String? {
        val id = member.id
        return when (member.type) {
            MemberType.USER -> "[id$id|$text]"
            MemberType.GROUP -> "[club$id|$text]"
            else -> null
        }
    }

    /**
     * Overwrites the local id of the message and of every nested message and attach the two walks
     * visit, using fresh values from env.nextLocalId().
     */
    private fun generateUniqueLocalIds(env: ImEnvironment, msg: NestedMsg) {
        msg.localId = env.nextLocalId()
        msg.forEachNested(true) { it.localId = env.nextLocalId() }
        msg.forEachAttach(true) { it.localId = env.nextLocalId() }
    }

    private fun buildNestedMsg(
            env: ImEnvironment,
            dialogId: Int,
            attachFwdMsgs: List<NestedMsg>,
            nested: NestedMsg?,
            payload: String?,
            trackCode: String?,
            config: MsgSendConfig
    ): Msg {
        return buildMsgFull(
                env,
                dialogId,
                null,
                null,
                null,
                attachFwdMsgs,
                nested,
                payload,
                trackCode,
                config
        )
    }

    private fun getMemberTitle(env: ImEnvironment, member: Member): String {
        val group = env.storageManager.groupsStorage.getByIds(listOf(member.id)).get(member.id)
        return group?.title ?: member.getSignedId().toString()
    }

    @JvmStatic
    fun resolveMentions(env: ImEnvironment, text: String): String {
        if (text.isEmpty()) {
            return text
        }

        // Each replacement puts the typed mention right after a '|', and the lookbehind in
        // mentionPattern stops it from matching again, so the loop ends. Mentions with no stored
        // member or an unsupported type are skipped on every pass.
        var result = text
        var replaced: Boolean
        // The scan restarts after every replacement because the text has changed
        do {
            replaced = false
            val matcher = mentionPattern.matcher(result)
            while (matcher.find()) {
                // Group 0 is the whole mention with its sign, and group 2 is only the domain.
                val name = matcher.group(0)
                val domain = matcher.group(2)
                val member = findMemberByDomain(env, domain)

                if (member != null) {
                    val resolved = buildMemberLinkByType(member, name)
                    if (resolved != null) {
                        result = result.replaceRange(matcher.start(), matcher.end(), resolved)
                        replaced = true
                        break
                    }
                }
            }
        } while (replaced)

        return result
    }

    fun createReplyMsg(env: ImEnvironment, msg: Msg): NestedMsg {
        // Wraps the message as a REPLY and renumbers its local ids, the same way FWD messages are
        // handled.
        return NestedMsg(msg, NestedMsg.Type.REPLY).also { generateUniqueLocalIds(env, it) }
    }

    fun formatOutgoingText(
            env: ImEnvironment,
            dialogId: Int,
            body: String,
            source: MsgSendSource
    ): String {
        // Strips every character up to ' ' (spaces and control characters) from both ends.
        val paddedBody = body.trim { it <= ' ' }

        val resolvedBody = resolveMentions(env, paddedBody)
        // In a chat with a group Sender source, the result is the sending group's link, a space
        // and body.
        if (isChatPeer(dialogId) && source is MsgSendSource.Sender) {
            val extSender = source.group
            val member = extSender.toMember()
            return buildMemberLinkWithText(env, member, body)
        }
        return resolvedBody
    }

    fun buildMsgs(
            env: ImEnvironment,
            dialogId: Int,
            body: String,
            guid: String?,
            payload: String?,
            trackCode: String?,
            attachments: List<Attach>,
            fwdMsgs: List<NestedMsg>,
            nested: NestedMsg?,
            config: MsgSendConfig
    ): List<Msg> {
        // Graffiti are taken out so each one can go in a message of its own. The other attaches
        // keep their order.
        val graffities = attachments.filterIsInstance<AttachGraffiti>().toMutableList()
        val msgAttaches = attachments.toMutableList().apply { removeAll(graffities) }

        // A message holds at most 4000 body characters, one graffiti, 10 other attaches or 99
        // forwarded messages. An empty body gives no chunks.
        val bodyChunks = body.chunked(4000)
        val graffityChunks = graffities.chunked(1)
        val attachChunks = msgAttaches.chunked(10)
        val nestedChunks = fwdMsgs.chunked(99)
        val list = ArrayList<Msg>()

        // splitSize is the largest chunk count. For example, a 9000-character body gives 3 chunks
        // and 12 attaches give 2, so splitSize is 3. If every input is empty it is 0, and the
        // split branch returns an empty list.
        val splitSize = maxOf(bodyChunks.size, graffityChunks.size, attachChunks.size, nestedChunks.size)
        // A single message is used only when every group fits in one chunk and graffiti is not
        // mixed with other attaches. In that case a graffiti takes the attach slot ahead of the
        // other attaches. A short body with one graffiti and one photo still splits into three
        // messages.
        if (splitSize == 1 && (graffityChunks.isEmpty() || attachChunks.isEmpty())) {
            list.add(
                    buildMsgFull(
                            env,
                            dialogId,
                            bodyChunks.firstOrNull(),
                            guid,
                            graffityChunks.firstOrNull() ?: attachChunks.firstOrNull(),
                            nestedChunks.firstOrNull(),
                            nested,
                            payload,
                            trackCode,
                            config
                    )
            )
            return list
        } else {
            // The reply is queued once, so only the first message built carries it, and later
            // polls return null. Messages are built in this order: body, graffiti, attaches,
            // forwarded, and all of them share the same guid, payload and track code.
            val nestedQueue = LinkedList<NestedMsg>().also {
                if (nested != null) {
                    it.add(nested)
                }
            }
            bodyChunks.forEach {
                list.add(buildMsgSimple(env, dialogId, it, guid, nestedQueue.poll(), payload, trackCode, config))
            }
            graffityChunks.forEach {
                list.add(buildAttachMsg(env, dialogId, it, nestedQueue.poll(), payload, trackCode, config))
            }
            attachChunks.forEach {
                list.add(buildAttachMsg(env, dialogId, it, nestedQueue.poll(), payload, trackCode, config))
            }
            nestedChunks.forEach {
                list.add(buildNestedMsg(env, dialogId, it, nestedQueue.poll(), payload, trackCode, config))
            }

            return list
        }
    }

    /**
     * The result is ordered by ascending vkId whatever the order of msgIds, and each message is
     * wrapped as FWD with renumbered local ids.
     */
    fun buildForwardedMsgs(env: ImEnvironment, msgIds: IntCollection): List<NestedMsg> {
        if (msgIds.isEmpty()) {
            return emptyList()
        }
        return msgIds
                .let { env.storageManager.msgsStorage.getByVkIds(it) }
                .let { list -> list.values().sortedBy { it.vkId } }
                .map { NestedMsg(it, NestedMsg.Type.FWD) }
                .onEach { generateUniqueLocalIds(env, it) }
    }

    fun prepareAttaches(env: ImEnvironment, attaches: List<Attach>): List<Attach> {
        if (attaches.isEmpty()) {
            return emptyList()
        } else {
            // Each input attach gives exactly one output, in the same order.
            val list = ArrayList<Attach>()

            for (src in attaches) {
                try {
                    val dest = AttachSendUtil.prepareAttach(env, src)
                    // An AttachWithId without its server id yet is marked for upload; any other
                    // attach is marked done as is.
                    val needUpload = src is AttachWithId && !src.isValid()
                    dest.localId = env.nextLocalId()
                    dest.syncState = if (needUpload) AttachSyncState.UPLOAD_REQUIRED else AttachSyncState.DONE
                    list.add(dest)
                } catch (e: Exception) {
                    val dest = src.copy()
                    dest.localId = env.nextLocalId()
                    dest.syncState = AttachSyncState.ERROR
                    list.add(dest)
                    VkTracker.logException(e)
                }
            }

            return list
        }
    }
}
