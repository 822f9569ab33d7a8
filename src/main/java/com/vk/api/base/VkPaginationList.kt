package com.vk.api.base

/**
 * One page of a list the server gives out in pages: its items and the size of the whole list.
 */
class VkPaginationList<T>(val items: List<T>, val total: Int)
