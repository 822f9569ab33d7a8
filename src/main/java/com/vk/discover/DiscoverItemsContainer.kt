package com.vk.discover

/** A page of the discover feed, as its presenter (DiscoverFeedContract) loads it; the discover screen is not in the tree. */
class DiscoverItemsContainer
