package com.vk.newsfeed.posting.viewpresenter.poster

import com.vk.mentions.IdMentionSpans

/** A mention written on a poster: drawn in the poster's text colour, not as a link. */
class PosterMentionSpan(id: Int, color: Int) : IdMentionSpans(id, color)
