package com.vk.dto.common

/** The button a video may carry to open something (a profile, a post, a poll, a link, a product). */
data class ActionLink(val type: String?, val snippet: Snippet?) {
    /** What the button says. */
    data class Snippet(val text: String?)
}
