/*
 * Flattens a page of market orders into typed rows for a RecyclerView. Each order becomes a
 * header, data rows for status, price, date and seller, and an images row. setOrders builds those
 * rows and notifies the data set. getItemViewType hands the stored type to onCreateViewHolder,
 * which picks the holder, and onBindViewHolder fills that holder by checking its class.
 * getItemType separately tells the market item decoration which rows start a new block.
 */
package com.vk.market.orders.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.UsersBridgeProvider
import com.vk.common.view.Transparent8DpView
import com.vk.core.util.PriceFormatter
import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.common.Good
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.OrderExtended.CREATOR.Status
import com.vk.dto.common.data.VKList
import com.vk.dto.newsfeed.AwayLink
import com.vk.im.ui.formatters.MsgFwdTimeFormatter
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.market.common.MarketItemDecoration
import com.vk.market.common.ui.OrderImageView
import com.vk.market.orders.adapter.holders.MarketOrdersDataRowHolder
import com.vk.market.orders.adapter.holders.MarketOrdersDividerHolder
import com.vk.market.orders.adapter.holders.MarketOrdersHeaderHolder
import com.vk.market.orders.adapter.holders.MarketOrdersImagesHolder
import com.vtosters.lite.LinkSpan
import com.vtosters.lite.R

open class MarketOrdersAdapter(private val context: Context, private val compactMode: Boolean) : SimpleAdapter<MarketOrdersAdapter.OrderItem, RecyclerView.ViewHolder>(),
    PaginationHelper.PaginationListener, MarketItemDecoration.ItemTypeProvider {
    private val priceFormatter = PriceFormatter()

    /**
     * One list row whose type selects the holder; only the fields that holder reads are filled:
     * title and order for headers, title and text for data rows, order for the images row.
     */
    data class OrderItem(
            val type: Int,
            val order: OrderExtended? = null,
            val good: Good? = null,
            val title: String? = null,
            val text: CharSequence? = null
    ) {
        override fun toString(): String {
            return "Order(type=$type, order=$order, good=$good, title=$title, text=$text)"
        }
    }

    /**
     * Returns 1 for header rows and 0 otherwise. Because && binds tighter than ||, position 0
     * yields 1 whatever its item, and a null item at any other position yields 0.
     */
    @SuppressLint("WrongConstant")
    override fun getItemType(position: Int): Int {
        val zero = getItemAt(position)
        return if (zero != null && zero.type == -1 || position == 0) 1 else 0
    }

    /**
     * Empty means no rows at all, and isLoading is always false, so the pagination listener never
     * reports a load in progress.
     */
    override fun isEmpty(): Boolean {
        return dataSet.size() == 0
    }

    override fun isLoading(): Boolean {
        return false
    }

    /**
     * A single pool built from the order image view factory, handed to every images holder created
     * in onCreateViewHolder.
     */
    private val imageViewPool = SimpleObjectsPool<View>(OrderImageView.OrderImageViewFactory(context))

    companion object {
        const val VIEW_TYPE_HEADER = -1
        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_GOOD = 1
        const val VIEW_TYPE_DIVIDER = -2
    }

    protected fun getPriceFormatter(): PriceFormatter {
        return this.priceFormatter
    }

    /**
     * With refresh true the existing rows are replaced; otherwise new orders are appended after
     * them. Each order adds six rows, so two orders give twelve rows, with headers at positions 0
     * and 6.
     */
    fun setOrders(orders: VKList<OrderExtended>, refresh: Boolean) {
        if (refresh) {
            dataSet.clear()
        }
        for (order in orders) {
            dataSet.getItems().add(OrderItem(VIEW_TYPE_HEADER, order, title = String.format(context.getString(R.string.orders_number), order.number)))
            dataSet.getItems().add(OrderItem(VIEW_TYPE_ITEM, title = context.getString(R.string.market_orders_status), text = getStatusText(order.status)))
            // currency is asserted non-null with !!, so an order without a currency throws here
            // and stops the whole call.
            dataSet.getItems().add(OrderItem(VIEW_TYPE_ITEM, title = context.getString(R.string.market_orders_price), text = priceFormatter.format(order.price, order.currency!!, true).toString()))
            // order.date is multiplied by 1000L, giving the Long millisecond value passed to the
            // formatter.
            dataSet.getItems().add(OrderItem(VIEW_TYPE_ITEM, title = context.getString(R.string.market_orders_date), text = MsgFwdTimeFormatter(context).format(order.date * 1000L)))

            val sellerInfo = SpannableStringBuilder()
            sellerInfo.append(order.group?.name ?: "")

            // Clicking the seller name opens the group's page
            val linkSpan: ClickableLinkSpan = LinkSpan(object : ClickableLinkSpan.ClickableLinkSpanListener {
                override fun onClick(link: AwayLink) {
                    UsersBridgeProvider.get().openProfile(context, -order.groupId)
                }
            })
            linkSpan.setHighlighted(true)


            // The span covers the whole group name; with no group the text is empty and the span
            // runs from 0 to 0.
            sellerInfo.setSpan(linkSpan, 0, order.group?.name?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            dataSet.getItems().add(OrderItem(VIEW_TYPE_ITEM, title = context.getString(R.string.seller), text = sellerInfo))

            dataSet.getItems().add(OrderItem(VIEW_TYPE_GOOD, order))
        }
        // A single notification is sent after all rows are added, so the list refreshes once per
        // call.
        dataSet.notifyChanged()
    }

    /**
     * Each listed status maps to its string; a null status or any other value gives null text for
     * the status row.
     */
    protected fun getStatusText(status: Status?): String? {
        return when (status) {
            Status.NEW -> context.getString(R.string.market_orders_status_new)
            Status.COORDINATING -> context.getString(R.string.market_orders_status_coordination)
            Status.ASSEMBLING -> context.getString(R.string.market_orders_status_assembling)
            Status.DELIVERING -> context.getString(R.string.market_orders_status_delivering)
            Status.COMPLETED -> context.getString(R.string.market_orders_status_completed)
            Status.CANCELLED -> context.getString(R.string.market_orders_status_canceled)
            Status.RETURNED -> context.getString(R.string.market_orders_status_returned)
            else -> null
        }
    }

    override fun getItemViewType(position: Int): Int {
        return getItemAt(position).type
    }

    /**
     * Binding goes by holder class, not by the stored type; divider holders and the fallback
     * spacer receive no data.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val order = getItemAt(position)

        return when {
            holder is MarketOrdersHeaderHolder -> holder.bind(order.title, order.order)
            holder is MarketOrdersDataRowHolder -> holder.bind(order.title, order.text)
            holder is MarketOrdersImagesHolder -> holder.bind(order.order)
            else -> Unit
        }
    }

    /**
     * Any type outside the four constants gets an 8dp transparent spacer holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when (type) {
            VIEW_TYPE_DIVIDER -> MarketOrdersDividerHolder(parent)
            VIEW_TYPE_HEADER -> MarketOrdersHeaderHolder(parent)
            VIEW_TYPE_ITEM -> MarketOrdersDataRowHolder(parent, compactMode)
            VIEW_TYPE_GOOD -> MarketOrdersImagesHolder(parent, imageViewPool, compactMode)
            else -> Transparent8DpView.createHolder(parent.context)
        }
    }
}
