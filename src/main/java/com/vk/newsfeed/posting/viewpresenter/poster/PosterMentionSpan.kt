package com.vk.newsfeed.posting.viewpresenter.poster

import com.vk.mentions.Spans1

/** A mention written on a poster: drawn in the poster's text colour, not as a link. */
class PosterMentionSpan(id: Int, color: Int) : Spans1(id, color)
