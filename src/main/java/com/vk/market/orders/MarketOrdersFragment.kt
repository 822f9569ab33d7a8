/*
 * Shows the paginated market order history screen. onCreate creates the presenter, and
 * onCreateView builds the toolbar, the adapter and the list, then binds a PaginationHelper that
 * asks the presenter for pages. The presenter pushes each loaded page back through showOrders,
 * which hands it to the adapter. applyTheme re-runs setupList so the list background and item
 * decoration pick up the current theme. The adapter must exist before setupList and the pagination
 * binding run, because both dereference it.
 */
package com.vk.market.orders

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.Toolbar
import com.vk.bridges.LinksBridgeHolder
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.util.Screen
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
import com.vk.market.orders.adapter.MarketOrdersAdapter
import com.vk.navigation.Navigator
import com.vkontakte.android.R
import io.reactivex.disposables.Disposable

class MarketOrdersFragment : BaseMvpFragment<MarketOrdersPresenter>(), MarketOrdersContract, Themable {
    class Launcher : Navigator(MarketOrdersFragment::class.java)

    private var toolbar: Toolbar? = null
    private var paginatedView: RecyclerPaginatedView? = null
    /**
     * Read once when the fragment is constructed and passed to the adapter as its layout mode.
     */
    private var isWide = Screen.isWideScreen()
    private var adapter: MarketOrdersAdapter? = null
    private var itemDecoration: MarketItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before onCreateView, so the PaginationHelper built there already has a
        // presenter to use as its data source.
        presenter = MarketOrdersPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.vkim_market_orders, container, false)

        toolbar = view.findView<Toolbar>(R.id.toolbar)
        toolbar?.setTitle(R.string.market_orders_history)
        // Adds an always-visible help icon that opens the market FAQ page through the links
        // bridge. Returning true marks the click as handled.
        val faqsItem = toolbar?.menu?.add(R.string.market_info)?.setIcon(R.drawable.ic_vk_24_outline_question_circle_80)?.setOnMenuItemClickListener {
            LinksBridgeHolder.get().openUrl(requireContext(), Uri.parse("https://social.example/support?act=faqs_market"), false)
            true
        }
        faqsItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)

        toolbar?.let { it.setNavigationClick(this) { activity?.onBackPressed() } }

        // activity!! throws if the fragment is not attached. The adapter has to be set before
        // setupList and the pagination builder below, which both use it.
        adapter = MarketOrdersAdapter(activity!!, isWide)

        paginatedView = createPaginatedView()

        view.findView<ViewGroup>(R.id.paginated_view_container).addView(paginatedView)

        // Applies the adapter, background and decoration before the layout is configured and
        // paging starts.
        setupList(paginatedView)

        val localPaginatedView = paginatedView!!
        localPaginatedView.configureLayout(AbstractPaginatedView.LayoutType.LINEAR).build()

        // Links the toolbar to the list's RecyclerView.
        toolbar?.attachToRecycler(localPaginatedView.recyclerView)

        // Offset-based paging with the presenter as loader, 10 items per page and a preload count
        // of 5. The adapter reports to the helper what data it already holds.
        PaginationHelper.createWithOffset(presenter)
                .setPageSize(10)
                .setPreloadCount(5)
                .setDataInfoProvider(adapter)
                .buildAndBindPaginationHelper(localPaginatedView)

        return view
    }

    override fun applyTheme() {
        // A theme change re-resolves the background color and rebuilds the decoration on the
        // existing list.
        setupList(paginatedView)
    }

    // Paginated list with its own empty state layout.
    private fun createPaginatedView(): RecyclerPaginatedView {
        return object : RecyclerPaginatedView(context) {
            override fun createEmptyView(context: Context, set: AttributeSet?): View {
                return LayoutInflater.from(context).inflate(R.layout.market_orders_empty_view, this, false)
            }
        }
    }

    /**
     * Accepts null and then does nothing. Any previous decoration is removed before a new one is
     * added, so repeated calls from applyTheme do not stack decorations.
     */
    private fun setupList(paginatedView: RecyclerPaginatedView?) {
        paginatedView?.let { paginatedView ->
            paginatedView.setAdapter(adapter)
            (paginatedView as FrameLayout).setBackgroundColor(VKThemeHelper.resolveColor(R.attr.background_content))

            itemDecoration?.let {
                paginatedView.recyclerView?.removeItemDecoration(it)
            }
            itemDecoration = MarketItemDecoration().apply {
                // The decoration asks the adapter for row types, so adapter must be non-null here
                // or this throws.
                setTypeProvider(adapter!!)
            }
            paginatedView.recyclerView?.addItemDecoration(itemDecoration!!)
        }
    }

    override fun showOrders(good: VKList<OrderExtended>?, clear: Boolean) {
        // A null page is ignored. The clear flag is passed through to the adapter unchanged.
        good?.let { adapter?.setOrders(it, clear) }
    }

    override fun onDisposableAdded(disposable: Disposable?) {
        // Ties each presenter subscription to the fragment's destruction.
        disposable?.let { disposeOnDestroy(it) }
    }

    override fun onError() {

    }
}
