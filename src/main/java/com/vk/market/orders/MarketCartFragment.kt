/*
 * Shows the shopping cart of one group, whose id arrives in the navigator arguments and is read in
 * onCreate before the presenter is built. The presenter feeds goods in pages through a
 * PaginationHelper and reports changes back through the contract callbacks. Each callback passes
 * the change to the adapter and then recomputes the place-order controls. While the screen is
 * paused it listens on MarketEventBus for events of its own group, and it drops that subscription
 * on resume or destroy. Typed quantities are capped at MAX_QUANTITY, and the single open dialog is
 * kept in a field so it can be dismissed on destroy.
 */
package com.vk.market.orders

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import base.market.cart.events.MarketClearedEvent
import base.market.cart.events.MarketEventBus
import base.market.cart.events.MarketNeedReloadEvent
import base.market.cart.events.MarketRemovedEvent
import base.market.cart.events.MarketReplacedEvent
import base.market.cart.events.MarketUpdatedEvent
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.MilkshakeDecoration
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.AppContextHolder
import com.vk.core.util.Screen
import com.vk.dto.common.Good
import com.vk.dto.common.data.VKList
import com.vk.extensions.attachToRecycler
import com.vk.extensions.findView
import com.vk.extensions.hide
import com.vk.extensions.onClick
import com.vk.extensions.onSizeChanged
import com.vk.extensions.setNavigationClick
import com.vk.extensions.setPaddingBottom
import com.vk.extensions.show
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.market.common.ui.QuantityEditText
import com.vk.market.orders.MarketCartContract.Presenter
import com.vk.market.orders.adapter.MarketCartAdapter
import com.vk.market.orders.adapter.holders.MarketCartGoodHolder
import com.vk.market.orders.checkout.MarketCartCheckoutFragment
import com.vk.market.orders.h.CartItemButtonsSwipeStateListener
import com.vk.menu.MenuCache
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat
import com.vtosters.lite.R
import com.vtosters.lite.auth.VKAccountManager
import com.vtosters.lite.fragments.market.MarketFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference
import java.math.BigInteger

class MarketCartFragment : BaseMvpFragment<Presenter>(), MarketCartContract {
    private lateinit var toolbar: Toolbar
    private lateinit var bottomLayout: View
    private lateinit var recycler: MarketCartRecycler
    private lateinit var placeOrderButton: View
    private lateinit var disabledPlaceOrderButtonClickTarget: View
    private lateinit var cartHasUnavailableGoodsText: TextView

    internal lateinit var adapter: MarketCartAdapter
    /**
     * Read once when the fragment is constructed, then handed to the adapter in onCreateView.
     */
    private var isWide = Screen.isTablet()
    private var paginationHelper: PaginationHelper? = null

    /**
     * Weak references let recycled holders be collected. This same list is passed to
     * CartItemButtonsSwipeStateListener, so entries added by the holder callback are visible to
     * it.
     */
    private val goodHolders = ArrayList<WeakReference<MarketCartGoodHolder>>()

    /**
     * Stays 0 until onCreate reads the argument. It filters bus events and is passed to checkout,
     * tracking and, negated, to the catalog.
     */
    private var groupId = 0
    /**
     * Holds whichever dialog is open. Its dismiss listener resets it to null, and onDestroy
     * dismisses it if it is still open.
     */
    internal var dialog: AlertDialog? = null
    /**
     * Non-null only from onPause until the next onResume or onDestroy.
     */
    private var disposables: CompositeDisposable? = null

    /**
     * A disabled view does not receive clicks, so an overlay click target is shown over the
     * disabled button. It lets a tap still scroll to an unavailable good. For example, two
     * unavailable goods disable the button and show both the warning text and the overlay.
     */
    private fun updateButtons() {
        // Ordering is only possible when the cart has no unavailable goods
        if (adapter.countUnavailableGoods() == 0) {
            placeOrderButton.isEnabled = true
            disabledPlaceOrderButtonClickTarget.hide()
            cartHasUnavailableGoodsText.hide()
        } else {
            placeOrderButton.isEnabled = false
            cartHasUnavailableGoodsText.show()
            disabledPlaceOrderButtonClickTarget.show()
        }
    }

    private fun openCheckout() {
        MarketCartCheckoutFragment.CheckoutNavigator(groupId).open(context)
    }

    /**
     * Runs on MarketClearedEvent. The first time, it marks the account as having orders and then
     * either broadcasts ACTION_ORDER_CREATED under a permission or reloads the menu. Every time,
     * it empties the list and hides the bottom bar.
     */
    private fun clearCart() {
        val accountManager = VKAccountManager.getCurrent()
        if (!accountManager.hasOrders()) {
            accountManager.setHasOrders(true)
            if (MilkshakeHelper.isEnabled()) {
                AppContextHolder.context.sendBroadcast(Intent("com.vkontakte.android.ACTION_ORDER_CREATED"), "com.vtosters.lite.permission.ACCESS_DATA")
            } else {
                MenuCache.loadMenu(true)
            }
        }
        adapter.clear()
        recycler.setEmptyViewConfiguration(null)
        bottomLayout.hide()
    }

