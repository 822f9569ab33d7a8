/*
 * A paginated list view for the cart that builds its own empty-state view, whose button leads to
 * the catalog, and lays itself out at full width and content height.
 */
package com.vk.market.orders

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.vk.extensions.findView
import com.vk.extensions.inflate
import com.vk.extensions.onClick
import com.vk.lists.RecyclerPaginatedView

class MarketCartRecycler @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerPaginatedView(context, attrs, defStyleAttr) {

    var goToCatalogListener: (() -> Unit)? = null

    /**
     * goToCatalogListener is read when the button is clicked, not when the view is built, so it
     * may be set afterwards; while it is null the click does nothing.
     */
    override fun createEmptyView(context: Context, attrs: AttributeSet?): View {
        return inflate(R.layout.market_cart_fragment_empty, false).apply {
            findView<View>(R.id.catalog_button).onClick {
                goToCatalogListener?.invoke()
            }
        }
    }

    override fun createLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
    }
}
