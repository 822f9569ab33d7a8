/*
 * Gives list rows a default layout, view type and id for adapters to read; subclasses override the
 * ones they need.
 */
package com.vk.common.items

import androidx.recyclerview.widget.RecyclerView

/**
 * A row of a list adapter. Its layout is its view type unless a subclass gives another view type;
 * its stable id is [RecyclerView.NO_ID] unless a subclass gives one.
 */
abstract class RecyclerItem {

    open fun getItemId(): Long = RecyclerView.NO_ID

    open fun getLayoutId(): Int = 0

    open fun getViewType(): Int = getLayoutId()
}
