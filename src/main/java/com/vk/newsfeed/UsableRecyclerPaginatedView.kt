/*
 * Paginated list view whose content is a SwipeRefreshLayout around a recycler with a highlight
 * selector, which applyTheme swaps for the themed drawable.
 */
package com.vk.newsfeed

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.vk.core.ui.themes.Themable
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.lists.RecyclerPaginatedView
import me.grishka.appkit.views.UsableRecyclerView

open class UsableRecyclerPaginatedView : RecyclerPaginatedView, Themable {
    private var recyclerView: UsableRecyclerView? = null

    override fun createContentView(context: Context, attrs: AttributeSet?): View {
        val v = LayoutInflater.from(context).inflate(R.layout.layout_recycler_paginated_view, this, false)
        // The base class's recycler is set here. The selector is configured only when that view is
        // a UsableRecyclerView; otherwise recyclerView stays null and applyTheme does nothing.
        recycler = v.findViewById<RecyclerView>(2131363475)
        recyclerView = (recycler as? UsableRecyclerView)?.apply {
            setDrawSelectorOnTop(true)
            setSelector(R.drawable.highlight)
        }

        val swipeRefreshLayout = v.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh_layout)

        this.swipeRefresh = RecyclerPaginatedView.SwipeRefreshWrapper(swipeRefreshLayout)
        // refreshCallback is read when a refresh happens, so a callback assigned after this line
        // runs is still used.
        this.swipeRefresh.setOnRefreshListener { refreshCallback?.invoke() }
        return swipeRefreshLayout
    }

    override fun applyTheme() {
        recyclerView?.setSelector(VKThemeHelper.themedDrawable(R.drawable.highlight))
    }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr)
}
