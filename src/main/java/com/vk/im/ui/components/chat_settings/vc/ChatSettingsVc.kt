/*
 * Drives the chat settings screen. It inflates the layout, fills a vertical RecyclerView through
 * ChatSettingsAdapter, and switches between loading, error and content by toggling the visibility
 * of three views. Taps in the list reach the inner AdapterCallbackImpl. Some events go straight to
 * the outside ChatSettingsVcCallback; others first open a confirm or progress popup through the
 * lazily built PopupVc. Because `callback` is nullable and every forward uses a safe call, events
 * are dropped until a callback is set. The user's custom title lives in `title`: saveState and
 * restoreState carry it across a Bundle, and it is pushed back to the adapter after each data
 * load.
 */
package com.vk.im.ui.components.chat_settings.vc

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.annotation.UiThread
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.dialogs.DialogMember
import com.vk.im.engine.models.dialogs.DialogMembersList
import com.vk.im.ui.R
import com.vk.im.ui.components.common.AvatarAction
import com.vk.im.ui.components.common.NotifyId
import com.vk.im.ui.components.common.NotifyIdUtils
import com.vk.im.ui.components.viewcontrollers.popup.DelegateDialogs
import com.vk.im.ui.components.viewcontrollers.popup.PopupVc
import com.vk.im.ui.utils.recyclerview.GrowingRecycledViewPool
import kotlin.math.max

/**
 * Views are read and changed directly from every method, so all calls must run on the main thread.
 */
@UiThread
class ChatSettingsVc(inflater: LayoutInflater, group: ViewGroup?) {
    val context: Context = inflater.context!!
    /**
     * Inflated with attachToRoot false, so the caller must add `root` to a parent itself.
     */
    val root: ViewGroup = inflater.inflate(R.layout.vkim_chat_settings, group, false)!! as ViewGroup
    private val progressView = root.findViewById<View>(R.id.progress)
    private val recyclerView = root.findViewById<RecyclerView>(R.id.list)
    private val errorContainerView = root.findViewById<View>(R.id.error_container)
    private val errorTextView = root.findViewById<TextView>(R.id.error_text)

    init {
        val errorRetryButton = root.findViewById<Button>(R.id.error_retry)
    }

    /**
     * Property initializers and init blocks run in declaration order, so the adapter exists before
     * the second init block assigns it to the list.
     */
    private val adapter: ChatSettingsAdapter = ChatSettingsAdapter(
        AdapterCallbackImpl()
    )
    /**
     * The popup controller is created on the first dialog request, not during construction.
     */
    private val popupVc: PopupVc by lazy { PopupVc(context) }
    /**
     * Custom title entered by the user, or null when there is none; it survives configuration
     * changes through saveState and restoreState.
     */
    private var title: String? = null
    var callback: ChatSettingsVcCallback? = null

    init {
        val linearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.setRecycledViewPool(GrowingRecycledViewPool())
        // With no item animator, rows rebound by setData are redrawn without change animations.
        recyclerView.itemAnimator = null
        recyclerView.adapter = adapter
        // The screen starts in the loading state until showContent or showError is called.
        showLoading()
    }

    fun dismissDialogs() {
        popupVc.dialogs.dismiss()
    }

    fun hideProgress() {
        popupVc.dialogs.hideProgress()
    }

    fun showChangeAvatarProgress(action: AvatarAction?) {
        // The check stops repeated calls from stacking a second avatar progress dialog.
        if (!popupVc.dialogs.isChangeAvatarProgressShown()) {
            val dialogs: DelegateDialogs = popupVc.dialogs
            // Cancelling reports the same action back; the last flag is true only for REMOVE.
            dialogs.showChangeAvatarProgress(action, { callback?.onChangeAvatarCancel(action) }, action == AvatarAction.REMOVE)
        }
    }

    fun restoreState(savedInstanceState: Bundle?) {
        // A null bundle, as on a fresh start, clears any title.
        title = if (savedInstanceState == null) null else savedInstanceState.getString(
            KEY_CUSTOM_TITLE
        )
        adapter.setCustomChatTitle(title)
    }

    fun saveState(outState: Bundle) {
        outState.putString(KEY_CUSTOM_TITLE, title)
    }

