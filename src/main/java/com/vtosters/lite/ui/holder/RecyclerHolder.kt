/*
 * Base row holder. bindItem and bind store the item before onBind draws it, and the parent getter
 * falls back to the list a row was built for while the row is detached. The small helpers read
 * strings and views through itemView.
 */
package com.vtosters.lite.ui.holder

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row showing one item of type [T]: [bind] keeps the item and hands it to [onBind].
 */
abstract class RecyclerHolder<T>(view: View) : RecyclerView.ViewHolder(view) {

    /** A row of [parent] made of [view] (the list's rows take their layout params from it). */
    constructor(view: View, parent: ViewGroup?) : this(view) {
        // Property initialisers run before any secondary constructor's body, so listParent is set
        // here after its null default, not overwritten by it.
        listParent = parent
    }

    private var listParent: ViewGroup? = null

    /** Inflates [layout] into a row of [parent] (not attached to it). */
    constructor(@LayoutRes layout: Int, parent: ViewGroup?) :
        this(LayoutInflater.from(parent!!.context).inflate(layout, parent, false)) {
        listParent = parent
    }

    /** Inflates [layout] with [context] (the row has no parent yet). */
    constructor(@LayoutRes layout: Int, context: Context) :
        this(LayoutInflater.from(context).inflate(layout, null, false))

    /** The item last bound, null before the first [bind]. */
    @JvmField
    protected var item: T? = null

    val context: Context
        get() = itemView.context

    val resources: Resources
        get() = itemView.resources

    /** The list this row is shown in (or was made for); a row made with no list has none to give. */
    val parent: ViewGroup
        get() = itemView.parent as? ViewGroup ?: listParent ?: throw IllegalStateException("the row was made with no list")

    open fun bind(item: T) {
        // Stored before onBind so that onBind and later code can read item.
        this.item = item
        onBind(item)
    }

    /** Rows that draw themselves in [bind] leave this as it is. */
    open fun onBind(item: T) {}

    /** Keeps [item] and binds it ([bind]), whichever of [bind] and [onBind] the row overrides. */
    fun bindItem(item: T) {
        // Set here too, so item is kept even when a subclass overrides bind without calling super.
        this.item = item
        bind(item)
    }

    fun getItem(): T? = item

    fun getString(@StringRes id: Int): String = itemView.context.getString(id)

    fun getString(@StringRes id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

    /**
     * The cast to V is unchecked; asking for the wrong type fails with ClassCastException where
     * the result is used.
     */
    fun <V : View> findView(@androidx.annotation.IdRes id: Int): V = itemView.findViewById(id)

    fun formatString(@StringRes id: Int, vararg args: Any?): String = itemView.context.getString(id, *args)

    /**
     * Does nothing by default; a hook for subclasses.
     */
    open fun onViewRecycled() {}
}
