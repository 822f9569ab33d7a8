package com.vk.im.ui.components.dialogs_list

import android.util.SparseArray
import android.util.SparseBooleanArray
import androidx.annotation.UiThread
import androidx.collection.ArrayMap
import com.vk.bridges.StoriesBridge
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.EntityValue
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.PeerType
import com.vk.im.engine.models.ProfilesIds
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.Weight
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogsFilter
import com.vk.im.engine.models.dialogs.DialogsHistory
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.typing.MsgComposing
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.components.common.DialogActionsHelper
import com.vk.im.ui.components.dialogs_list.formatters.MsgBodiesFormatter
import com.vk.im.ui.components.dialogs_list.views.DialogsListModels
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsCounter
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsDialog
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsHeader
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsLoading
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsResult
import com.vk.im.ui.components.dialogs_list.views.DialogsListModelsUnreadFooter

@UiThread
class State(private val imBridge: ImBridge, private val storiesBridge: StoriesBridge) {

    @JvmField
    var active = false
    @JvmField
    var filter = DialogsFilter.MAIN
    @JvmField
    var selectionMode = SelectionMode.OPEN

    @JvmField
    var history = DialogsHistory()
    @JvmField
    var profilesInfo = ProfilesInfo()
    private var formattedTexts: SparseArray<CharSequence> = SparseArray()
    private var unreadFlags = SparseBooleanArray()
    private var pinnedFlags = SparseBooleanArray()

    @JvmField
    var counterEnabled = false
    private var counter = EntityValue(0)

    private var ready = false
    private var flagState = EntityValue(false)
    private var unreadCount = EntityValue(0)
    private var composing: MutableMap<Int, List<MsgComposing>> = ArrayMap()

    @JvmField
    var updating = false
    @JvmField
    var headerVisible = false
    @JvmField
    var profilesLoaded = false
    @JvmField
    var pendingReset = false
    @JvmField
    var complete: Boolean = false

    init {
        consume(Member())
    }

    fun reset() {
        active = false
        filter = DialogsFilter.MAIN

        clearCaches()
        clearComposing()
    }

    /**
     * Resets the cached data and loading flags but keeps active, filter, selection mode and
     * composing.
     */
    fun clearCaches() {
        consume(Member())

        history.clear()
        profilesInfo.clear()
        formattedTexts.clear()
        unreadFlags.clear()
        pinnedFlags.clear()
        counter = EntityValue(0)
        flagState = EntityValue(false)
        unreadCount = EntityValue(0)

        updating = false
        profilesLoaded = false
        pendingReset = false
    }

    fun consume(_member: Member) {}

    fun clearComposing() {
        composing.clear()
    }

    fun buildLoadArgs(count: Int): HistoryLoadArgs {
        // With no expired dialogs and a valid counter and flag, there is nothing to load, so an
        // empty request of size 0 is returned.
        if (!hasPendingLoad()) {
            return HistoryLoadArgs.createEmpty(0)
        }

        // 1. Ищем первый протухший диалог
        var expiredIndex = -1
        val countSrc = history.list.size
        for (i in 0 until countSrc) {
            val dialog = history.list[i]
            // The loop stops at the first dialog that markExpired reports as expired; every dialog
            // before it is left unmarked.
            if (history.isExpired(dialog.id)) {
                expiredIndex = i
                break
            }
        }

        val args: HistoryLoadArgs

        // 2. Если протухших диалогов еще нет - вернем args для загрузки верхушки
        if (expiredIndex < 0) {
            args = if (history.list.isEmpty()) {
                HistoryLoadArgs.createEmpty(count)
            } else {
                val weight = history.list[history.list.size - 1].weight
                HistoryLoadArgs.create(weight, count)
            }
        }
        // 3. Если есть протухший диалог - грузим с него
        else {
            val weight: Weight
            // The first dialog has no predecessor, so loading starts from the zero weight, the top
            // of the history.
            if (expiredIndex == 0) {
                weight = Weight.max()
            } else {
                // Грузим со следующего после предыдущего диалога
                weight = history.list[expiredIndex - 1].weight
            }
            // Reloads from the expired dialog to the end of the list plus two extra, capped by
            // count: with 10 dialogs, the expired one at index 7 and count 30, the limit is 10 - 7
            // + 2 = 5.
            val limit = Math.min(history.list.size - expiredIndex + 2, count)
            args = HistoryLoadArgs.create(weight, limit)
        }

        // The args take over the expired set so that later loads know which dialogs this request
        // covers.
        args.markExpired(history.expired)
        return args
    }

