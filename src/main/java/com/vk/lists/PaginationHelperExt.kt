/*
 * Builder extensions that fill a missing dataInfoProvider from the RecyclerPaginatedView, then
 * either build or build and bind to that view. A provider already set on the builder is kept.
 */
@file:JvmName("PaginationHelperExt")

package com.vk.lists

fun PaginationHelper.Builder.buildPaginationHelper(
        recyclerPaginatedView: RecyclerPaginatedView): PaginationHelper {
    if (this.dataInfoProvider == null) {
        this.dataInfoProvider = recyclerPaginatedView.dataInfoProvider
    }
    return this.build()
}

fun PaginationHelper.Builder.buildAndBindPaginationHelper(
        recyclerPaginatedView: RecyclerPaginatedView): PaginationHelper {
    if (this.dataInfoProvider == null) {
        this.dataInfoProvider = recyclerPaginatedView.dataInfoProvider
    }
    return this.buildAndBindDelegate(recyclerPaginatedView)
}
