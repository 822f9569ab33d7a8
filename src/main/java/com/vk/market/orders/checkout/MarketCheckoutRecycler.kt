/*
 * Paginated list view for the checkout screen that supplies its own empty-state view and its own
 * layout params.
 */
package com.vk.market.orders.checkout

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.vk.extensions.findView
import com.vk.extensions.inflate
import com.vk.extensions.onClick
import com.vk.lists.RecyclerPaginatedView
import com.vk.market.orders.MarketOrdersFragment

class MarketCheckoutRecycler @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0)
    : RecyclerPaginatedView(context, attrs, defStyle) {

    override fun createEmptyView(context: Context, attrs: AttributeSet?): View {
        // Inflated without attaching to this view; RecyclerPaginatedView decides where the
        // returned view goes.
        val view = this.inflate(R.layout.market_empty_view_content, false)
        // The empty state's button leaves checkout by opening the orders screen through
        // MarketOrdersFragment.Launcher, using the context passed in.
        view.findView<View>(R.id.button1).onClick {
            MarketOrdersFragment.Launcher().open(context)
        }
        return view
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        // Height follows the content instead of filling the parent.
        return FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}
