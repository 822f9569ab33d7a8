/*
 * Shows one card inflated from pretty_card and opens the card's link when any part of it is
 * tapped, the button included. bind stores the card, and the click listener set once in init reads
 * it later. A tap therefore always follows the latest bind.
 */
package com.vk.newsfeed.holders.attachments

import android.graphics.Paint
import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.LinksBridgeHolder
import com.vk.core.util.Screen
import com.vk.extensions.setVisible
import com.vk.imageloader.view.VKImageView
import com.vtosters.lite.R
import com.vtosters.lite.attachments.PrettyCardAttachment

/** One card of an ad's cards: its picture, title, price (the old one struck out) and button; a tap opens its link. */
class PrettyCardHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.pretty_card, parent, false)) {

    private val imageView: VKImageView = itemView.findViewById(R.id.image)
    private val titleView: TextView = itemView.findViewById(R.id.title)
    private val priceView: TextView = itemView.findViewById(R.id.price)
    private val oldPriceView: TextView = itemView.findViewById(R.id.price_old)
    private val buttonView: TextView = itemView.findViewById(R.id.button)
    private var card: PrettyCardAttachment.Card? = null

    init {
        // The strike-through flag is set once here, so every old price shown later is crossed out.
        oldPriceView.paintFlags = oldPriceView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        itemView.setOnClickListener { view ->
            val url = card?.linkUrl ?: return@setOnClickListener
            LinksBridgeHolder.get().openUrl(view.context, Uri.parse(url), true)
        }
        // The button reuses the item's click, so both open the same link.
        buttonView.setOnClickListener { itemView.performClick() }
    }

    fun bind(card: PrettyCardAttachment.Card) {
        this.card = card
        titleView.text = card.title
        priceView.text = card.price
        oldPriceView.text = card.priceOld
        // The old price and the button are hidden when their text is null or empty, so no empty
        // strike or blank button is shown.
        oldPriceView.setVisible(!card.priceOld.isNullOrEmpty())
        buttonView.text = card.buttonText
        buttonView.setVisible(!card.buttonText.isNullOrEmpty())
        // Picks the card image by a width of 160 dp. With no image or no match, the view is
        // cleared so a recycled card shows no earlier picture.
        val url = card.image?.getImageByWidth(Screen.dp(160))?.url
        if (url != null) imageView.load(url) else imageView.clear()
    }
}
