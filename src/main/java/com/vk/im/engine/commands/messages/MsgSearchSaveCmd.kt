/*
 * Saves the result of a message search API call. Profiles and dialog infos are merged into
 * storage, then turned into Dialog models with their themes. The dialogs are written to search
 * storage either as hints or as plain dialogs. They are returned keyed by dialog id, together with
 * the merged profiles.
 */
package com.vk.im.engine.commands.messages

import android.util.SparseArray
import com.vk.core.network.TimeProvider
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.internal.api_commands.messages.MsgSearchApiCmd
import com.vk.im.engine.internal.merge.dialogs.DialogInfoMergeTask
import com.vk.im.engine.internal.merge.etc.ProfilesMergeTask
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsExt
import com.vk.im.engine.utils.ImDialogsUtils

internal data class MsgSearchSaveCmd(
    private val result: MsgSearchApiCmd.Result,
    private val saveHints: Boolean = false
) : BaseImEngineCmd<DialogsExt>() {
    override fun onExecute(env: ImEnvironment): DialogsExt {
        val time = TimeProvider.currentTime()
        val searchManager = env.storageManager.searchStorage

        // Dialog themes storage, used to link dialogs with their themes
        val dialogThemesStorage = env.storageManager.dialogThemes

        // Merge profiles
        val profilesInfoSimple = ProfilesMergeTask(result.profiles, time).execute(env)

        // Regular and extra dialog infos go through one merge task, so both sets become records
        // and then dialogs below.
        val dialogInfoRecords = DialogInfoMergeTask(result.dialogInfos + result.extraDialogInfos)
            .execute(env)
        val dialogs = dialogInfoRecords.map {
            ImDialogsUtils.instance.createDialog(it, null, dialogThemesStorage.getTheme(it.dialogThemeId))
        }

        // Store or add hints or just dialogs
        searchManager.putDialogs(dialogs, result.profiles)  // always store loaded dialogs
        // With saveHints the dialogs are also added as hints. The hint timestamp comes from
        // env.currentTime, not from the TimeProvider value used for the profile merge.
        if (saveHints) {
            searchManager.addHints(dialogs)
            searchManager.hintsTime = env.currentTime // save time if hints saved
        } else {
            searchManager.putDialogsOnly(dialogs)
        }

        // Build dialogs
        val intmap = EntityIntMap(SparseArray<Dialog>(dialogs.size).apply {
            // Keyed by dialog id; if two dialogs share an id, the later one in the list replaces
            // the earlier in the SparseArray.
            dialogs.forEach { dialog -> put(dialog.id, dialog) }
        })

        return DialogsExt(intmap, ProfilesInfo(profilesInfoSimple))
    }
}
