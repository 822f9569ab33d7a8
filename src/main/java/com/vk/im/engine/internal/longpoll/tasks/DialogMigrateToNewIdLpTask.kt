/*
 * Moves a dialog from an old id to a new id in local storage. Peer ids for both dialog ids are
 * derived once at construction and reused by every callback. onChanges registers the old contact,
 * the new user and the migration itself. onMissed requests the new user and the new dialog when
 * info lacks them. onInfoLoaded re-keys the stored entries and contacts, then merges the dialog
 * loaded under the new id.
 */
package com.vk.im.engine.internal.longpoll.tasks

import com.vk.im.engine.utils.getMemberId
import com.vk.core.extensions.notContainsKey
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.longpoll.LongPollChanges
import com.vk.im.engine.internal.longpoll.LongPollEntityInfo
import com.vk.im.engine.internal.longpoll.LongPollEntityMissed
import com.vk.im.engine.internal.longpoll.LongPollTask
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.utils.ImDialogsUtils

internal class DialogMigrateToNewIdLpTask(
        private val environment: ImEnvironment,
        private val oldId: Int,
        private val newId: Int
) : LongPollTask() {

    private val oldPeerId = ImDialogsUtils.dialogIdToPeerId(oldId)
    private val newPeerId = ImDialogsUtils.dialogIdToPeerId(newId)

    override fun onChanges(changes: LongPollChanges) {
        changes.addContactId(oldPeerId)
        changes.addUserIdFromCache(newPeerId)
        changes.addDialogMigration(oldId, newId)
    }

    override fun onInfoLoaded(info: LongPollEntityInfo) {
        val storageManager = environment.storageManager
        // The dialog entry is moved to newId before DialogInfoMergeTask runs on the dialog keyed
        // by newId.
        storageManager.dialogsStorage.entryStorageManager.changeDialogId(oldId, newId)
        storageManager.contactsStorage.changePeerId(oldPeerId, newPeerId)

        // The contact is looked up by the member id of the old peer id. If none is found,
        // updateContact receives a null id and a null name.
        val contact = storageManager.contactsStorage.getByIds(listOf(oldPeerId.getMemberId())).get(oldPeerId.getMemberId())
        storageManager.usersStorage.updateContact(newPeerId, contact?.id, contact?.name)

        val dialog = info.dialogs[newId]!!
        DialogInfoMergeTask(dialog).execute(environment)
    }

    override fun onMissed(info: LongPollEntityInfo, missed: LongPollEntityMissed) {
        if (info.users.notContainsKey(newPeerId)) {
            missed.userIds.add(newPeerId)
        }
        if (info.dialogs.notContainsKey(newId)) {
            missed.historyDialogIds.add(newId)
        }
    }
}
