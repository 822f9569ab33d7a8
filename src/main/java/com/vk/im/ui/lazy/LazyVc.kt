/*
 * Delays inflating the ViewStub whose id is layoutId under rootView until a subclass calls
 * inflate; the result is stored in view and passed once to onViewInflated, and later calls do
 * nothing.
 */
package com.vk.im.ui.lazy

import android.content.Context
import android.view.View
import android.view.ViewStub

open class LazyVc(
    private val layoutId: Int,
    private val rootView: View
) {

    lateinit var view: View
        protected set

    val context: Context
        get() = rootView.context

    private var inflated: Boolean = false

    val isInflated: Boolean
        get() = inflated

    protected open fun onViewInflated(view: View) {}

    protected fun inflate() {
        if (inflated) return
        view = rootView.findViewById<ViewStub>(layoutId).inflate()
        inflated = true
        onViewInflated(view)
    }
}
