package com.vk.newsfeed.holders

import android.view.ViewGroup

/** One post of the latest-news block (view type 30): its owner and text; a tap opens the post. */
class LatestNewsItemHolder(parent: ViewGroup) : BoardTopicPreviewHolder(parent)
