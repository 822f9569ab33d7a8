/*
 * Switches its own background between the shadow it was built with, a separator drawable, or
 * nothing. The choice comes from asking the attached RecyclerView whether it can still scroll up.
 * A scroll listener repeats that check on every scroll, and setSeparatorAllowed and attachTo run
 * it at once.
 */
package com.vk.core.view

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.NonBouncedAppBarShadowView

/**
 * The shadow under an app bar, shown once the list it is attached to is scrolled from its top;
 * with the separator allowed, a thin line stands there while the list is at its top.
 */
class AppBarShadowView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    NonBouncedAppBarShadowView(context, attrs) {

    private var separatorAllowed = true
    private var list: RecyclerView? = null
    /**
     * The background set at construction, put back whenever the list is away from its top.
     */
    private val shadow = background
    private val separator = GradientDrawable().apply { setColor(0x1F000000) }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) = update()
    }

    fun setSeparatorAllowed(allowed: Boolean) {
        separatorAllowed = allowed
        update()
    }

    /** Follows the list in [view] (the view itself or the first list inside it). */
    fun attachTo(view: View?) {
        // The old list loses the listener first, so it stops driving this view. A null view
        // detaches, and the view then shows the separator or nothing.
        list?.removeOnScrollListener(scrollListener)
        list = view?.let { findList(it) }
        list?.addOnScrollListener(scrollListener)
        update()
    }

    private fun findList(view: View): RecyclerView? {
        if (view is RecyclerView) return view
        // Depth-first in child order: the view itself, then the first list found under the
        // earliest child that holds one.
        if (view is ViewGroup) for (i in 0 until view.childCount) findList(view.getChildAt(i))?.let { return it }
        return null
    }

    private fun update() {
        // With no list the view counts as at the top. canScrollVertically(-1) is true when the
        // list can still move up, meaning it is away from its top.
        val scrolled = list?.canScrollVertically(-1) == true
        background = if (scrolled) shadow else if (separatorAllowed) separator else null
    }
}
