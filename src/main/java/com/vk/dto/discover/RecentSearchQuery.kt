package com.vk.dto.discover

/** A search the user made before, offered again under the search field. */
class RecentSearchQuery(val query: String)