    fun showContent(
        dialog: Dialog,
        membersList: DialogMembersList,
        profiles: ProfilesInfo,
        addMemberAction: Member,
        inProgress: Boolean,
        isSharedChat: Boolean
    ) {
        progressView.visibility = View.GONE
        errorContainerView.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE
        adapter.setData(
            dialog, membersList, profiles, addMemberAction,
            inProgress, isSharedChat
        )
        // The stored title is applied again after setData, so a title the user has not yet
        // submitted survives each data reload.
        adapter.setCustomChatTitle(title)
    }

    fun showKickSubmit(dialogMember: DialogMember?) {
        popupVc.dialogs.showKickSubmit { callback?.onKickSubmit(dialogMember) }
    }

    // Centers the list with side padding on wide landscape tablet screens
    fun updatePadding(conf: Configuration) {
        // Wide means a landscape orientation on a tablet; every other case gets a small negative
        // side padding of -2dp.
        val isWide =
            if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE && Screen.isTablet(context)) true else false
        var padding: Int
        if (isWide) {
            // Worked example: a width of 1280dp gives (1280-924)/2 = 178, so the side padding is
            // 178dp; a width of exactly 924dp gives max(16, 0) = 16dp; narrower wide screens get
            // 0.
            val centeredMin16dp = conf.screenWidthDp >= 924
            padding =
                if (centeredMin16dp) Screen.dp(
                    max(
                        16, (conf.screenWidthDp - 840 - 84) / 2
                    )
                ) else 0
        } else {
            padding = Screen.dp(-2)
        }
        // The bottom padding is always 8dp, whichever branch ran.
        recyclerView.setPadding(padding, 0, padding, Screen.dp(8))
    }

    fun showProgressDialog(cancelListener: (() -> Unit)? = null) {
        popupVc.dialogs.showProgressDialog(cancelListener, true)
    }

    fun showAvatarActions(actions: List<AvatarAction>) {
        popupVc.dialogs.showAvatarActions(actions, { action: AvatarAction ->
            when (action) {
                AvatarAction.REMOVE -> showAvatarRemoveSubmit()
                else -> callback?.onAvatarActionClick(action)
            }
        })
    }

    fun showNotification(notifyId: NotifyId?) {
        NotifyIdUtils.showNotification(notifyId)
    }

    fun showError(tr: Throwable?) {
        progressView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        errorContainerView.visibility = View.VISIBLE
        errorTextView.text = NotifyIdUtils.getErrorMessage(tr)
    }

    fun showErrorNotification(tr: Throwable?) {
        NotifyIdUtils.showError(tr)
    }

    fun setDndEnabled(enabled: Boolean) {
        // Both setDndEnabled and the cancel path of the period picker push the switch state to the
        // adapter with -1L as the period.
        adapter.setNotificationsMuted(enabled, -1L)
    }

    // Enabling notifications is reported at once; disabling asks for a period first
    private fun handleDndToggle(enabled: Boolean) {
        if (enabled) {
            callback?.onNotificationsChange(true, -1L)
        } else if (!enabled) {
            showDndPeriodSelection()
        }
    }

    private fun setTitle(title: String?) {
        // The title is stored before the callback is notified, so a later saveState keeps the
        // latest value.
        this.title = title
        callback?.onTitleChange(title)
    }

    private fun onAvatarClick() {
        callback?.onAvatarClick()
    }

    private fun showAvatarRemoveSubmit() {
        popupVc.dialogs.showAvatarRemoveSubmit { callback?.onAvatarActionClick(AvatarAction.REMOVE) }
    }

    fun showLeaveConfirm() {
        popupVc.dialogs.showLeaveConfirm()
    }

    fun clearDialogState() {
        popupVc.dialogs.clearState()
    }

    fun hideKickDialog() {
        popupVc.dialogs.hideKickDialog()
    }

    fun showChangeTitleDialog() {
        popupVc.dialogs.showChangeTitleDialog()
    }

    fun showAddMemberDialog() {
        popupVc.dialogs.showAddMemberDialog()
    }

    fun showCasperChatDialog() {
        popupVc.dialogs.showCasperChatDialog()
    }

    fun showDndDialog() {
        popupVc.dialogs.showDndDialog()
    }

    fun hideAllDialogs() {
        popupVc.hideAll()
    }

    fun showChangeTitleProgress() {
        popupVc.dialogs.showProgressDialog(
            { callback?.onChangeTitleCancel() }
        )
    }

    fun showClearProgress() {
        popupVc.dialogs.showClearProgress {
            callback?.onClearCancel()
        }
    }

    fun showClearSubmit() {
        popupVc.dialogs.showClearSubmit {
            // Dialog state is cleared before the clear is reported.
            clearDialogState()
            callback?.onClearSubmit()
        }
    }

    fun showDndPeriodSelection() {
        // The first listener reports muting with the chosen period; the second calls
        // setDndEnabled(true) to set the adapter's switch back.
        popupVc.dialogs.showDndPeriodSelection({ dndFor: Long ->
            callback?.onNotificationsChange(false, dndFor)
        }, { setDndEnabled(true) })
    }

    fun showInviteProgress() {
        popupVc.dialogs.showInviteProgress(
            { callback?.onInviteCancel() }, true
        )
    }

    fun showKickProgress() {
        popupVc.dialogs.showKickProgress(
            { callback?.onKickCancel() }, true
        )
    }

    /**
     * Reads the dialog and profiles the adapter received in showContent, so it assumes content has
     * already been shown.
     */
    fun showLeaveProgressDialog() {
        popupVc.dialogs.showLeaveProgress(
            adapter.dialog,
            adapter.profilesInfo.toSimpleInfo(),
            { callback?.onLeaveCancel() }, true
        )
    }

    /**
     * Passes false where the progress variants pass true; confirming reports onLeaveSubmit.
     */
    fun showLeaveSubmit() {
        popupVc.dialogs.showLeaveSubmit(
            adapter.dialog,
            adapter.profilesInfo.toSimpleInfo(),
            false,
            { callback?.onLeaveSubmit() })
    }

    fun showLoading() {
        errorContainerView.visibility = View.GONE
        recyclerView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
    }

    fun showReturnProgressDialog() {
        popupVc.dialogs.showReturnProgress(
            adapter.dialog,
            adapter.profilesInfo.toSimpleInfo(),
            { callback?.onReturnCancel() }, true
        )
    }

    /**
     * Maps each adapter event either to an outside callback method, which is sometimes named
     * differently, or to a local confirm dialog first.
     */
    private inner class AdapterCallbackImpl : AdapterCallback {
        override fun onInviteMembersClick() {
            callback?.onAddMemberClick()
        }

        override fun onMemberClick(dialogMember: DialogMember?) {
            callback?.onMemberClick(dialogMember)
        }

        override fun onTitleChanged(title: String?) {
            setTitle(title)
        }

        override fun onTitleNotChanged() {
            // Clears the stored title, so saveState then writes null and a restore shows no custom
            // title.
            setTitle(null)
        }

        override fun onPinnedMsgClick() {
            callback?.onPinnedMsgClick()
        }

        override fun onNotificationsChanged(enabled: Boolean) {
            handleDndToggle(enabled)
        }

        override fun onAttachesClick() {
            callback?.onAttachesClick()
        }

        override fun onMemberKickClick(dialogMember: DialogMember?) {
            // A kick goes through a confirm popup before onKickSubmit is reported.
            showKickSubmit(dialogMember)
        }

        override fun onTitleSubmit(title: String?) {
            callback?.onTitleSubmit(title)
        }

        override fun onLinkClick() {
            callback?.onInviteLinkClick()
        }

        override fun onOpenCasperChatClick(link: String?) {
            callback?.onLinkClick(link)
        }

        override fun onSearchClick() {
            callback?.onSearchClick()
        }

        override fun onAvatarClick() {
            this@ChatSettingsVc.onAvatarClick()
        }

        override fun onMentionsClick() {
            callback?.onMentionsClick()
        }

        override fun onAllMembersClick() {
            callback?.onAllMembersClick()
        }

        override fun onCreateCasperChatClick() {
            // Creating the chat needs confirmation; only the confirm action calls
            // createCasperChat.
            popupVc.casperChatDialogs.showCreateSubmit {
                callback?.createCasperChat()
            }
        }

        override fun onLeaveClick() {
            // Leave and clear history both open a confirm popup and do not call the outside
            // callback directly.
            showLeaveSubmit()
        }

        override fun onClearHistoryClick() {
            showClearSubmit()
        }

        override fun onReturnClick() {
            callback?.onReturnClick()
        }

        override fun onOwnerClick() {
            callback?.onChatInfoClick()
        }
    }

    companion object {
        /**
         * Bundle key under which the custom title is saved and restored.
         */
        private const val KEY_CUSTOM_TITLE = "CUSTOM_TITLE"
    }
}
