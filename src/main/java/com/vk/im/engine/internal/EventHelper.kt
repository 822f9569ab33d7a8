/*
 * Turns changes to messages, dialogs, profiles, attachments and bot actions into engine events and
 * posts them through the environment. Each public method either wraps its arguments straight into
 * an event or first reads current data with a synchronous direct command and wraps the result.
 * Those commands fetch dialogs by id, groups by id, messages by local id and a filter's enabled
 * state. Single-id, list and profile-info variants funnel into shared sparse-array, map or
 * id-collection paths. Null or empty input is dropped before posting in the dialog-id, user, group
 * and email array paths, while the map variants post whatever they get.
 */
package com.vk.im.engine.internal

import android.util.SparseArray
import android.util.SparseIntArray
import com.vk.core.extensions.isNotNullOrEmpty
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.commands.dialogs.DialogsFilterEnabledCmd
import com.vk.im.engine.commands.dialogs.DialogsGetByIdArgs
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.commands.groups.GroupsGetByIdCmd
import com.vk.im.engine.commands.messages.MsgGetByIdCmd
import com.vk.im.engine.events.Event
import com.vk.im.engine.events.OnAccountInfoUpdateEvent
import com.vk.im.engine.events.OnAttachUpdateEvent
import com.vk.im.engine.events.OnAttachUploadCancelEvent
import com.vk.im.engine.events.OnAttachUploadDoneEvent
import com.vk.im.engine.events.OnAttachUploadProgressEvent
import com.vk.im.engine.events.OnBotBtnRequestFailedEvent
import com.vk.im.engine.events.OnBotCallbackReceivedEvent
import com.vk.im.engine.events.OnCacheInvalidateEvent
import com.vk.im.engine.events.OnDialogOrderUpdateEvent
import com.vk.im.engine.events.OnDialogUpdateEvent
import com.vk.im.engine.events.OnDialogsCountUpdateEvent
import com.vk.im.engine.events.OnDialogsFilterEnabledUpdateEvent
import com.vk.im.engine.events.OnMsgFailedEvent
import com.vk.im.engine.events.OnMsgSendEvent
import com.vk.im.engine.events.OnMsgUpdateEvent
import com.vk.im.engine.events.OnProfilesUpdateEvent
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.account.AccountInfo
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.conversations.BotButtonAction
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.emails.Email
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgIdType
import com.vk.im.engine.models.users.User
import com.vk.im.engine.utils.collection.IntCollection
import com.vk.im.engine.utils.collection.IntCollectionUtils
import com.vk.im.engine.utils.collection.toIntCollection

/**
 * Builds engine events and sends them through [ImEnvironment].
 */
class EventHelper(private val environment: ImEnvironment)
{
    fun onProfilesUpdate(event: Any?, profilesInfo: ProfilesSimpleInfo)
    {
        // Splits the profile info into up to three separate events, one each for users, emails and
        // groups. Each kind is skipped when null or empty, so info that holds only users posts a
        // single event.
        onUsersSparseUpdate(event, profilesInfo.users)
        onEmailsUpdate(event, profilesInfo.emails)
        onGroupsUpdate(event, profilesInfo.groups)
    }

    fun onDialogUpdateNoOwner(dialogId: Int)
    {
        // Passes a null event, then follows the onDialogsUpdate path, so the dialog is read
        // through DialogsGetByIdCmd before anything is posted.
        onDialogSingleUpdate(null, dialogId)
    }

    fun onCacheInvalidate(owner: Any?)
    {
        // The reason is always COMPLICATED_DB_CHANGE here, whatever the caller changed.
        environment.postEvent(this, OnCacheInvalidateEvent(owner, OnCacheInvalidateEvent.Reason.COMPLICATED_DB_CHANGE))
    }

    fun onMsgsUpdate(event: Any?, msgList: Collection<Msg>)
    {
        // Groups messages by dialog id and keeps only their local ids. For example, messages
        // (dialog 5, local 10), (dialog 5, local 11) and (dialog 7, local 3) become 5 -> [10, 11]
        // and 7 -> [3]. All of them go out in one event, and an empty list still posts an event
        // with an empty array.
        val map = msgList
                .groupBy { it.dialogId }
                .mapValues { entry -> entry.value.map { it.localId } }
                .mapValues { entry -> entry.value.toIntCollection() }
        // local ids of the changed messages, keyed by dialog id
        val array = SparseArray<IntCollection>(map.size)
        for ((dialogId, localIds) in map)
        {
            array.put(dialogId, localIds)
        }
        environment.postEvent(this, OnMsgUpdateEvent(event, array))
    }

