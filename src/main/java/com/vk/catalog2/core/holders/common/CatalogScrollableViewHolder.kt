/*
 * A holder that CatalogFragment.scrollToTop can send back to the top of its list.
 */
package com.vk.catalog2.core.holders.common

/** A catalog view holder with a list that can go back to its top. */
interface CatalogScrollableViewHolder : CatalogViewHolder {
    fun scrollToTop()
}
