package com.vk.dto.common.data

/** A page of a list with where the next page starts (next_from; null: the last page). */
class VKFromList<T>(val nextFrom: String?) : ArrayList<T>()
