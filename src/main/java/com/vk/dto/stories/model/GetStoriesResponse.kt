package com.vk.dto.stories.model

/** The stories the feed shows above its entries, one container an author. */
class GetStoriesResponse(@JvmField val items: ArrayList<StoriesContainer>?) {

    /** A copy of [other] with its own list of containers. */
    constructor(other: GetStoriesResponse) : this(other.items?.let { ArrayList(it) })

    /** Some author has stories to show. */
    fun hasStories(): Boolean = items?.isNotEmpty() == true
}
