/*
 * Holds the accumulated search results for one query and mode: dialogs, messages, profiles, titles
 * and user content. copyFrom() folds a freshly loaded state into this one, first wiping the old
 * results if the query changed, so that pages for the same query pile up. merge() is the single
 * append path used both there and by the load command. The loaded flags are taken over only for
 * the mode the incoming state was loaded in.
 */
package com.vk.im.ui.components.msg_search

import android.util.SparseArray
import com.vk.core.extensions.putAll
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.SearchMode
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.WithUserContent

class MsgSearchState(
    var dialogs: MutableList<Dialog> = mutableListOf(),
    var msgs: MutableList<Msg> = mutableListOf(),
    var dialogsById: SparseArray<Dialog> = SparseArray(),
    var profiles: ProfilesSimpleInfo = ProfilesSimpleInfo(),
    var member: Member = Member(),
    var query: String = "",
    var startMsgId: Int? = null,
    var header: String? = null,
    var messagesLoaded: Boolean = true,
    var peersLoaded: Boolean = true,
    var mode: SearchMode = SearchMode.PEERS,
    var source: Source = Source.NETWORK,
) {
    var titles = SparseArray<CharSequence>()
    var userContents = SparseArray<WithUserContent>()
    var hintDialogs = listOf<Dialog>()
    var recentDialogs = listOf<Dialog>()

    /**
     * Clears the dialogs, messages, id map, profiles and titles, and resets query and member;
     * userContents and the hint and recent lists are left as they are.
     */
    fun switchMode(mode: SearchMode) {
        dialogs.clear()
        msgs.clear()
        dialogsById.clear()
        profiles.clear()
        titles.clear()

        this.mode = mode
        query = ""
        member = Member()
    }

    fun copyFrom(state: MsgSearchState) {
        // A different query means the old results no longer apply; with the same query, the new
        // results are appended as a further page.
        if (query != state.query) {
            switchMode(state.mode)
        }

        mode = state.mode
        source = state.source

        merge(
            state.dialogs,
            state.profiles,
            state.dialogsById,
            state.msgs,
            state.titles,
            state.userContents
        )
        // A peers-mode state leaves messagesLoaded unchanged, and a messages-mode state leaves
        // peersLoaded unchanged.
        messagesLoaded = if (state.isMessagesMode()) state.messagesLoaded else messagesLoaded
        peersLoaded = if (state.isPeersMode()) state.peersLoaded else peersLoaded
        member = state.member
        query = state.query
        hintDialogs = state.hintDialogs
        recentDialogs = state.recentDialogs
    }

    fun merge(
        newDlgs: Collection<Dialog>,
        newProfiles: ProfilesSimpleInfo,
        newDlgsById: SparseArray<Dialog>,
        newMsgs: Collection<Msg>,
        newTitles: SparseArray<CharSequence>,
        newUsers: SparseArray<WithUserContent>
    ) {
        // Deduplication only checks against dialogs already held, so duplicates within newDlgs
        // itself are kept, and each check scans the whole list.
        val check = newDlgs.toMutableList()
        // Skip dialogs that are already in the list
        check.removeAll {
            dialogs.any { dlg ->
                dlg.id == it.id
            }
        }
        dialogs.addAll(check)
        profiles.merge(newProfiles)
        dialogsById.putAll(newDlgsById)
        // Messages are appended with no duplicate check.
        msgs.addAll(newMsgs)
        titles.putAll(newTitles)
        userContents.putAll(newUsers)
    }

    fun isMessagesMode(): Boolean = mode === SearchMode.MESSAGES
    fun isPeersMode(): Boolean = mode === SearchMode.PEERS
}