    fun onMsgUpdate(event: Any?, msg: Msg)
    {
        environment.postEvent(this, OnMsgUpdateEvent(event, msg.dialogId, msg.localId))
    }

    fun onMsgsMapUpdate(event: Any?, msgs: EntityIntMap<Msg>)
    {
        // Only the map's cachedValues are handed on, so they are posted together, grouped by
        // dialog, as in onMsgsUpdate.
        onMsgsUpdate(event, msgs.cachedValues)
    }

    fun onAttachUpdate(attach: Attach)
    {
        // Wraps the attach with a null second argument.
        environment.postEvent(this, OnAttachUpdateEvent(attach, null))
    }

    fun onMsgIdsUpdate(event: Any?, msgIds: SparseIntArray)
    {
        // Posts one event per entry rather than one batched event, so a three-entry array posts
        // three events. Each key is used as the dialog id and each value as the local id, the same
        // argument order as onMsgUpdate.
        for (i in 0.until(msgIds.size()))
        {
            environment.postEvent(this, OnMsgUpdateEvent(event, msgIds.keyAt(i), msgIds.valueAt(i)))
        }
    }

    fun onMsgLocalIdUpdate(msgId: Int)
    {
        // Uses a null event and reads the message from storage before posting.
        onMsgLocalIdsUpdate(null, msgId)
    }

    fun onMsgLocalIdsUpdate(event: Any?, msgLocalId: Int)
    {
        // Synchronously looks the message up in the cache by local id and posts whatever the
        // command returns.
        val msgs = environment.submitCommandDirect(this, MsgGetByIdCmd(MsgIdType.LOCAL_ID, msgLocalId, Source.CACHE))
        onMsgsMapUpdate(event, msgs)
    }

    fun onDialogsUpdate(event: Any?, dialogIds: IntCollection)
    {
        // An empty collection posts nothing and also skips the dialog lookup that building the
        // event would trigger.
        if (!dialogIds.isEmpty())
        {
            environment.postEvent(this, createDialogUpdateEvent(event, dialogIds))
        }
    }

    fun onDialogSingleUpdate(event: Any?, dialogId: Int)
    {
        onDialogsUpdate(event, IntCollectionUtils.single(dialogId))
    }

    fun onDialogMapUpdate(event: Any?, dialogs: EntityIntMap<Dialog>)
    {
        // Posts the given dialogs as they are, with no lookup and no empty check.
        environment.postEvent(this, OnDialogUpdateEvent(event, dialogs))
    }

    fun onAccountInfoUpdate(event: Any?, accountInfo: EntityValue<AccountInfo>)
    {
        environment.postEvent(this, OnAccountInfoUpdateEvent(event, accountInfo))
    }

    fun onDialogOrderUpdate(sender: Any?, event: Any?, weight: Weight, dialogId: Int)
    {
        // Unlike the other methods here, the sender is supplied by the caller rather than being
        // this helper.
        environment.postEvent(sender, createDialogOrderUpdateEvent(event, weight, dialogId))
    }

    fun onUsersSparseUpdate(event: Any?, users: SparseArray<User>?)
    {
        // Null or empty arrays are dropped, so no empty profile event is posted.
        if (users.isNotNullOrEmpty())
        {
            environment.postEvent(this, createUsersArrayEvent(event, users))
        }
    }

    fun onUsersUpdate(event: Any?, users: Collection<User>)
    {
        if (users.isNotEmpty())
        {
            // Re-keys the users by their id into a sparse array. If two users share an id, the
            // later one overwrites the earlier. An empty collection returns before this point and
            // posts nothing.
            val array = SparseArray<User>(users.size)
            for (it in users)
            {
                array.put(it.id, it)
            }
            onUsersSparseUpdate(event, array)
        }
    }

    fun onUsersMapUpdate(event: Any?, users: EntityIntMap<User>)
    {
        // Posts even when the map is empty, unlike the array and collection variants.
        environment.postEvent(this, createUsersMapEvent(event, users))
    }

    fun onGroupsUpdate(event: Any?, groups: SparseArray<Group>?)
    {
        if (groups.isNotNullOrEmpty())
        {
            environment.postEvent(this, createGroupsArrayEvent(event, groups))
        }
    }

    fun onGroupsMapUpdate(event: Any?, groups: EntityIntMap<Group>)
    {
        environment.postEvent(this, createGroupsMapEvent(event, groups))
    }

