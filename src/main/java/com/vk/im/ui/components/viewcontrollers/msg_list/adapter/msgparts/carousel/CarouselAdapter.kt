/*
 * setItems and setItemWidth store state that onBindViewHolder applies to each CardVh, and
 * setCallback routes card taps and button presses out to the message list callback. Every card
 * owns a BotKeyboardVc, and all of them draw button views from the one buttonsPool.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts.carousel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.setVisible
import com.vk.im.engine.models.carousel.CarouselItem
import com.vk.im.engine.models.conversations.BotButton
import com.vk.im.engine.models.conversations.ButtonActionSource
import com.vk.im.engine.models.messages.Msg
import com.vk.im.engine.models.messages.MsgSendSource
import com.vk.im.ui.R
import com.vk.im.ui.components.bot_keyboard.BotKeyboardCallback
import com.vk.im.ui.components.bot_keyboard.BotKeyboardVc
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgListAdapterCallback
import com.vk.im.ui.views.FrescoImageView

/**
 * The cards of a carousel (a bot's message): each with its photo, title, description and buttons. A tap
 * on a card opens its link; a button sends as the bot's keyboard buttons do.
 */
internal class CarouselAdapter(
    private val inflater: LayoutInflater,
    private val buttonsPool: RecyclerView.RecycledViewPool
) : RecyclerView.Adapter<CarouselAdapter.CardVh>() {

    /** A card of the carousel of [msg], the [index]th. */
    class CarouselListItem(val item: CarouselItem, val msg: Msg, val index: Int)

    var items: List<CarouselListItem> = emptyList()
        private set

    private var callback: MsgListAdapterCallback? = null
    /**
     * WRAP_CONTENT until setItemWidth is called; applied to each card's layout params on every
     * bind.
     */
    private var itemWidth = ViewGroup.LayoutParams.WRAP_CONTENT

    fun setCallback(callback: MsgListAdapterCallback?) {
        this.callback = callback
    }

    fun setItems(items: List<CarouselListItem>) {
        this.items = items
    }

    fun setItemWidth(width: Int) {
        itemWidth = width
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardVh =
        CardVh(inflater.inflate(R.layout.vkim_msg_part_carousel_item, parent, false))

    override fun onBindViewHolder(holder: CardVh, position: Int) = holder.bind(items[position])

    inner class CardVh(view: View) : RecyclerView.ViewHolder(view) {
        private val photo: FrescoImageView = view.findViewById(R.id.photo)
        private val title: TextView = view.findViewById(R.id.title)
        private val description: TextView = view.findViewById(R.id.description)
        // Each card has its own keyboard controller, but all of them share buttonsPool, so button
        // views are recycled across cards.
        private val buttons = BotKeyboardVc(inflater, buttonsPool)
        // The card bound last; the listeners read it when they fire, so a recycled holder reports
        // the card it shows now, and before any bind they do nothing.
        private var current: CarouselListItem? = null

        init {
            (view as ViewGroup).addView(buttons.createView())
            buttons.setCallback(object : BotKeyboardCallback {
                override fun onButtonClick(button: BotButton, msgId: Int) {
                    val card = current ?: return
                    // The source is built from the card's message, its local id and its sender's
                    // id, rather than from msgId.
                    val source = ButtonActionSource.VariableHeightLayout(card.msg.localId, card.msg.from.id)
                    callback?.onSendSourceClick(MsgSendSource.Keyboard(button, source))
                }
            })
            view.setOnClickListener {
                val card = current ?: return@setOnClickListener
                // Cards without a link ignore taps; the card's adapter position is passed along
                // with the link.
                card.item.link?.let { callback?.onLinkClick(it, adapterPosition) }
            }
        }

        fun bind(card: CarouselListItem) {
            current = card
            // The width is set on every bind, since it may have changed after the view was
            // created.
            itemView.layoutParams = itemView.layoutParams.apply { width = itemWidth }
            val item = card.item
            photo.setVisible(item.photo.hasImages())
            photo.setRemoteImage(item.photo)
            title.text = item.title
            title.setVisible(item.title.isNotEmpty())
            description.text = item.description
            description.setVisible(item.description.isNotEmpty())
            // setKeyboard is skipped for a card without a keyboard, so the controller keeps what
            // it had; the next line hides the container instead.
            item.keyboard?.let { buttons.setKeyboard(it) }
            buttons.getContainer()?.setVisible(item.keyboard != null)
        }
    }
}
