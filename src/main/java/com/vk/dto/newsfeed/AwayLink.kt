package com.vk.dto.newsfeed

/** A link in a text: where it leads (null for a link that only runs an action). */
class AwayLink(val url: String?)
