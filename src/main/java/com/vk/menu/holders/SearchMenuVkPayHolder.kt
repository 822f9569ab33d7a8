/*
 * Shows a VK Pay balance widget in the search menu, with buttons to add, request and send money.
 * The constructor tints each icon from the theme, dims the background in the dark theme and wires
 * a listener to each control. Every listener opens a fixed VK Pay link through LinkProcessor, and
 * each button link names its own action. The whole row and the balance text share one listener,
 * and onBind only updates the balance text.
 */
package com.vk.menu.holders

import android.content.Context
import android.view.View
import android.widget.TextView
import com.vk.common.holders.BaseItemHolder
import com.vk.common.links.LinkProcessor
import com.vk.core.extensions.TextViewExt
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.PriceFormatter
import com.vk.menu.g.SearchMenuVkPayItem
import com.vk.medianative.R

class SearchMenuVkPayHolder(view: View) : BaseItemHolder<SearchMenuVkPayItem>(view) {
    /**
     * Views are looked up once, at construction, so the layout must contain all five ids.
     */
    private val balanceBackground = itemView.findViewById<View>(R.id.widget_background)
    private val balanceView = itemView.findViewById<TextView>(R.id.widget_vkpay_balance)
    private val addMoneyView = itemView.findViewById<TextView>(R.id.add_money_view)
    private val requestMoneyView = itemView.findViewById<TextView>(R.id.request_money_view)
    private val sendMoneyView = itemView.findViewById<TextView>(R.id.send_money_view)

    init {
        TextViewExt.setDrawable(balanceView, VKThemeHelper.tintedDrawable(2131231700, R.attr.icon_outline_secondary))
        addMoneyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, VKThemeHelper.tintedDrawable(2131231532, R.attr.accent), null, null)
        requestMoneyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, VKThemeHelper.tintedDrawable(2131232203, R.attr.accent), null, null)
        sendMoneyView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, VKThemeHelper.tintedDrawable(2131232204, R.attr.accent), null, null)
        // Every listener keeps the balance view's context and does not use the view passed to
        // onClick.
        val context = balanceView.context
        // One listener instance serves both the row and the balance text, so tapping either opens
        // the same link.
        val widgetClickListener = WidgetClickListener(context)
        view.setOnClickListener(widgetClickListener)
        balanceView.setOnClickListener(widgetClickListener)
        addMoneyView.setOnClickListener(AddMoneyClickListener(context))
        requestMoneyView.setOnClickListener(RequestMoneyClickListener(context))
        sendMoneyView.setOnClickListener(SendMoneyClickListener(context))
        // In the dark theme the background drops to 44 percent opacity; otherwise it stays fully
        // opaque.
        balanceBackground.alpha = if (VKThemeHelper.isDarkTheme()) 0.44f else 1.0f
    }

    override fun onBind(item: SearchMenuVkPayItem) {
        // The balance is divided by ten before PriceFormatter formats it as a ruble amount.
        balanceView.text = PriceFormatter().format(item.balance / 10, "RUB", true)
    }

    /**
     * Each listener is a nested class that is not inner and holds only a context, so it keeps no
     * reference to the holder.
     */
    private class AddMoneyClickListener constructor(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            LinkProcessor.openLink(context, "https://vk.com/vkpay#action=refill&utm_source=android&utm_campaign=vk_2thtab&utm_content=button")
        }
    }

    private class RequestMoneyClickListener constructor(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            LinkProcessor.openLink(context, "https://vk.com/vkpay#action=money-request&utm_source=android&utm_campaign=vk_2thtab&utm_content=button")
        }
    }

    private class SendMoneyClickListener constructor(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            LinkProcessor.openLink(context, "https://vk.com/vkpay#action=transfer-friend&utm_source=android&utm_campaign=vk_2thtab&utm_content=button")
        }
    }

    /**
     * Unlike the three button links, this link names no action.
     */
    private class WidgetClickListener constructor(private val context: Context) : View.OnClickListener {
        override fun onClick(v: View) {
            LinkProcessor.openLink(context, "https://vk.com/vkpay#utm_source=android&utm_campaign=vk_2thtab&utm_content=button")
        }
    }
}
