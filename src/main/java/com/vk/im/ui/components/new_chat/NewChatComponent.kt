/*
 * Builds the new-chat view in onCreateView, shows loading, and loads the model for the picked
 * dialog ids through the engine; it then fills the shared model and shows it. Removing a person
 * rewrites model.profiles, so create later sends only the people still listed. create submits
 * ChatCreateCmd and reports the new dialog id through the callback on the main thread. Title
 * changes pass straight through to the callback.
 */
package com.vk.im.ui.components.new_chat

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.chats.ChatCreateCmd
import com.vk.im.engine.models.MemberType
import com.vk.im.ui.q.Component
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The new chat's screen: the people picked ([peerIds], their dialog ids) under the chat's name
 * (CreateChatVC, loaded by LoadNewChatModelCmd); [create] makes the chat (messages.createChat) of
 * the people still listed, named as typed, and hands its dialog id to [Callback.onChatCreated].
 */
class NewChatComponent(
    private val context: Context,
    private val engine: ImEngine,
    private val peerIds: List<Int>,
    private val callback: Callback
) : Component() {

    interface Callback {
        fun onChatCreated(dialogId: Int)
        fun onTitleChanged(hasTitle: Boolean)
    }

    /**
     * Shared with the view controller, which shows it; its text is what getTitle reads.
     */
    private val model = Model(ids = peerIds)
    private var vc: CreateChatVC? = null

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup, viewStub: ViewStub?, savedState: Bundle?): View {
        val vc = CreateChatVC(context, VcCallbackImpl())
        this.vc = vc
        val view = vc.createView(inflater, parent)
        vc.showLoading()
        // Results go through this.vc?, so a load that finishes after onDestroyView touches
        // nothing.
        addDisposable(engine.submitSingle(this, LoadNewChatModelCmd(peerIds))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                model.profiles = it.profiles
                model.setProfile(it.profile)
                this.vc?.showData(model)
            }, { this.vc?.showError(it) }))
        return view
    }

    /** The chat's name as typed; blank while none is. */
    fun getTitle(): String = model.text.toString().trim()

    /** Creates the chat; nothing without a name or without anyone in it. */
    fun create(): Boolean {
        val title = getTitle()
        // Only USER members are sent; members of any other type in the list are dropped.
        val userIds = model.profiles.filter { it.memberType == MemberType.USER }.map { it.id }
        // Example: a title of only spaces trims to empty, so nothing is sent and false is
        // returned.
        if (title.isEmpty() || userIds.isEmpty()) return false
        addDisposable(engine.submitSingle(this, ChatCreateCmd(userIds, title))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onChatCreated(it) }, { vc?.showError(it) }))
        // True means the request was sent, not that the chat exists yet.
        return true
    }

    override fun onDestroyView() {
        vc?.destroy()
        // Cleared so that late results from pending requests skip the destroyed view.
        vc = null
        super.onDestroyView()
    }

    private inner class VcCallbackImpl : VcCallback {
        override fun onUserClick(id: Int) {}

        override fun onUserRemoveClick(id: Int) {
            model.profiles = model.profiles.filter { it.id != id }
            vc?.showData(model)
        }

        /** The chat's photo: the app has no camera or gallery picker in this build. */
        override fun onTakePhotoClick() {}

        override fun onChoosePhotoClick() {}

        override fun onTitleChanged(hasTitle: Boolean) = callback.onTitleChanged(hasTitle)
    }
}
