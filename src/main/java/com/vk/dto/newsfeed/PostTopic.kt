package com.vk.dto.newsfeed

/** A topic a community's post can be filed under. */
data class PostTopic(val id: Int, val title: String)