    fun applyDialogs(m: EntityIntMap<Dialog>) {
        // Profiles are snapshotted before merging, so the texts are formatted with the profiles
        // known at the time of the call.
        val profiles = profilesInfo.toSimpleInfo()

        // 1. Кэшируем диалоги
        history.mergeDialogs(m)

        // 2. Подготавливаем к отображению
        val size = m.cached.size()
        for (i in 0 until size) {
            val dialog = m.cached.valueAt(i)
            // Dialogs with no cached latest message get no formatted text and are skipped.
            val msg = history.latestMsg.get(dialog.id) ?: continue
            val text = MsgBodiesFormatter.formatBody(msg, dialog, profiles)
            formattedTexts.put(dialog.id, text)
        }
    }

    fun setReady(ready: Boolean) {
        this.ready = ready
    }

    fun setUnreadCount(unreadCount: EntityValue<Int>) {
        this.unreadCount = unreadCount
    }

    fun setFlagState(flagState: EntityValue<Boolean>) {
        this.flagState = flagState
    }

    fun setPinnedFlags(pinnedFlags: SparseBooleanArray) {
        this.pinnedFlags = pinnedFlags
    }

    fun setCounter(counter: EntityValue<Int>) {
        this.counter = counter
    }

    fun setUnreadFlags(unreadFlags: SparseBooleanArray) {
        this.unreadFlags = unreadFlags
    }

    fun getLoadResult(): LoadResult {
        if (!hasProfiles()) {
            return emptyLoadResult()
        }
        val profileIds = profilesInfo.collectMissedIds()
        return LoadResult(profileIds)
    }

    fun emptyLoadResult(): LoadResult {
        return LoadResult(ProfilesIds())
    }

    fun buildDialogsList(): DialogsListModelsResult {
        val profiles = profilesInfo.toSimpleInfo()

        // The counter counts only while it is enabled and valid; otherwise it is 0 and the counter
        // row is hidden.
        val countState = if (counterEnabled && counter.isValid())
            counter.value ?: 0
        else
            0

        // The extra 10 slots leave room for the header, counter, footer and loading items next to
        // the dialogs.
        val models = ArrayList<Any>(history.size() + 10)

        // Добавляем хедер счетчика только в MAIN вкладке, если он виден
        if (filter === DialogsFilter.MAIN && !history.hasAfter() && isHeaderVisible) {
            models.add(DialogsListModelsHeader(counterValue))
        }
        // Добавляем счетчик диалогов, если он включен и больше нуля
        if (filter !== DialogsFilter.REQUESTS
                && !history.hasAfter()
                && countState > 0) {
            models.add(DialogsListModelsCounter(countState))
        }

        // Строим список для отображения
        for (dialog in history.list) {
            val msg: Msg = history.latestMsg.get(dialog.id)
            val text = formattedTexts.get(dialog.id)
            val compos = composing[dialog.id]
            // The composing list is copied so that the model does not share the mutable list held
            // in the state.
            val composLocal = if (compos == null) emptyList<MsgComposing>() else ArrayList(compos)
            val pinned = pinnedFlags.get(dialog.id, false)
            val unread = unreadFlags.get(dialog.id, false)
            // The engine's Dialog keeps no "stories hidden" mark: the stories bridge alone decides.
            val withStories = (filter != DialogsFilter.REQUESTS
                    && storiesBridge.hasStories(dialog.id, "im_dialogs"))
            models.add(DialogsListModelsDialog(dialog, msg, text, profiles, unread, pinned, composLocal, withStories, isVerified(dialog, profiles), isSelectable(dialog)))
        }

        if (filter === DialogsFilter.REQUESTS) {
            // The requests model is put at index 0, so it stays first.
            models.add(0, DialogsListModels)
        }

        // When older dialogs remain, the loading item always comes last; in UNREAD the unread
        // footer goes just before it.
        if (history.hasBefore() && filter === DialogsFilter.UNREAD) {
            models.add(DialogsListModelsUnreadFooter)
            models.add(DialogsListModelsLoading)
        } else if (history.hasBefore()) {
            models.add(DialogsListModelsLoading)
        } else if (filter === DialogsFilter.UNREAD && !history.isEmpty()) {
            models.add(DialogsListModelsUnreadFooter)
        }

        return DialogsListModelsResult(
                models,
                profiles,
                filter,
                countState,
                isHeaderVisible,
                counterValue)
    }

