/*
 * A picker tab that lists faved goods and switches between the list and a set of loading, error
 * and "open market" views. The paginated list reports its UI state through callbacks, and each
 * callback picks one of two layouts through setLoading. Data comes from a links provider that
 * feeds the same adapter the controller shows. Both the header row and the open-market button call
 * the same listener.
 */
package com.vk.market.picker

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.vk.extensions.findView
import com.vk.extensions.onClick
import com.vk.fave.entities.FaveResponseEntries
import com.vk.lists.AbstractPaginatedView
import com.vk.market.common.AdapterDataConsumer
import com.vk.market.common.GoodsDataProviders
import com.vk.market.common.RecyclerController

/**
 * The base controller gets a GoodsPickerTabsPresenter built on the same adapter, so the presenter
 * and the list work on one data set.
 */
internal class LinksTabController(
    view: View,
    adapter: FaveGoodsPickerAdapter,
    providers: GoodsDataProviders<FaveResponseEntries, FaveGoodViewModel>,
    openMarketAppListener: () -> Unit
) : RecyclerController<FaveResponseEntries, FaveGoodViewModel, RecyclerView.ViewHolder>(
    view,
    adapter,
    providers,
    GoodsPickerTabsPresenter(adapter)
) {

    /**
     * These views are looked up once here, so the tab layout must contain all three ids or
     * findView fails during construction.
     */
    private val loadingView: View = view.findView(R.id.loading_view)
    private val errorView: View = view.findView(R.id.error_view)
    private val openMarketButton: View = view.findView(R.id.open_market)

    init {
        (recyclerView as AbstractPaginatedView).setUiStateCallbacks(object : AbstractPaginatedView.UiStateCallbacks {
            override fun onError(throwable: Throwable?) {
                setLoading(true)
            }

            override fun onLoading() {
                setLoading(true)
            }

            override fun onContent() {
                setLoading(true)
            }

            override fun onEmpty() {
                setLoading(false)
            }

            override fun onRefresh() {

            }
        })
        openMarketButton.onClick {
            openMarketAppListener.invoke()
        }
    }

    // Shows the list and hides the other views, or the other way round; scrolls to the top if the list was hidden
    private fun setLoading(loading: Boolean) {
        // The old visibility is read before any view changes, because the scroll check below needs
        // the state from before this call.
        val recyclerViewVisible = recyclerView.visibility == View.VISIBLE

        recyclerView.visibility = (if (loading) View.VISIBLE else View.GONE)
        loadingView.visibility = if (loading) View.GONE else View.VISIBLE
        errorView.visibility = if (loading) View.GONE else View.VISIBLE
        openMarketButton.visibility = if (loading) View.GONE else View.VISIBLE

        if (!recyclerViewVisible) {
            recyclerView.scrollTo(0, 0)
        }
    }

    companion object {
        /**
         * The adapter has a header, and an item click passes the item's source to pickListener.
         * The provider writes into the adapter through an AdapterDataConsumer, which ties loaded
         * pages to the visible list.
         */
        fun create(view: View,
                   pickListener: (Any) -> Unit,
                   openMarketAppListener: () -> Unit) : LinksTabController {

            val adapter = FaveGoodsPickerAdapter(
                onItemClick = { pickListener(it.source) },
                onHeaderClick = openMarketAppListener,
                hasHeader = true
            )
            return LinksTabController(
                view,
                adapter,
                PickerGoodsDataProviders.instance.createLinksProvider(AdapterDataConsumer(adapter)),
                openMarketAppListener
            )
        }
    }
}
