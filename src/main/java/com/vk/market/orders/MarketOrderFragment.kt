/*
 * Shows the goods of one market order in a paginated list. onCreate reads the order from the
 * arguments that OrderDetailsOpener fills and builds the presenter from its owner and id.
 * onCreateView builds the toolbar, adapter and list, then binds a PaginationHelper that asks the
 * presenter for pages. The presenter pushes each page back through showGoods into the adapter and
 * hands its subscriptions to onDisposableAdded, which disposes them with the fragment.
 */
package com.vk.market.orders

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.ui.tracking.UiTrackingScreen
import com.vk.core.util.Screen
import com.vk.dto.common.Good
import com.vk.dto.common.OrderExtended
import com.vk.dto.common.data.VKList
import com.vk.extensions.attachToRecycler
import com.vk.extensions.findView
import com.vk.extensions.setNavigationClick
import com.vk.lists.AbstractPaginatedView
import com.vk.lists.PaginationHelper
import com.vk.lists.RecyclerPaginatedView
import com.vk.lists.buildAndBindPaginationHelper
import com.vk.market.common.MarketItemDecoration
import com.vk.market.orders.adapter.MarketOrderAdapter
import com.vk.navigation.Navigator
import com.vk.navigation.NavigatorKeys
import com.vk.stat.scheme.SchemeStat
import com.vtosters.lite.R
import io.reactivex.disposables.Disposable

class MarketOrderFragment : BaseMvpFragment<MarketOrderPresenter>(),
    MarketOrderContract, Themable {

    /**
     * Set in onCreate; onTrackScreen and onCreateView read it, so both rely on onCreate having run
     * first.
     */
    private lateinit var order: OrderExtended
    private var compactLayout: Boolean = Screen.isCompact()
    private var toolbar: Toolbar? = null
    private var recyclerView: RecyclerPaginatedView? = null
    private var adapter: MarketOrderAdapter? = null
    private var itemDecoration: MarketItemDecoration? = null

    /**
     * Reapplies the theme-dependent look of the list; a null recycler, as in applyTheme before
     * onCreateView, leaves everything unchanged.
     */
    private fun setupRecycler(recycler: RecyclerPaginatedView?) {
        if (recycler != null) {
            recycler.setAdapter(adapter)
            recycler.setBackgroundColor(VKThemeHelper.resolveColor(R.attr.cards_deepest_background))

            // The previous decoration is removed before a new one is added, so repeated calls from
            // applyTheme do not stack decorations.
            itemDecoration?.let { recycler.recyclerView?.removeItemDecoration(it) }
            val decoration = MarketItemDecoration()
            // The adapter must already exist here, as onCreateView ensures by creating it before
            // this call.
            decoration.setTypeProvider(adapter!!)
            itemDecoration = decoration
            recycler.recyclerView?.addItemDecoration(decoration)
        }
    }

    override fun onTrackScreen(screen: UiTrackingScreen) {
        super.onTrackScreen(screen)
        screen.setItem(
            SchemeStat.EventItem(
                SchemeStat.EventItem.Type.MARKET_ORDER_ITEM,
                order.id,
                order.ownerId
            )
        )
    }

    /**
     * Ties each presenter subscription to the fragment's lifetime; null arrives when the presenter
     * had no observable to subscribe to.
     */
    override fun onDisposableAdded(disposable: Disposable?) {
        if (disposable != null) {
            disposeOnDestroy(disposable)
        }
    }

    override fun showGoods(goods: VKList<Good>, clean: Boolean, end: Boolean) {
        adapter?.setData(order, goods, clean, end)
    }

    override fun onError() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack the order under NavigatorKeys.ORDER.
        order = arguments?.getParcelable<OrderExtended>(NavigatorKeys.ORDER)!!
        presenter = MarketOrderPresenter(this, order.ownerId, order.id)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.market_order_fragment, container, false)

        toolbar = root.findView<Toolbar>(R.id.toolbar)
        toolbar?.let {
            val title = requireContext().getString(R.string.orders_number)
            // Puts the order number into the orders_number format string.
            it.title = String.format(title, order.number)
        }
        toolbar?.let { it ->
            it.setNavigationClick(this) {
                activity?.onBackPressed()
            }
        }

        adapter = MarketOrderAdapter(requireActivity(), compactLayout)

        // The list view is created in code and added to content_view rather than inflated with the
        // layout.
        recyclerView = RecyclerPaginatedView(requireContext()).also {
            root.findView<ViewGroup>(R.id.content_view).addView(it)

            it.configureLayout(AbstractPaginatedView.LayoutType.LINEAR)
                .build()

            setupRecycler(it)

            toolbar?.let { toolbar ->
                toolbar.attachToRecycler(it.recyclerView)
            }

            // The first page is sized 110 and later pages 30, and the adapter serves as the
            // helper's data info provider.
            PaginationHelper.createWithOffset(presenter)
                .setInitialPageSize(110)
                .setPageSize(30)
                .setDataInfoProvider(adapter)
                .buildAndBindPaginationHelper(it)
        }

        return root
    }

    override fun applyTheme() {
        setupRecycler(recyclerView)
    }

    class OrderDetailsOpener(order: OrderExtended) :
        Navigator(MarketOrderFragment::class.java) {

        init {
            args.putParcelable(NavigatorKeys.ORDER, order)
        }
    }
}
