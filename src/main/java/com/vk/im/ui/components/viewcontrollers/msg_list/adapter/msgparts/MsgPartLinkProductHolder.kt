/*
 * Renders a link attachment that carries a product as a large snippet in the message list.
 * inflateView inflates the snippet once, keeps it and the fallback caption string, and sets the
 * styling, paddings and click handlers that never change. onBind then fills the per-attachment
 * content into that same view on every bind: images, title, button text, rating, merchant logo,
 * orders, prices, caption and time. onBubbleColorsChanged reuses the stored view, so inflateView
 * must run before either of the other two methods.
 */
package com.vk.im.ui.components.viewcontrollers.msg_list.adapter.msgparts

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.vk.extensions.onClick
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.PriceFormatter
import com.vk.core.util.Screen
import com.vk.core.util.getColorCompat
import com.vk.core.util.getDrawableCompat
import com.vk.core.util.getPluralString
import com.vk.emoji.Emoji
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.Merchant
import com.vk.im.engine.models.dialogs.BubbleColors
import com.vk.im.ui.R
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBase
import com.vk.im.ui.components.viewcontrollers.msg_list.adapter.MsgPartHolderBindArgs
import com.vk.im.ui.drawables.RoundCornerColorDrawable
import com.vk.im.ui.views.msg.MsgPartSnippetView
import java.text.DecimalFormat

internal class MsgPartLinkProductHolder : MsgPartHolderBase<AttachLink>() {
    /**
     * Reused buffer for the orders line, cleared with setLength(0) on each bind that has orders,
     * so no new builder is made per bind.
     */
    private val ordersText = StringBuilder()
    private val priceFormatter = PriceFormatter()
    /**
     * Shows at most one fraction digit, using the default locale's separator: 4.0 gives "4" and
     * 4.56 gives "4.6".
     */
    private val ratingFormat = DecimalFormat("#.#")
    private lateinit var view: MsgPartSnippetView
    /**
     * Serves as the title when the link has no title, and as the caption when the product has
     * neither price nor old price.
     */
    private var singleLinkText: String? = null

    override fun inflateView(inflater: LayoutInflater, parent: ViewGroup): View {
        val context = parent.context
        val res = context.resources

        val snippetView = inflater.inflate(R.layout.vkim_msg_part_link_large, parent, false) as MsgPartSnippetView
        this.view = snippetView

        singleLinkText = res.getString(R.string.vkim_msg_link_single)

        // Превью
        snippetView.setImagePlaceholder(RoundCornerColorDrawable(context.getColorCompat(R.color.vkim_msg_part_placeholder), cornerRadiusSmall))

        // Заголовок
        snippetView.setTitleTextColor(VKThemeHelper.resolveColor(R.attr.text_muted))

        // Цена
        snippetView.setPriceTextColor(VKThemeHelper.resolveColor(R.attr.text_muted))
        snippetView.priceFontFamily = res.getString(R.string.fontRobotoMedium)

        // Отступы элементов сниппета
        val dp3 = Screen.dp(3f)
        snippetView.setMerchantLogoPadding(0, dp3, 0, 0)
        snippetView.setRatingPadding(0, dp3, 0, 0)
        val dp2 = Screen.dp(2f)
        snippetView.setMiddotPadding(0, dp2, 0, 0)
        snippetView.setOrdersCountPadding(0, dp2, 0, 0)
        snippetView.setPricePadding(0, dp2, 0, 0)
        snippetView.setOldPricePadding(0, dp2, 0, 0)
        snippetView.applyPaddings()

        // Иконка продавца
        if (!VKThemeHelper.isLightTheme()) snippetView.setMerchantLogoTint(ColorStateList.valueOf(context.getColorCompat(R.color.gray_100)))

        // Отступ кнопки
        snippetView.setButtonPadding(0, Screen.dp(8f), 0, 0)

        // Клик по фрагменту
        snippetView.onClick { adapterCallback?.onNestedAttachClick(msg!!, nestedMsg, attach!!) }
        // Returns true, consuming the long click, only when a callback exists; otherwise it
        // returns false and the event is left unconsumed.
        snippetView.setOnLongClickListener {
            adapterCallback?.let {
                it.onNestedAttachMenu(msg!!, nestedMsg, attach!!)
                true
            } ?: false
        }
        return snippetView
    }

