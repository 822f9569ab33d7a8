@file:JvmName("PaginationHelperExt")

package com.vk.lists

fun buildPaginationHelper(builder: PaginationHelper.Builder,
                          recyclerPaginatedView: RecyclerPaginatedView): PaginationHelper {
    // A provider already set on the builder wins; the view's provider is used only when none is
    // set.
    if (builder.dataInfoProvider == null) {
        builder.dataInfoProvider = recyclerPaginatedView.dataInfoProvider
    }
    return builder.build()
}

fun buildAndBindPaginationHelper(
        builder: PaginationHelper.Builder,
        recyclerPaginatedView: RecyclerPaginatedView): PaginationHelper {
    if (builder.dataInfoProvider == null) {
        builder.dataInfoProvider = recyclerPaginatedView.dataInfoProvider
    }
    return builder.buildAndBindDelegate(recyclerPaginatedView)
}
