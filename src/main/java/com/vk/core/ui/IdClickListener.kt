/*
 * A click callback keyed by view id, with an optional row item. Simple and empty() provide a base
 * that does nothing.
 */
package com.vk.core.ui

/** A click on a view of a row: the view's id and the row's item. */
interface IdClickListener<T> {

    fun onIdClick(id: Int, data: T?)

    /**
     * Passes null as the item.
     */
    fun onIdClick(id: Int) = onIdClick(id, null)

    /** For implementers that handle only some clicks. */
    open class Simple<T> : IdClickListener<T> {
        override fun onIdClick(id: Int, data: T?) {}
    }

    companion object {
        @JvmStatic
        fun <T> empty(): IdClickListener<T> = Simple()
    }
}