    override fun onBubbleColorsChanged(colors: BubbleColors) {
        applySnippetColors(view, colors)
    }

    override fun onBind(args: MsgPartHolderBindArgs) {
        val attach = attach!!
        val snippetView = view

        // Фото
        snippetView.setImageList(attach.previewImageList)
        snippetView.setImageOverlay(null)

        // Заголовок
        val title = attach.title
        val titleSpan = if (title.isEmpty()) singleLinkText else Emoji.getInstance().replaceEmoji(title)

        val buttonText = attach.buttonText
        // With no button text the title may use two lines; with a button it is limited to one.
        val titleMaxLines = if (buttonText.isEmpty()) 2 else 1

        snippetView.setTitle(titleSpan, titleMaxLines)

        // Текст кнопки
        snippetView.setButtonText(buttonText)

        // Иконка продавца, рейтинг, заказы
        val product = attach.product!!

        // The product's rating; any value of zero or below hides the rating.
        val hasRating = product.rating > 0
        if (hasRating) {
            val ratingText = ratingFormat.format(product.rating)
            snippetView.setRatingText(ratingText)
        } else {
            snippetView.setRatingText(null)
        }

        // Only ALIEXPRESS maps to a logo; 0 stands for "no logo" and is checked just below.
        val merchantRes = when (product.merchant) {
            Merchant.ALIEXPRESS -> R.drawable.vkim_aliexpress
            else -> 0
        }
        val hasMerchant = merchantRes != 0

        if (hasMerchant) {
            snippetView.setMerchantLogoDrawable(snippetView.context.getDrawableCompat(merchantRes))
        } else {
            snippetView.setMerchantLogoDrawable(null)
        }

        val hasOrders = product.ordersCount > 0
        if (hasOrders) {
            ordersText.setLength(0)
            // The leading " · " is added only after a visible rating, so the orders text never
            // starts with a dot. With rating 4.5, 10 orders and no merchant, the orders text
            // starts with " · " and the separate middot is hidden.
            if (hasRating) ordersText.append(" · ")
            ordersText.append(snippetView.context.getPluralString(R.plurals.vkim_msg_product_orders, product.ordersCount))
            snippetView.setOrdersCountText(ordersText)

            // With orders shown, the middot depends only on whether a merchant logo is shown.
            if (hasMerchant) snippetView.setMiddotVisibility(View.VISIBLE) else snippetView.setMiddotVisibility(View.GONE)

        } else {
            snippetView.setOrdersCountText(null)

            // Without orders, the middot is shown only when both a rating and a merchant logo are
            // shown.
            if (hasRating && hasMerchant) snippetView.setMiddotVisibility(View.VISIBLE) else snippetView.setMiddotVisibility(View.GONE)
        }

        // цена
        if (product.price > 0) {
            // Prices are stored in hundredths of the currency unit, so 12345 is formatted as
            // 123.45 in product.currency.
            val oldPriceText = priceFormatter.format(product.price * 0.01, product.currency)
            snippetView.setPriceText(oldPriceText)
        } else {
            snippetView.setPriceText(null)
        }

        // старая цена
        if (product.oldPrice > 0) {
            val priceText = priceFormatter.format(product.oldPrice * 0.01, product.currency)
            snippetView.setOldPriceText(priceText)
        } else {
            snippetView.setOldPriceText(null)
        }

        // подпись показывается, только если нет ни цены, ни старой цены
        if (product.price > 0 || product.oldPrice > 0) {
            snippetView.setCaptionText(null)
        } else {
            snippetView.setCaptionText(singleLinkText)
        }

        // The time view is bound last, after all the snippet content has been set.
        bindTimeView(args, snippetView)
    }
}
