/*
 * Loads a page of a dialog's history, resolves cached profiles for it and builds the new adapter
 * entry list with a DiffUtil result against the old one. onExecute validates the mode inputs, then
 * calls loadHistory before loadProfiles, because the profile ids come from the loaded page. The
 * page is always merged into oldHistory for the returned model. The entry list is either extended
 * on a copy (append) or rebuilt from that merged history.
 */
package com.vk.im.ui.components.msg_list.tasks

import androidx.recyclerview.widget.DiffUtil
import com.vk.im.engine.ImEnvironment
import com.vk.im.engine.cmd.BaseImEngineCmd
import com.vk.im.engine.commands.etc.ProfilesGetCmd
import com.vk.im.engine.commands.etc.ProfilesInfoGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetArgs
import com.vk.im.engine.commands.messages.MsgHistoryGetCmd
import com.vk.im.engine.commands.messages.MsgHistoryLoadMode
import com.vk.im.engine.commands.messages.MsgHistoryLoadModeBase
import com.vk.im.engine.commands.messages.MsgHistoryLoadModeSinceWeight
import com.vk.im.engine.models.Direction
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.messages.MsgHistory
import com.vk.im.engine.utils.ImMsgHistoryMerger
import com.vk.im.engine.utils.membertype.MsgRelatedProfilesFinder
import com.vk.im.ui.components.msg_list.k.LoadHistoryModel
import com.vk.im.ui.components.viewcontrollers.msg_list.entry.AdapterEntryList

/**
 * sinceWeight and direction pick the load mode, append picks between extending oldEntryList and
 * rebuilding it, and readTill goes to every entry-list build.
 */
internal class LoadOrRefreshHistoryCmd(
    private val dialogId: Int,
    private val sinceWeight: Weight?,
    private val direction: Direction?,
    private val limit: Int,
    private val oldHistory: MsgHistory,
    private val oldEntryList: AdapterEntryList,
    private val append: Boolean,
    private val source: Source?,
    private val readTill: Int,
    private val tag: Any?) : BaseImEngineCmd<LoadHistoryModel>() {

    private fun loadProfiles(env: ImEnvironment, history: MsgHistory): ProfilesInfo {
        // The ids found in the loaded page are resolved from the cache only, not the network.
        val uids = MsgRelatedProfilesFinder.find(history)

        val builder = ProfilesInfoGetArgs.Builder()
        builder.setIds(uids)
        builder.setSource(Source.CACHE)
        builder.setChangerTag(tag)
        val cmd = ProfilesGetCmd(builder.build())
        return env.submitCommandDirect(this, cmd)
    }

    private fun loadHistory(env: ImEnvironment): MsgHistory {
        // No since-weight gives the plain mode; otherwise the page is anchored at sinceWeight in
        // direction, which onExecute has already checked is non-null in that case.
        val mode: MsgHistoryLoadModeBase = if (sinceWeight == null) MsgHistoryLoadMode else MsgHistoryLoadModeSinceWeight(sinceWeight, direction!!)
        val builder = MsgHistoryGetArgs.Builder()
        builder.setDialogId(dialogId)
        builder.setMode(mode)
        builder.setLimit(limit)
        builder.setSource(source!!)
        builder.setAwaitNetwork(true)
        builder.setChangerTag(tag)
        val args = builder.build()
        return env.submitCommandDirect(this, MsgHistoryGetCmd(args))
    }

    override fun onExecute(env: ImEnvironment): LoadHistoryModel {
        // A since-weight needs a direction to build its mode, so this fails before anything is
        // loaded.
        if (sinceWeight != null && direction == null) {
            throw IllegalArgumentException("order is null")
        }

        val history = loadHistory(env)
        val profiles = loadProfiles(env, history)
        val oldMergedHistory = ImMsgHistoryMerger.merge(oldHistory, history)
        val newEntryList: AdapterEntryList
        if (append) {
            // Any direction other than BEFORE, null included, adds the page after the entries with
            // hasHistoryAfter; BEFORE prepends it with hasHistoryBefore.
            if (direction != Direction.BEFORE) {
                // Copying keeps oldEntryList unchanged as the old side of the diff below.
                newEntryList = oldEntryList.copy()
                newEntryList.addMessages(history.list, history.hasHistoryAfter, readTill)
            } else {
                newEntryList = oldEntryList.copy()
                newEntryList.prependMessages(history.list, history.hasHistoryBefore, readTill)
            }
        } else {
            // Without append the list is rebuilt from the merged history, so earlier messages
            // survive through the merge.
            newEntryList = AdapterEntryList.fromHistory(oldMergedHistory, readTill)
        }

        val diff = DiffUtil.calculateDiff(AdapterEntryDiffCallback(oldEntryList, newEntryList))
        return LoadHistoryModel(oldMergedHistory, profiles, newEntryList, diff)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is LoadOrRefreshHistoryCmd) return false

        return dialogId == other.dialogId && sinceWeight == other.sinceWeight && direction == other.direction && limit == other.limit && oldHistory == other.oldHistory && oldEntryList == other.oldEntryList && append == other.append && source == other.source && readTill == other.readTill && tag == other.tag
    }

    override fun hashCode(): Int {
        // Combines the same fields equals compares with the usual 31 multiplier, so equal commands
        // get equal hash codes.
        var result = dialogId
        result = 31 * result + (if (sinceWeight != null) sinceWeight!!.hashCode() else 0)
        result = 31 * result + (if (direction != null) direction!!.hashCode() else 0)
        result = 31 * result + limit
        result = 31 * result + (oldHistory?.hashCode() ?: 0)
        result = 31 * result + (oldEntryList?.hashCode() ?: 0)
        result = 31 * result + if (append) 1 else 0
        result = 31 * result + (if (source != null) source!!.hashCode() else 0)
        result = 31 * result + readTill
        result = 31 * result + (tag?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "LoadOrRefreshHistoryCmd{" +
                "dialogId=" + dialogId +
                ", direction=" + direction +
                ", sinceWeight=" + sinceWeight +
                ", limit=" + limit +
                ", " + source +
                ", append=" + append +
                '}'
    }
}
