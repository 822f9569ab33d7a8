/*
 * Renders a market attachment as a large snippet: inflateView inflates the view once, keeps it and
 * a fallback title string, wires the click and long-click callbacks and sets a placeholder image.
 * onBind fills images, a one-line title, the current price and, when there is a discount, an old
 * price worked out from it, then restyles the price and binds the time. onBubbleColorsChanged
 * reuses the stored view, so it depends on inflateView having run.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.onClick
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.PriceFormatter
import com.vk.emoji.Emoji
import com.vk.im.engine.models.attaches.AttachMarket
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.views.msg.MsgPartSnippetView

internal class MsgPartMarketLargeHolder : MsgPartHolderBase<AttachMarket>() {
    private val priceFormatter = PriceFormatter()
    private lateinit var view: MsgPartSnippetView
    /**
     * Used as the title whenever the attachment's title is empty.
     */
    private lateinit var linkMarket: String

    public override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val context = parent.context
        val r = context.resources

        val snippetView = inflater.inflate(R.layout.vkim_msg_part_market_large, parent, false) as MsgPartSnippetView
        this.view = snippetView

        linkMarket = r.getString(R.string.vkim_msg_list_market_desc)

        // Клик по фрагменту
        snippetView.onClick { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
        snippetView.setOnLongClickListener {
            adapterCallback?.let {
                it.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            } ?: false
        }

        // Плейсхолдер
        val imagePlaceholder = VKThemeHelper.resolveDrawable(R.drawable.vkim_ic_market_outline_96_placeholder)
        snippetView.setImagePlaceholder(imagePlaceholder)
        return snippetView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(view, colors)
    }

    public override fun onBind(args: MsgPartHolderBindArgs) {
        // Binding without an attachment throws IllegalArgumentException with this message instead
        // of a bare null-pointer error.
        val attach = requireNotNull(attach) { "Attempt to call onBindView with null itemAttach" }
        val snippetView = this.view

        // Фото
        snippetView.setImageList(attach.previewImages)

        // Название товара
        val titleSpan = if (TextUtils.isEmpty(attach.title)) linkMarket else Emoji.getInstance().replaceEmoji(attach.title)
        snippetView.setTitle(titleSpan, 1)

        // Цена под названием
        if (attach.price > 0) {
            val priceText = priceFormatter.formatPrice(attach.price, attach.sku, true)
            snippetView.setPriceText(priceText)
        } else {
            snippetView.setPriceText(null)
        }

        // Старая цена
        if (attach.discountPercent in 1..99) {
            // The old price is the one that the discount brought down to the current price, with
            // the same formatter and SKU.
            val oldPriceText = priceFormatter.format(attach.price * 100L / (100 - attach.discountPercent), attach.sku, true)
            snippetView.setOldPriceText(oldPriceText)
            // Both branches set the color and the font because the view is reused across binds, so
            // any style left over from the previous item must be overwritten.
            snippetView.setPriceTextColor(VKThemeHelper.resolveColor(R.attr.text_primary))
            snippetView.priceFontFamily = snippetView.context.getString(R.string.fontRobotoMedium)
        } else {
            snippetView.setOldPriceText(null)
            snippetView.setPriceTextColor(VKThemeHelper.resolveColor(R.attr.text_secondary))
            snippetView.priceFontFamily = snippetView.context.getString(R.string.fontRobotoRegular)
        }

        bindTimeView(args, snippetView)
    }
}
