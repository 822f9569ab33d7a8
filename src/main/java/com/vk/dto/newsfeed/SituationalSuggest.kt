package com.vk.dto.newsfeed

/** A suggestion to write a post that the feed shows above its entries (newsfeed.get's situational_suggest). */
class SituationalSuggest(val id: Int)
