/*
 * Shows a bot keyboard inside a message bubble through a BotKeyboardVc. Its views come from a
 * shared view pool, and each button press becomes a send source that is passed to the adapter
 * callback. The controller is created and its view built once at inflation; each bind then only
 * swaps in the message's keyboard.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.core.ui.viewpool.VkViewPoolProvider
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.ButtonActionSource as BotKeyboard2
import com.vk.im.engine.models.messages.MsgFromUser
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.engine.models.messages.WithUserContent
import com.vk.im.ui.components.bot_keyboard.BotKeyboardCallback
import com.vk.im.ui.components.bot_keyboard.BotKeyboardVc
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs

/**
 * The provider supplies both the inflater and the shared view pool for the keyboard views, rather
 * than the inflater passed to inflateView.
 */
internal class MsgPartKeyboardHolder(private val viewPoolProvider: VkViewPoolProvider) : MsgPartHolderBase<Attach>() {
    private lateinit var botKeyboardVc: BotKeyboardVc

    override fun inflateView(layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val context = viewPoolProvider.layoutInflater
        val viewPool = viewPoolProvider.viewPool
        val vc = BotKeyboardVc(context, viewPool)
        vc.setCallback(object : BotKeyboardCallback {
            override fun onButtonClick(button: BotButton, botId: Int) {
                // A press is only forwarded for messages sent by a user and while a callback is
                // set. The source records the message's local id and the bot id, and is wrapped
                // together with the button.
                val msgFromUser = msg as? MsgFromUser ?: return
                val callback = adapterCallback ?: return
                val keyboard = BotKeyboard2.VariableHeightLayout(msgFromUser.localId, botId)
                callback.onSendSourceClick(MsgSendSource.Keyboard(button, keyboard))
            }
        })
        // createView must run before getContainer; the container is then asserted non-null.
        vc.createView()
        botKeyboardVc = vc

        val theme = context.context
        return botKeyboardVc.getContainer()!!
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        // Messages without user content are left unbound, and a user-content message is expected
        // to carry a keyboard.
        val msg = args.msg as? WithUserContent ?: return
        botKeyboardVc.setKeyboard(msg.keyboard!!)
        // Whether the keyboard's adapter is enabled follows whether the chat has a wallpaper.
        botKeyboardVc.setAdapterEnabled(args.hasWallpaper)
    }
}
