/*
 * Shows the current conversation's bot keyboard and turns button taps into send requests. Keyboard
 * data arrives either through setDialog or through a cache lookup started by setPeerId. Both paths
 * go through updateKeyboard, which shows the dialog's keyboard only when hasKeyboard passes and an
 * empty keyboard otherwise. The view controller exists only between onCreateView and
 * onDestroyView; updates outside that window do not reach a view, and onCreateView builds from the
 * stored dialog instead.
 */
package com.vk.im.ui.components.bot_keyboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.core.util.RxUtil
import com.vk.im.engine.ImEngine
import com.vk.im.engine.commands.dialogs.DialogsGetByIdCmd
import com.vk.im.engine.models.EntityIntMap
import com.vk.im.engine.models.Source
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.BotKeyboardKt
import com.vk.im.engine.models.conversations.ButtonActionSource
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.ui.q.Component
import com.vk.core.extensions.addTo
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

class BotKeyboardComponent(
    private val engine: ImEngine,
    private val viewPoolProvider: VkViewPoolProvider,
    initialPeerId: Int
) : Component() {

    private var peerId: Int = initialPeerId
    private var dialog: Dialog? = null
    private var sendListener: SendListener? = null

    private var vc: BotKeyboardVc? = null
    private var loadDisposables = CompositeDisposable()

    fun setPeerId(peerId: Int) {
        this.peerId = peerId
        loadDialog(peerId)
    }

    fun getPeerId() = peerId

    fun setSendListener(l: SendListener) {
        sendListener = l
    }

    fun getSendListener(): SendListener? = sendListener

    /**
     * True only for a non-null dialog that has the bot keyboard enabled and at least one button. A
     * null keyboard or a null flatButtons counts as having no keyboard.
     */
    fun hasKeyboard(dialog: Dialog?): Boolean {
        return dialog != null && dialog.isBotKeyboardEnabled()
            && dialog.keyboard?.flatButtons?.isNotEmpty() == true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        root: ViewGroup,
        viewStub: ViewStub?,
        savedInstanceState: Bundle?
    ): View {
        // getPeerId and getSendListener are read at tap time, so a later setPeerId or
        // setSendListener also applies to an already created view.
        val callback: BotKeyboardCallback = object : BotKeyboardCallback {
            override fun onButtonClick(button: BotButton, position: Int) {
                getSendListener()?.send(
                    MsgSendSource.MsgBotButton(
                        button,
                        ButtonActionSource.DoubleHeightLayout(getPeerId(), position)
                    )
                )
            }
        }
        val vc = BotKeyboardVc(inflater, viewPoolProvider.viewPool)
        vc.setCallback(callback)
        // The elvis is needed because dialog is a mutable property that Kotlin cannot smart-cast
        // after the hasKeyboard check.
        vc.setKeyboard(if (hasKeyboard(dialog)) dialog?.keyboard ?: BotKeyboardKt.getEmpty() else BotKeyboardKt.getEmpty())
        vc.createView()
        this.vc = vc
        return vc.getContainer()!!
    }

    fun setDialog(newDialog: Dialog?) {
        // updateKeyboard runs before the field is assigned because it compares the new dialog with
        // the previous one to skip redundant updates.
        updateKeyboard(newDialog)
        dialog = newDialog
    }

    override fun onDestroyView() {
        vc = null
        // Disposing cancels a pending cache lookup, so its result cannot reach a view that has
        // been destroyed.
        loadDisposables.dispose()
    }

    private fun loadDialog(peerId: Int) {
        // The composite is replaced after disposal because a disposed CompositeDisposable disposes
        // anything added to it later. Without this, the new subscription would be cancelled at
        // once.
        loadDisposables.dispose()
        loadDisposables = CompositeDisposable()
        engine
            .submitSingle(this, DialogsGetByIdCmd(peerId, Source.CACHE))
            .subscribe(
                Consumer<EntityIntMap<Dialog>> {
                    // If the peer is missing from the cache result, the current keyboard stays as
                    // it is.
                    val dialog = it.getValue(peerId)
                    if (dialog != null) {
                        updateKeyboard(dialog)
                    }
                },
                RxUtil.errorConsumer()
            )
            .addTo(loadDisposables)
    }

    private fun updateKeyboard(newDialog: Dialog?) {
        // An equal dialog skips the update entirely.
        if (newDialog == dialog) {
            return
        }

        if (hasKeyboard(newDialog)) {
            vc?.setKeyboard(newDialog?.keyboard ?: BotKeyboardKt.getEmpty())
        } else {
            vc?.setKeyboard(BotKeyboardKt.getEmpty())
        }
    }

    /**
     * Receives the messages created by pressed bot buttons.
     */
    interface SendListener {
        fun send(from: MsgSendSource.Bot)
    }
}
