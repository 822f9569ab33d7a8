/*
 * Turns a MsgSearchState into the flat list of adapter items for one search mode. In PEERS mode an
 * empty query yields a hints block and recent dialog rows, while a non-empty query yields the
 * matching dialog rows or an empty item. Every other mode yields message rows, which may be
 * preceded by a mode-switch item or a header item. When checkDialogActions is set, each profile
 * row's selectable flag comes from DialogActionsHelper; otherwise every row is selectable.
 */
package com.vk.im.ui.components.msg_search.vc

import android.util.SparseBooleanArray
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.common.DialogActionsHelper
import com.vk.im.ui.components.msg_search.MsgSearchState

internal object VcModelConverter {

    /**
     * Builds the adapter items for the given search mode.
     */
    fun buildItems(
        state: MsgSearchState,
        mode: SearchMode,
        showEmptyState: Boolean = true,
        checkDialogActions: Boolean = false
    ): List<MsgSearchListItem> = mutableListOf<MsgSearchListItem>()
            .apply {
                // Only PEERS produces dialog and profile rows; any other mode falls through to the
                // message-result branch.
                if (mode == SearchMode.PEERS) {
                    when {

                        // hints + recent dialogs
                        state.query.isEmpty() -> {
                            if (state.hintDialogs.isNotEmpty()) {
                                // The selection flags are keyed by dialog id so the hints row can
                                // look each dialog up by id when it binds.
                                val selection = SparseBooleanArray().apply {
                                    state.hintDialogs.forEach {
                                        put(it.id, canSelectDialog(checkDialogActions, it))
                                    }
                                }
                                add(ProfilesBlock(state.hintDialogs, selection, state.profiles))
                            }
                            // The title is added only when at least one recent row follows it, so
                            // an empty recent list produces no header.
                            if (state.recentDialogs.isNotEmpty()) {
                                add(RecentTitleItem)
                            }
                            state.recentDialogs.forEach {
                                // The third argument is true for recent rows and false for query
                                // matches.
                                add(ProfileItem(it, state.profiles, true, canSelectDialog(checkDialogActions, it)))
                            }
                        }

                        // dialogs by query
                        else -> {
                            // With no matches and showEmptyState false, this branch adds nothing
                            // and the list stays empty.
                            if (state.dialogs.isEmpty() && showEmptyState) {
                                add(EmptyItem.INSTANCE)
                            }
                            state.dialogs.forEach {
                                add(ProfileItem(it, state.profiles, false, canSelectDialog(checkDialogActions, it)))
                            }
                        }
                    }
                } else {
                    // For example, non-empty results from Source.CACHE for query "abc" put
                    // SwitchSearchModeItem("abc", MESSAGES) at the top; any other source, an empty
                    // query or no results leaves it out.
                    if (state.msgs.isNotEmpty() && state.query.isNotEmpty() && state.source == Source.CACHE) {
                        add(SwitchSearchModeItem(state.query, SearchMode.MESSAGES))
                    }
                    // The header is shown only in the idle state: no messages, no query, and a
                    // start message id is set.
                    if (state.msgs.isEmpty() && state.query.isEmpty() && state.startMsgId != null) {
                        add(MsgSearchHeaderItem(state.startMsgId!!, state.header!!))
                    }
                    state.msgs.forEach { msg ->
                        val dialog: Dialog = state.dialogsById[msg.dialogId] ?: return@forEach
                        // The string falls back to "" when titles has no entry for vkId. Without a
                        // userContents entry the message itself is passed, which VhMsgSearch
                        // treats as "no nested match". The last flag makes the row show the sender
                        // instead of the dialog.
                        add(DialogItem(
                                dialog,
                                state.profiles,
                                msg,
                                state.titles[msg.vkId] ?: "",
                                state.userContents[msg.vkId] ?: msg as WithUserContent,
                                state.startMsgId != null)
                        )
                    }
                }
            }

    /**
     * When checkActions is false, every dialog counts as selectable and DialogActionsHelper is
     * never consulted.
     */
    private fun canSelectDialog(checkActions: Boolean, dialog: Dialog): Boolean = if (checkActions) {
        DialogActionsHelper.hasActions(dialog)
    } else {
        true
    }
}
