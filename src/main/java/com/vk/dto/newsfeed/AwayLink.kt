package com.vk.dto.newsfeed

import android.os.Bundle

/** A link in a text: where it leads (null for a link that only runs an action), and what the opener is told with it. */
class AwayLink @JvmOverloads constructor(val url: String?, val extras: Bundle? = null)
