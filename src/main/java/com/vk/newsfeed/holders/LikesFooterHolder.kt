package com.vk.newsfeed.holders

import android.view.ViewGroup

/**
 * The footer of an entry shown without its activity rows (view type 73: a post on its own page,
 * photos, videos): its likes, comments and reposts, the like as in the feed's footer.
 */
class LikesFooterHolder(parent: ViewGroup) : FooterHolder(parent)
