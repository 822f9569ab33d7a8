package com.vtosters.lite

import com.vk.core.view.links.ClickableLinkSpan
import com.vk.dto.newsfeed.AwayLink

/** A link span of the app's texts that runs [listener] when clicked. */
class LinkSpan @JvmOverloads constructor(listener: ClickableLinkSpanListener?, url: String? = null) :
    ClickableLinkSpan(listener, AwayLink(url))
