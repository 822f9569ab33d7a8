/*
 * Lays out a tab strip over a ViewPager whose adapter gets this view's controller list and sends
 * picks and open-app requests to listeners assigned from outside. The listeners are read only when
 * invoked, so they can be set after construction. The owner must call destroyControllers to
 * release the controllers held in the shared list.
 */
package com.vk.market.picker

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.vk.core.ui.themes.MilkshakeHelper
import com.vk.extensions.findView
import com.vk.extensions.inflate
import com.vk.market.common.RecyclerController

class GoodsPickerView(
    context: Context
) : LinearLayout(context) {
    private val viewPager: ViewPager
    private val controllers = ArrayList<RecyclerController<*, *, *>>()

    var pickListener: ((item: Any?) -> Unit)? = null

    var openMarketAppListener: (() -> Unit)? = null

    init {
        // Picks one of two layouts depending on whether the milkshake theme is on. Both must
        // contain tab_layout and view_pager, or the lookups below fail.
        if (MilkshakeHelper.isEnabled()) {
            inflate(R.layout.market_picker_view_milkshake, true)
        } else {
            inflate(R.layout.market_picker_view, true)
        }

        orientation = VERTICAL
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val tabLayout = findView<TabLayout>(R.id.tab_layout)
        viewPager = findView(R.id.view_pager)
        viewPager.adapter = GoodsPickerViewAdapter(
            context,
            { pickListener?.invoke(it) },
            { openMarketAppListener?.invoke() },
            controllers
        )
        tabLayout.setupWithViewPager(viewPager)
    }

    fun selectPickTab() {
        // Index 1 is the adapter's second page.
        viewPager.currentItem = 1
    }

    fun destroyControllers() {
        for (controller in controllers) {
            controller.destroy()
        }
    }
}