    internal fun applyQuantity(good: Good, quantity: BigInteger) {
        // The value is compared as a BigInteger before toInt, so a huge typed number cannot wrap
        // around. For example, 1000 goes to the presenter, while 1001 or 10^20 opens the error
        // dialog. Nothing happens if the presenter is null.
        if (quantity.compareTo(BigInteger.valueOf(MAX_QUANTITY.toLong())) <= 0) {
            presenter?.changeQuantity(good, quantity.toInt())
        } else {
            showTooManyItemsErrorDialog(good)
        }
    }

    private fun showTooManyItemsErrorDialog(good: Good) {
        // MAX_QUANTITY is used both to pick the plural form and as the number inserted into the
        // text.
        val message = resources.getQuantityString(R.plurals.market_you_can_order, MAX_QUANTITY, MAX_QUANTITY)
        dialog = VkAlertDialog.Builder(requireContext()).setTitle(R.string.error).setMessage(message)
            .setPositiveButton(android.R.string.ok, TooManyItemsClickListener(this, good))
            .setOnDismissListener { dialog = null }.show()
    }

    override fun onTrackScreen(screen: UiTrackingScreen) {
        super.onTrackScreen(screen)
        screen.setItem(SchemeStat.EventItem(SchemeStat.EventItem.Type.GROUP, groupId, null))
    }

    override fun onGoodRemoved(good: Good) {
        // When removeGood returns false, the bottom bar is hidden.
        if (!adapter.removeGood(good)) {
            bottomLayout.hide()
        }
        updateButtons()
    }

    override fun onGoodUpdated(oldGood: Good, newGood: Good) {
        adapter.updateGood(oldGood, newGood)
        updateButtons()
    }

    override fun showVariantsDialog(variants: List<DialogEntry>, title: String?, hintText: String?, function: (() -> Unit)?) {
        MarketBottomPickerDialogHelper.show(requireContext(), variants, title, hintText, function)
    }

    /**
     * Builds a picker prefilled with the current cart quantity, with the localized pieces postfix,
     * and an editor action listener for the keyboard's action key. The cancel view does not
     * discard the entry: it reads the typed value, closes the dialog and applies the value when it
     * is non-null.
     */
    @SuppressLint("SetTextI18n")
    override fun openCustomQuantity(good: Good) {
        val quantityText = good.cartQuantity.toString()
        val view = layoutInflater.inflate(R.layout.quantity_bottom_picker, null)
        val cancelView = view.findView<TextView>(R.id.quantity_picker_cancel)
        val postfix = context?.getString(R.string.market_pcs)
        val valueView = view.findView<QuantityEditText>(R.id.quantity_picker_value).apply {
            quantityPostfix = postfix
            setTextQuantified(quantityText)
            setOnEditorActionListener(QuantityEditActionListener(this, this@MarketCartFragment, postfix.orEmpty(), quantityText, good))
        }
        cancelView.onClick {
            val value = valueView.value
            dialog?.dismiss()
            if (value != null) {
                applyQuantity(good, value)
            }
        }
        context?.let {
            dialog = VkAlertDialog.Builder(it)
                .setView(view)
                .setListener(KeyboardShowListener(valueView))
                .setOnDismissListener { dialog = null }
                .show()
            return
        }
        // Reached only when the fragment has no context at this point.
        throw NullPointerException()
    }

    override fun onGoodReplaced(oldGood: Good, newGood: Good) {
        // A replacement is followed by a scroll to position adapter.size() only when replaceGood
        // returns true.
        if (adapter.replaceGood(oldGood, newGood)) {
            recycler.recyclerView?.scrollToPosition(adapter.size())
        }
        updateButtons()
    }

    /**
     * Null disposables are ignored. The others are handed to the base fragment to be disposed on
     * destroy.
     */
    override fun trackDisposable(disposable: Disposable?) {
        disposable?.let {
            disposeOnDestroy(it)
        }
    }