    private fun isSelectable(dialog: Dialog): Boolean {
        // Outside CHOOSE mode every dialog can be selected.
        return if (selectionMode !== SelectionMode.CHOOSE) {
            true
        } else DialogActionsHelper.canChoose(dialog)

    }

    private fun isVerified(dialog: Dialog, profiles: ProfilesSimpleInfo): Boolean {
        var isVerified = false
        // Only user peers can be verified; for any other peer type, or a user with no profile, the
        // result is false.
        if (dialog.getPeerType() === PeerType.USER) {
            val peerProfile = profiles.get(dialog.id)
            if (peerProfile != null) {
                isVerified = peerProfile.isVerified
            }
        }
        return isVerified
    }

    val lastWeight: Weight
        get() = if (history.list.isEmpty()) {
            Weight.max()
        } else {
            history.list[history.list.size - 1].weight.copy()
        }

    /**
     * Идём с конца списка и возвращаем копию веса первого диалога,
     * у последнего сообщения которого isVkIdPositive
     *
     * Если такого нет - возвращаем вес по умолчанию
     */
    val lastReadWeight: Weight
        get() {
            // Pre-decrement runs i from size - 1 down to 0 and stops at the first match from the
            // end.
            var i = history.list.size
            while (--i >= 0) {
                val dialog = history.list[i]
                val msg = history.latestMsg.get(dialog.id)
                if (!msg.hasNoVkId()) {
                    return dialog.weight.copy()
                }
            }
            return Weight.max()
        }

    val counterValue: Int
        get() = unreadCount.value ?: 0

    val isReady: Boolean
        get() = ready

    fun getComposing(): Map<Int, List<MsgComposing>> {
        return composing
    }

    fun getPinnedFlags(): SparseBooleanArray {
        return pinnedFlags
    }

    fun getUnreadFlags(): SparseBooleanArray {
        return unreadFlags
    }

    fun getFormattedTexts(): SparseArray<CharSequence> {
        return formattedTexts
    }

    fun computeFlagState(): EntityValue<Boolean> {
        val unreadCount = this.counterValue
        val hasUnread = unreadCount > 0
        val hasFlag = imBridge.features().isEnabled()
        val isReady = isReady
        val flagState = this.flagState.value ?: false
        // && binds tighter than ||, so MAIN always owns the flag, and UNREAD owns it only while
        // there are unread dialogs.
        val flagOwner = filter === DialogsFilter.MAIN || filter === DialogsFilter.UNREAD && hasUnread
        val isVisible = hasFlag && isReady && flagState && flagOwner
        // The result is invalid when either source value is invalid, even if the visibility is
        // known.
        val isInvalid = this.unreadCount.isInvalid() || this.flagState.isInvalid()
        return EntityValue(isVisible, isInvalid)
    }

    val isHeaderVisible: Boolean
        get() = computeFlagState().value ?: false

    fun hasProfiles(): Boolean {
        // This is true when profiles are missed or expired, so getLoadResult collects their ids
        // only in that case.
        return profilesInfo.hasMissedOrExpired()
    }

    fun hasPendingLoad(): Boolean {
        // A load is pending while any dialog has expired or while the counter or the flag value is
        // invalid.
        return !history.expired.isEmpty() || flagState.isInvalid() || unreadCount.isInvalid()
    }

    val isEmptyComplete: Boolean
        get() = history.isEmpty() && history.hasBefore()

    class LoadResult(private val profileIds: ProfilesIds) {
        var flag: Boolean = false
            private set
        private var payload: Any? = null

        fun setFlag(flag: Boolean): LoadResult {
            this.flag = flag
            return this
        }

        fun setPayload(payload: Any?): LoadResult {
            this.payload = payload
            return this
        }

        fun getPayload(): Any? {
            return payload
        }

        fun getProfileIds(): ProfilesIds {
            return profileIds
        }
    }
}
