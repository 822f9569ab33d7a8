/*
 * Builds the rows of a single order screen from an extended order and its goods, on top of the
 * parent orders adapter. setData can clear the list and rebuild the detail sections, then appends
 * a row for each good, can add a price section, and notifies the list once. In OrderItem the first
 * argument picks the kind of row: -1 for section titles, 0 for label and value pairs, -2 between
 * sections and 4 for goods. Type 4 views are created and bound here; all other types go to the
 * parent.
 */
package com.vk.market.orders.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.UsersBridgeProvider
import com.vk.common.links.openMessagesChat
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.common.Good
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.data.VKList
import com.vk.dto.newsfeed.AwayLink
import com.vk.im.ui.formatters.MsgFwdTimeFormatter
import com.vk.market.orders.adapter.holders.MarketOrdersGoodHolder
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R

class MarketOrderAdapter(
    private val context: Context,
    compactMode: Boolean
) : MarketOrdersAdapter(context, compactMode) {

    /**
     * Adds the price section after the goods. order.currency must be non-null, or the !! throws.
     */
    private fun addPriceSection(order: OrderExtended) {
        dataSet.items.let {
            it += OrderItem(-2)
            it += OrderItem(-1, null, null, context.getString(R.string.market_order_section_price))
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.super_app_payments_one_time_payment_price),
                getPriceFormatter().format(order.price, order.currency!!, showWhenZero = true).toString()
            )
            it += OrderItem(-2)
        }
    }

    /**
     * Adds the details section, then the delivery section, then a title with the goods count.
     * Phone and shipping rows appear only when those strings are non-empty.
     */
    private fun addOrderDetails(order: OrderExtended, orders: VKList<Good>) {
        dataSet.items.let {
            it += OrderItem(-1, null, null, context.getString(R.string.market_order_section_details))
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.orders_fragment_item_number),
                order.number
            )
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.orders_fragment_item_status),
                getStatusText(order.status)
            )
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.orders_fragment_item_order_date),
                MsgFwdTimeFormatter(context).format(order.date * 1000L)
            )
            // Shop row text is the group name, a spaced bullet and the write-to-seller label, each
            // part with its own bold link span.
            val groupRow = SpannableStringBuilder().apply {
                append(order.group?.name ?: "")
                append(" \u2022 ")
                append(context.getString(R.string.market_product_seller_write))
                val groupLinkSpan = LinkSpan(object : ClickableLinkSpan.ClickableLinkSpanListener {
                    override fun onClick(link: AwayLink) {
                        UsersBridgeProvider.get().openProfile(context, -order.groupId)
                    }
                }).apply {
                    bold(true)
                }
                // With no group name the span covers 0 to 0 and nothing is clickable before the
                // bullet.
                setSpan(groupLinkSpan, 0, order.group?.name?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                val msgLinkSpan = LinkSpan(object : ClickableLinkSpan.ClickableLinkSpanListener {
                    override fun onClick(link: AwayLink) {
                        // The chat opens with a prefilled message that includes the order number.
                        context.getString(R.string.market_order_dialog_default_message, order.number).let {
                            openMessagesChat(
                                context,
                                -order.groupId,
                                forceChatOpen = false,
                                initialMessage = it
                            )
                        }
                    }
                }).apply {
                    bold(true)
                }
                // 3 is the length of the space, bullet and space separator; for a 4-character name
                // the message span covers offset 7 to the end.
                setSpan(msgLinkSpan, (order.group?.name?.length ?: 0) + 3, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.orders_fragment_item_shop),
                groupRow
            )
            if (!order.phone.isNullOrEmpty()) {
                it += OrderItem(
                    0,
                    null,
                    null,
                    context.getString(R.string.hint_phone),
                    order.phone
                )
            }
            it += OrderItem(-2)
            it += OrderItem(-1, null, null, context.getString(R.string.orders_fragment_item_delivery))
            it += OrderItem(
                0,
                null,
                null,
                context.getString(R.string.address),
                order.address
            )
            if (!order.shipping.isNullOrEmpty()) {
                it += OrderItem(
                    0,
                    null,
                    null,
                    context.getString(R.string.orders_fragment_item_delivery_shipping),
                    order.shipping
                )
            }
            it += OrderItem(-2)
            it += OrderItem(
                -1,
                null,
                null,
                context.resources.getQuantityString(R.plurals.orders_fragment_item_goods_number, orders.total, orders.total)
            )
        }
    }

    /**
     * A null goods list returns at once, without changing or notifying the list. Without
     * clearFirst the detail sections are skipped and goods are appended after existing rows.
     */
    fun setData(order: OrderExtended, orders: VKList<Good>?, clearFirst: Boolean, withPrice: Boolean) {
        if (orders == null) return
        if (clearFirst) {
            dataSet.clear()
            addOrderDetails(order, orders)
        }
        // Each good becomes a type 4 row with only good set.
        orders.forEach { dataSet.items.add(OrderItem(4, good = it)) }
        if (withPrice) addPriceSection(order)
        // One notification comes after all rows are added, so the list updates in a single pass.
        dataSet.notifyChanged()
    }

    // Section rows are reported with their own view type
    @SuppressLint("WrongConstant")
    override fun getItemType(position: Int) =
        if (position > 0 && getItemAt(position)?.type == -1) 2 else super.getItemType(position)

    /**
     * Only the goods holder is bound here, with the row's good; every other holder binds in the
     * parent.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemAt(position)
        if (holder is MarketOrdersGoodHolder) holder.bind(item.good)
        else super.onBindViewHolder(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = when (viewType) {
        // 4 matches the type that setData gives goods rows.
        4 -> MarketOrdersGoodHolder(parent)
        else -> super.onCreateViewHolder(parent, viewType)
    }

    companion object

}