    override fun showGoods(goods: VKList<Good>, canLoadMore: Boolean, firstPage: Boolean) {
        adapter.setGoods(goods, canLoadMore, firstPage)
        // The bar is shown when goods arrive but is never hidden here. Only onGoodRemoved and
        // clearCart hide it.
        if (goods != null && goods.isNotEmpty()) {
            bottomLayout.show()
        }
        updateButtons()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        groupId = arguments?.getInt(NavigatorKeys.GROUP_ID) ?: 0
        // This must run before onCreateView, which dereferences presenter with !!.
        presenter = MarketCartContract.Presenter(context ?: throw NullPointerException(), this, groupId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val convertView = inflater.inflate(R.layout.market_cart_fragment, container, false)
        toolbar = convertView.findView(R.id.toolbar)
        toolbar.setTitle(context?.getString(R.string.market_cart_title))
        toolbar.setNavigationClick(this, R.drawable.ic_back) {
            activity?.onBackPressed()
        }
        bottomLayout = convertView.findView(R.id.layout_bottom)

        // The recycler's bottom padding follows the size reported by the bottom bar, so the last
        // items can scroll clear of it.
        bottomLayout.onSizeChanged { _, _, bottom -> recycler.setPaddingBottom(bottom) }

        placeOrderButton = convertView.findView(R.id.place_order_button)
        placeOrderButton.setOnClickListener { openCheckout() }

        disabledPlaceOrderButtonClickTarget = convertView.findView(R.id.disabled_place_order_button_click_target)
        disabledPlaceOrderButtonClickTarget.setOnClickListener { adapter.scrollToUnavailableGood() }
        cartHasUnavailableGoodsText = convertView.findView(R.id.cart_has_unavailable_good_text)

        adapter = MarketCartAdapter(requireContext(), isWide, presenter!!)

        // Every MarketCartGoodHolder the adapter creates is recorded for the swipe listener. Other
        // holder types are skipped.
        adapter.setHolderCallback {
            if (it is MarketCartGoodHolder) {
                goodHolders.add(WeakReference(it))
            }
        }

        adapter.setSwipeStateListener(CartItemButtonsSwipeStateListener(goodHolders))

        recycler = convertView.findView(R.id.recycler_goods)
        // The catalog navigator is given the negated group id.
        recycler.goToCatalogListener = { MarketFragment.CatalogNavigator(-groupId).open(requireContext()) }
        recycler.setAdapter(adapter)

        val spanSizeProvider = ScreenSpanCounter
        // A two-column grid. CartSpanSizeLookup decides how many columns each item spans.
        recycler.configureLayout(AbstractPaginatedView.LayoutType.GRID).apply {
            setSpanCount(2)
            setSpanSizeLookup(CartSpanSizeLookup(recycler, spanSizeProvider, this@MarketCartFragment))
        }.build()

        recycler.recyclerView?.apply {
            addItemDecoration(MilkshakeDecoration().apply { setProvider(this@MarketCartFragment.adapter) })
            itemAnimator = DefaultItemAnimator()
        }

        toolbar.attachToRecycler(recycler.recyclerView)

        // Offset-based paging: the presenter loads pages of 50 items, loading starts 16 items
        // before the end, and the adapter reports what is already loaded.
        paginationHelper = PaginationHelper
            .createWithOffset(presenter)
            .setPreloadCount(16)
            .setPageSize(50)
            .setDataInfoProvider(adapter)
            .buildAndBindPaginationHelper(recycler)

        return convertView
    }

    /**
     * Closes any open dialog and drops a bus subscription left over from a pause that was never
     * followed by a resume.
     */
    override fun onDestroy() {
        super.onDestroy()
        dialog?.dismiss()
        disposables?.dispose()
        disposables = null
    }

    /**
     * Errors from the contract are ignored on this screen.
     */
    override fun onError() {}

    // Cart changes made on other screens are applied while this screen is in the background
    override fun onPause() {
        super.onPause()
        // A fresh subscription is made on each pause. Events whose groupId differs from this
        // cart's are skipped before dispatch.
        disposables = CompositeDisposable().apply {
            add(MarketEventBus.events().subscribe {
                if (it.groupId != groupId) return@subscribe
                when (it) {
                    is MarketUpdatedEvent -> onGoodUpdated(it.oldGood, it.newGood)
                    is MarketReplacedEvent -> onGoodReplaced(it.oldGood, it.newGood)
                    is MarketRemovedEvent -> onGoodRemoved(it.good)
                    is MarketClearedEvent -> clearCart()
                    is MarketNeedReloadEvent -> {
                        // Reloads the list from the first page through the pagination helper.
                        paginationHelper?.reload()
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // While the screen is visible it does not listen to the bus.
        disposables?.dispose()
        disposables = null
    }

    /**
     * Stores the group id under NavigatorKeys.GROUP_ID, the key onCreate reads back.
     */
    class MarketCartNavigator(groupId: Int) : Navigator(MarketCartFragment::class.java) {
        init {
            args.putInt(NavigatorKeys.GROUP_ID, groupId)
        }
    }

    internal fun runDelayed(action: () -> Unit, delayMs: Long) {
        // Does nothing when the fragment has no view, for example before onCreateView or after the
        // view is destroyed.
        view?.postDelayed(action, delayMs)
    }

    companion object {
        /**
         * The highest quantity applyQuantity passes on. It is also the number shown in the error
         * message.
         */
        private const val MAX_QUANTITY = 1000
    }
}
