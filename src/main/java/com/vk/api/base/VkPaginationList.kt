/*
 * items is a fresh ArrayList copy, so adding rows leaves the list that was passed in unchanged.
 */
package com.vk.api.base

/**
 * One page of a list the server gives out in pages: its items and the size of the whole list.
 * The items can be added to (a list may put its own rows in front of a page).
 */
class VkPaginationList<T>(items: List<T>, val total: Int) {
    val items: MutableList<T> = ArrayList(items)
}
