/*
 * Stores a dialog's read marks from incoming and outgoing values. doExecute first evens out in and
 * out for the dialog with oneself. It then picks a read-till value: the forced one, one computed
 * from message storage, or none. Fixed tills, read till, last read and forced till are all written
 * in one transaction. The task returns false only when neither in nor out was given.
 */
package com.vk.im.engine.internal.merge.dialogs

import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.internal.k.MergeTask
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.MemberType
import kotlin.math.max

/**
 * Задача на мердж, необходимый для установки ReadTill для диалога.
 */
class DialogReadTillMergeTask(
    private val dialogId: Int,
    private val readTillIn: Int? = null,
    private val readTillOut: Int? = null,
    private val forcedTill: Int? = null
) : MergeTask<Boolean>() {

    private fun calculateTill(env: ImEnvironment, dialogId: Int, lastReadMsgVkId: Int): Int =
        env.storageManager.msgsStorage.calculateReadTill(dialogId, lastReadMsgVkId)

    /**
     * A null value means leave storage untouched. The same holds for saveLastRead and
     * saveForcedTill.
     */
    private fun saveReadTill(env: ImEnvironment, dialogId: Int, tillIn: Int?) {
        if (tillIn != null) {
            env.storageManager.dialogsStorage.entryStorageManager.setReadTill(dialogId, tillIn)
        }
    }

    /**
     * Both values are written in one call when both are present; otherwise only the one given is
     * written.
     */
    private fun saveFixedTill(env: ImEnvironment, dialogId: Int, tillIn: Int?, tillOut: Int?) {
        val dialogsStorage = env.storageManager.dialogsStorage.entryStorageManager
        if (tillIn != null && tillOut != null) {
            dialogsStorage.setFixedTill(dialogId, tillIn, tillOut)
        } else if (tillIn != null) {
            dialogsStorage.setFixedTillIn(dialogId, tillIn)
        } else if (tillOut != null) {
            dialogsStorage.setFixedTillOut(dialogId, tillOut)
        }
    }

    private fun isUserMember(dialogId: Int, member:Member): Boolean {
        return member.matches(MemberType.USER, dialogId)
    }

    private fun saveForcedTill(env: ImEnvironment, dialogId: Int, till: Int?) {
        if (till != null) {
            env.storageManager.dialogsStorage.entryStorageManager.setForcedTill(dialogId, till)
        }
    }

    private fun saveLastRead(env: ImEnvironment, dialogId: Int, tillIn: Int?) {
        if (tillIn != null) {
            env.storageManager.dialogsStorage.entryStorageManager.setLastRead(dialogId, tillIn)
        }
    }

    override fun doExecute(env: ImEnvironment): Boolean {
        // Если не пришло ни in, ни out, то сохранять нечего.
        if (readTillIn == null && readTillOut == null) return false

        val member: Member = Member.fromUserId(env.config.userId)

        // В диалоге с самим собой in и out выравниваются по большему из них.
        val isWithSelf = isUserMember(dialogId, member)

        // Missing values count as 0. Example: in is 50 and out is 70. With oneself, both become
        // 70; otherwise they stay 50 and 70.
        val limit = max(readTillIn ?: 0, readTillOut ?: 0)
        val fixedTillIn = if (isWithSelf) limit else readTillIn
        val fixedTillOut = if (isWithSelf) limit else readTillOut

        return env.storageManager.runInTransaction { dep ->
            val readTill: Int? = when {
                // Если пришел forced параметр, берем его.
                forcedTill != null -> forcedTill
                // Иначе считаем по пришедшему in.
                fixedTillIn != null -> {
                    // In the dialog with oneself, read till is stored as 0 instead of being
                    // computed from messages.
                    when (isWithSelf) {
                        true -> 0
                        else -> calculateTill(env, dialogId, fixedTillIn)
                    }
                }
                else -> null
            }
            saveFixedTill(env, dialogId, fixedTillIn, fixedTillOut)
            saveReadTill(env, dialogId, readTill)
            // Last read and forced till both take fixedTillIn, so an out-only update leaves them
            // unchanged.
            saveLastRead(env, dialogId, fixedTillIn)
            saveForcedTill(env, dialogId, fixedTillIn)
            // Inside the transaction, the result is true even when readTill ended up null and was
            // not saved.
            true
        }
    }
}
