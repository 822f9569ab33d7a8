/*
 * Defines the view contract for a market cart screen and a presenter that loads one group's cart
 * and edits item quantities and variants. The paging helper calls reload or loadNext, and each
 * call fetches every remaining page in order and merges them into one list with CartMerger.
 * onNewData subscribes to that list and hands it to the view. Quantity and variant changes start
 * from dialogs the presenter builds. When a request succeeds, the view is told first and then an
 * event goes out on MarketEventBus, and every subscription is passed to the view through
 * trackDisposable.
 */
package com.vk.market.orders

import android.content.Context

import base.market.cart.events.MarketEventBus
import base.market.cart.events.MarketRemovedEvent
import base.market.cart.events.MarketReplacedEvent
import base.market.cart.events.MarketUpdatedEvent
import base.mvp.contract.BaseScreenContract
import vk.common.mvp.BaseContractView

import com.vk.api.market.MarketAddToCart
import com.vk.api.market.MarketGetCart
import com.vk.api.market.MarketRemoveFromCart
import com.vk.api.market.MarketReplaceCartItem
import com.vk.core.extensions.withProgress
import com.vk.core.util.RxUtil
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.vk.dto.market.VariantGroup
import com.vk.lists.PaginationHelper
import com.vk.log.L

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import kotlin.math.abs

interface MarketCartContract : BaseContractView<MarketCartContract.Presenter> {
    fun showGoods(goods: VKList<Good>, canLoadMore: Boolean, isEnd: Boolean)
    fun onGoodRemoved(removedGood: Good)
    fun onGoodUpdated(oldGood: Good, newGood: Good)
    fun onGoodReplaced(oldGood: Good, newGood: Good)
    fun trackDisposable(disposable: Disposable?)
    fun onError()
    fun showVariantsDialog(variants: List<DialogEntry>, title: String?, subtitle: String? = null, onClick: (() -> Unit)? = null)
    fun openCustomQuantity(good: Good)

    /**
     * Uses context for strings and progress UI, and groupId in every cart request and published
     * event.
     */
    class Presenter(
        private val context: Context,
        private val contract: MarketCartContract,
        private val groupId: Int
    ) : BaseScreenContract, PaginationHelper.PageLoader<VKList<Good>> {

        // Swaps the cart item for another variant of the same good
        private fun replaceCartItem(good: Good, itemId: Int) {
            // Picking the variant already in the cart sends no request.
            if (good.id == itemId) {
                return
            }

            // The replacement item keeps the current cart quantity.
            val replaceRequest = MarketReplaceCartItem(groupId, itemId, good.id, good.cartQuantity)
            contract.trackDisposable(
                replaceRequest.toObservable()
                    .withProgress(context)
                    .subscribe(Consumer<Good> { response ->
                        contract.onGoodReplaced(good, response)
                        MarketEventBus.publish(MarketReplacedEvent(good, response, groupId))
                    }, RxUtil.errorConsumer())
            )
        }

        override fun loadNext(page: Int, helper: PaginationHelper?): Observable<VKList<Good>>? {
            // The page value is used as the request offset, and loadCart keeps fetching until the
            // cart total is reached, so one call returns everything from that offset onward.
            return loadCart(page)
        }

        // Loads the remaining pages one after another and merges them into a single list
        private fun loadCart(offset: Int): Observable<VKList<Good>> {
            val request = MarketGetCart(groupId, offset, 50)
            return request.toObservable()
                .concatMap(Function { response ->
                    if (offset + response.size < response.total) {
                        return@Function Observable.just(response)
                            .concatWith(loadCart(offset + response.size))
                    } else {
                        return@Function Observable.just(response)
                    }
                })
                .reduce(CartMerger)
                .toObservable()
        }

        override fun reload(helper: PaginationHelper?, isRefresh: Boolean): Observable<VKList<Good>>? {
            return loadCart(0)
        }

        override fun onNewData(observable: Observable<VKList<Good>>?, isReload: Boolean, helper: PaginationHelper?) {
            val disposable = observable?.subscribe(Consumer<VKList<Good>> { response ->
                val offset = (helper?.offset ?: 0) + response.size
                val isEnd = offset >= response.total

                contract.showGoods(response, isReload, isEnd)
                helper?.setTotalCount(response.total)
            }, Consumer<Throwable> {
                // Errors are logged and reported to the view, not rethrown.
                L.error(it)
                contract.onError()
            })
            contract.trackDisposable(disposable)
        }

        fun openQuantityDialog(good: Good) {
            val customItem = DialogEntry(
                context.getString(R.string.market_cart_custom_quantity),
                true,
                false,
                true
            ) {
                contract.openCustomQuantity(good)
            }
            // Offers fixed amounts 1 to 10 and marks the row that matches the current quantity. A
            // final entry opens custom input, and the dialog's extra action removes the good by
            // setting the quantity to 0.
            val items = (1..10).map { index ->
                DialogEntry(
                    context.getString(R.string.order_pieces, index),
                    true,
                    index == good.cartQuantity,
                    false
                ) { changeQuantity(good, index) }
            }
            val listItems = items + customItem
            contract.showVariantsDialog(listItems, context.getString(R.string.market_cart_quantity), context.getString(R.string.market_remove_good)) {
                changeQuantity(good, 0)
            }
        }

        fun changeQuantity(good: Good, quantity: Int) {
            // An unchanged quantity is skipped, but 0 always passes so removal sends a request.
            if ((quantity != 0) && (good.cartQuantity == quantity)) {
                return
            }

            // A separate instance built from the good's JSON, so good keeps its old quantity for
            // the callbacks.
            val newGood = Good(good.toJson(), null)
            val request = when {
                // The request sends only the difference: going from 3 to 5 adds 2, from 3 to 1
                // removes 2, and from 3 to 0 removes 3.
                quantity - good.cartQuantity > 0 -> MarketAddToCart(groupId, good.id, quantity - good.cartQuantity, null)
                else -> MarketRemoveFromCart(groupId, good.id, abs(quantity - good.cartQuantity), null)
            }

            contract.trackDisposable(
                request.toObservable()
                    .withProgress(context)
                    .subscribe(Consumer<Boolean> {
                        // The new quantity is applied only after the request succeeds.
                        newGood.cartQuantity = quantity

                        if (quantity == 0) {
                            contract.onGoodRemoved(good)
                            MarketEventBus.publish(MarketRemovedEvent(good, groupId))
                        } else {
                            contract.onGoodUpdated(good, newGood)
                            MarketEventBus.publish(MarketUpdatedEvent(good, newGood, groupId))
                        }
                    }, RxUtil.errorConsumer())
            )
        }

        fun openVariantDialog(good: Good, variantGroup: VariantGroup) {
            // Unavailable variants get false as the second argument. A variant with no itemId does
            // nothing when clicked.
            val items = variantGroup.variants.map { variant ->
                DialogEntry(
                    variant.name,
                    !variant.isUnavailable,
                    variant.isSelected,
                    false
                ) {
                    val itemId = variant.itemId
                    if (itemId != null) {
                        replaceCartItem(good, itemId)
                    }
                }
            }
            contract.showVariantsDialog(items, variantGroup.name)
        }

        private object CartMerger : BiFunction<VKList<Good>, VKList<Good>, VKList<Good>> {
            override fun apply(first: VKList<Good>, second: VKList<Good>): VKList<Good> {
                // The merged list takes its total from the first page, then appends both lists in
                // order.
                val list = VKList<Good>(first.total, 0)
                list += first
                list += second
                return list
            }
        }
    }
}
