package com.vk.dto.stories.model

/** The stories the feed shows above its entries, one container an author. */
class GetStoriesResponse(@JvmField val items: ArrayList<StoriesContainer>?)
