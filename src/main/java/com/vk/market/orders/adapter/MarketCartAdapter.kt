/*
 * Adapter for the market cart list: good rows followed by an optional footer showing totals. Each
 * mutation adjusts the running goodCount and totalPrice through addToTotals and removeFromTotals,
 * then rebuilds the footer in place. While hasFooter is set, the footer is kept as the last item,
 * and every footer update writes to index size-1. Good holders share a view pool, the presenter
 * and the swipe listener, which is read only when a holder is created, so it must be set before
 * rows appear.
 */
package com.vk.market.orders.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.common.view.Transparent8DpView
import com.vk.core.ui.MilkshakeProvider
import com.vk.core.util.PriceFormatter
import com.vk.core.util.Screen
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.vk.im.ui.utils.pool.SimpleObjectsPool
import com.vk.lists.PaginationHelper
import com.vk.lists.SimpleAdapter
import com.vk.market.common.ui.MarketCartRowView
import com.vk.market.orders.MarketCartContract
import com.vk.market.orders.adapter.holders.MarketCartFooterHolder
import com.vk.market.orders.adapter.holders.MarketCartGoodHolder
import com.vk.market.orders.h.CartItemButtonsSwipeStateListener

open class MarketCartAdapter(context: Context, isWide: Boolean, private val presenter: MarketCartContract.Presenter)
    : SimpleAdapter<AdapterItem, RecyclerView.ViewHolder>(),
        PaginationHelper.PaginationListener, MilkshakeProvider {

    /**
     * getItemViewType and onCreateViewHolder must agree on these codes.
     */
    companion object Defaults {
        private const val TYPE_GOOD = 1
        private const val TYPE_FOOTER = 2
    }

    /**
     * Run on every newly created holder.
     */
    private var holderCallback: ((RecyclerView.ViewHolder) -> Unit)? = null
    private var swipeListener: CartItemButtonsSwipeStateListener? = null

    /**
     * Sums cartQuantity, not distinct goods; totalPrice is price times quantity.
     */
    private var goodCount = 0
    private var totalPrice = 0L
    /**
     * Taken from the last good added, so one currency labels the whole total.
     */
    private var currency: String? = null
    private var hasFooter = false

    private val priceFormatter = PriceFormatter()

    // Only available goods count towards the footer totals.
    private fun addToTotals(good: Good) {
        if (good.isAvailable()) {
            goodCount += good.cartQuantity
            // Example: price 150, quantity 3 adds 450 to totalPrice and 3 to goodCount.
            totalPrice += good.price * good.cartQuantity
        }
    }

    private fun removeFromTotals(good: Good) {
        // Uses the passed good's current availability and quantity, so callers must pass the good
        // as it was counted.
        if (good.isAvailable()) {
            goodCount -= good.cartQuantity
            totalPrice -= good.price * good.cartQuantity
        }
    }

    /**
     * Example: old quantity 2 at 100, new quantity 3 at 100: minus 200 then plus 300, net plus
     * 100.
     */
    private fun replaceInTotals(oldGood: Good, newGood: Good) {
        removeFromTotals(oldGood)
        addToTotals(newGood)
    }

    private fun createFooterItem(): AdapterItem {
        // Before any good sets currency, a fallback is passed to the formatter.
        return FooterAdapterItem(priceFormatter.format(totalPrice, currency ?: "", true).toString(), goodCount)
    }

    override fun isLoading() = false

    /**
     * The footer counts as an item here.
     */
    override fun isEmpty() = dataSet.size() == 0

    /**
     * Replaces only the first row whose id matches oldGood. When no row matches, neither the rows
     * nor the totals change.
     */
    fun updateGood(oldGood: Good, newGood: Good) {
        (0 until dataSet.size()).forEach { i ->
            val item = dataSet.getItemAt(i) as? GoodAdapterItem
            if (item != null) {
                if (item.good.id == oldGood.id) {
                    replaceInTotals(oldGood, newGood)
                    dataSet.set(i, GoodAdapterItem(newGood))
                    if (hasFooter)
                        dataSet.set(dataSet.size() - 1, createFooterItem())
                    return
                }
            }
        }
    }

    /**
     * Clearing resets totals and rows first. hasFooter is stored even when goods is null or empty,
     * in which case no rows are added.
     */
    fun setGoods(goods: VKList<Good>?, clear: Boolean, hasFooter: Boolean) {
        if (clear) {
            goodCount = 0
            totalPrice = 0L
            dataSet.clear()
        }
        this.hasFooter = hasFooter

        goods?.let {
            if (goods.isEmpty())
                return

            // Drops the old footer so that, after the new goods are appended, a single fresh
            // footer ends up last again.
            dataSet.removeIf { it is FooterAdapterItem }
            goods.forEach { good ->
                dataSet.add(GoodAdapterItem(good))
                addToTotals(good)
                currency = good.currency
            }
            if (hasFooter)
                dataSet.add(createFooterItem())
            // Notifies once for the whole batch.
            dataSet.notifyChanged()
        }
    }

    fun setSwipeStateListener(listener: CartItemButtonsSwipeStateListener?) {
        this.swipeListener = listener
    }

    /**
     * Returns false when removing the good leaves only the footer, after also clearing that
     * footer; otherwise returns true.
     */
    fun removeGood(good: Good): Boolean {
        dataSet.removeIf { it is GoodAdapterItem && it.good.id == good.id }
        removeFromTotals(good)
        if (hasFooter) {
            // Only the footer is left, so the cart is empty.
            if (dataSet.size() == 1) {
                dataSet.clear()
                return false
            }
            dataSet.set(dataSet.size() - 1, createFooterItem())
        }
        return true
    }

    /**
     * Removes oldGood's row. If a row with newGood's id already exists, that row is swapped for
     * newGood and true is returned. Otherwise newGood is inserted just before the footer, but only
     * when there is a footer, and the result is hasFooter.
     */
    fun replaceGood(oldGood: Good, newGood: Good): Boolean {
        dataSet.removeIf { it is GoodAdapterItem && it.good.id == oldGood.id }
        removeFromTotals(oldGood)
        with(dataSet.find { it is GoodAdapterItem && it.good.id == newGood.id } as? GoodAdapterItem) {
            if (this == null) {
                if (hasFooter) {
                    addToTotals(newGood)
                    // Inserting at size-1 puts the good just ahead of the footer, which then moves
                    // to the new last index and is rewritten.
                    dataSet.insert(dataSet.size() - 1, GoodAdapterItem(newGood))
                    dataSet.set(dataSet.size() - 1, createFooterItem())
                }
            } else {
                // good here is the found row's good, through the with receiver, so that row's
                // previous contribution is swapped for newGood's.
                replaceInTotals(good, newGood)
                dataSet.replace(this, GoodAdapterItem(newGood))
                if (hasFooter)
                    dataSet.set(dataSet.size() - 1, createFooterItem())
                return true
            }
        }
        return hasFooter
    }

    @SuppressLint("WrongConstant")
    open fun getDividerVisibility(col: Int): Int {
        // Column 0 gets an invisible divider; all other columns get a visible one.
        return if (col != 0) View.VISIBLE else View.INVISIBLE
    }

    open fun getDividerSize(col: Int): Int {
        // Only column 0 takes space, 2dp; the others get zero size.
        return if (col != 0) 0 else Screen.dp(2f)
    }

    fun setHolderCallback(holderCallback: ((RecyclerView.ViewHolder) -> Unit)?) {
        this.holderCallback = holderCallback
    }

    override fun getItemViewType(position: Int): Int {
        // Exhaustive over the sealed AdapterItem, so no else branch is needed.
        return when (getItemAt(position)) {
            is GoodAdapterItem -> TYPE_GOOD
            is FooterAdapterItem -> TYPE_FOOTER
        }
    }

    /**
     * One pool of row views, built by RowViewFactory with the adapter's context, shared by all
     * good holders.
     */
    private val viewPool = SimpleObjectsPool<View>(MarketCartRowView.RowViewFactory(context))

    fun scrollToUnavailableGood() {
        // Finds the first unavailable good. Nothing happens if there is none or the list is not
        // attached.
        val pos = dataSet.items.indexOfFirst { it is GoodAdapterItem && !it.good.isAvailable() }
        if (pos >= 0)
            recyclerView?.scrollToPosition(pos)
    }

    fun countUnavailableGoods(): Int {
        var count = 0
        // Counts rows, not quantities.
        for (item in dataSet.items.filterIsInstance<GoodAdapterItem>()) {
            if (!item.good.isAvailable())
                count++
        }
        return count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItemAt(position)
        // The casts depend on getItemViewType pairing each holder type with its item type.
        when (holder) {
            is MarketCartGoodHolder -> holder.bind((item as GoodAdapterItem).good)
            is MarketCartFooterHolder -> with(item as FooterAdapterItem) {
                holder.bindTotal(totalAmount, goodCount)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = when (viewType) {
            TYPE_GOOD -> MarketCartGoodHolder(parent, presenter, viewPool, swipeListener)
            TYPE_FOOTER -> MarketCartFooterHolder(parent)
            else -> Transparent8DpView.createHolder(parent.context)
        }
        holderCallback?.invoke(holder)
        return holder
    }
}