    fun onGroupUpdate(event: Any?, groupId: Int)
    {
        // The group is fetched from the cache by id, so the event carries stored data rather than
        // data from the caller.
        environment.postEvent(this, createGroupUpdateEvent(event, groupId))
    }

    fun onEmailsUpdate(event: Any?, emails: SparseArray<Email>?)
    {
        if (emails.isNotNullOrEmpty())
        {
            environment.postEvent(this, createEmailsUpdateEvent(event, emails))
        }
    }

    fun onEmailsMapUpdate(event: Any?, emails: EntityIntMap<Email>)
    {
        environment.postEvent(this, createEmailsMapEvent(event, emails))
    }

    fun onDialogsFilterEnabledUpdate(dialogsFilter: DialogsFilter)
    {
        // Reads the filter's enabled state from the cache synchronously, then posts it together
        // with the filter and a null event.
        val v = environment.submitCommandDirect(this, DialogsFilterEnabledCmd(dialogsFilter, Source.CACHE))
        environment.postEvent(this, OnDialogsFilterEnabledUpdateEvent(null, dialogsFilter, v))
    }

    fun onDialogsCountUpdate(dialogsFilter: DialogsFilter, dialogsCount: Int)
    {
        // The count is posted as given, with no cache lookup.
        environment.postEvent(this, OnDialogsCountUpdateEvent(null, dialogsFilter, dialogsCount))
    }

    fun onMsgSend(localId: Int, msgWithHistory: List<Msg>)
    {
        // The message list is passed through without checks or copying here.
        environment.postEvent(this, OnMsgSendEvent(null, localId, msgWithHistory))
    }

    fun onMsgFailed(localId: Int, code: Int, error: Throwable)
    {
        environment.postEvent(this, OnMsgFailedEvent(null, localId, code, error))
    }

    fun onBotCallbackReceived(dialogId: Int, botOwnerId: Int, action: BotButtonAction?)
    {
        environment.postEvent(this, OnBotCallbackReceivedEvent(dialogId, botOwnerId, action))
    }

    fun onBotBtnRequestFailed(error: Throwable?)
    {
        environment.postEvent(this, OnBotBtnRequestFailedEvent(error))
    }

    fun onAttachUploadProgress(localId: Int, globalId: Int, progress: Int)
    {
        environment.postEvent(this, OnAttachUploadProgressEvent(localId, globalId, progress))
    }

    fun onAttachUploadDone(globalId: Int)
    {
        environment.postEvent(this, OnAttachUploadDoneEvent(globalId))
    }

    fun onAttachUploadCancel(globalId: Int)
    {
        environment.postEvent(this, OnAttachUploadCancelEvent(globalId))
    }

    private fun createGroupsUpdateEvent(event: Any?, groups: IntCollection): Event
    {
        // Builds a profiles event holding only groups, loaded from the cache for all the given
        // ids.
        return OnProfilesUpdateEvent(event,
                groups = environment.submitCommandDirect(this, GroupsGetByIdCmd(groups, Source.CACHE))
        )
    }

    private fun createGroupUpdateEvent(event: Any?, groupId: Int): Event
    {
        // Wraps the single id in a one-element collection so it reuses the batch lookup.
        return createGroupsUpdateEvent(event, IntCollectionUtils.single(groupId))
    }

    private fun createUsersMapEvent(event: Any?, users: EntityIntMap<User>) =
            OnProfilesUpdateEvent(event, users = users)

    private fun createGroupsMapEvent(event: Any?, groups: EntityIntMap<Group>) =
            OnProfilesUpdateEvent(event, groups = groups)

    private fun createEmailsMapEvent(event: Any?, emails: EntityIntMap<Email>) =
            OnProfilesUpdateEvent(event, emails = emails)

    private fun createUsersArrayEvent(event: Any?, users: SparseArray<User>) =
            OnProfilesUpdateEvent(event, users = users)

    private fun createGroupsArrayEvent(event: Any?, groups: SparseArray<Group>) =
            OnProfilesUpdateEvent(event, groups = groups)

    private fun createEmailsUpdateEvent(event: Any?, emails: SparseArray<Email>) =
            OnProfilesUpdateEvent(event, emails = emails)

    private fun createDialogUpdateEvent(event: Any?, dialogIds: IntCollection) =
            OnDialogUpdateEvent(event, environment.submitCommandDirect(this, DialogsGetByIdCmd(DialogsGetByIdArgs(dialogIds))))

    private fun createDialogOrderUpdateEvent(event: Any?, weight: Weight, dialogId: Int) =
            OnDialogOrderUpdateEvent(event, weight, dialogId)
}
