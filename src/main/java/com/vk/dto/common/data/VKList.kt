package com.vk.dto.common.data

/**
 * A page of a server list: its items and the [total] number of items of the whole list.
 */
class VKList<T> @JvmOverloads constructor(var total: Int = 0, initialCapacity: Int = 0) : ArrayList<T>(initialCapacity)
