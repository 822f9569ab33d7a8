/*
 * Called by MentionsManager on each text change: onQuery while a mention is typed, onDismiss when
 * none is and isMentionsVisible is true, and after a mention is inserted.
 */
package com.vk.im.ui.utils.mentions

/** Who shows the members to mention for what the user types after "@" ([MentionsManager]). */
interface MentionSuggestionsSupplier {
    /** The text after "@" changed; false: not taken up. */
    fun onQuery(query: String): Boolean

    /** No mention is typed any more. */
    fun onDismiss()

    val isMentionsVisible: Boolean
}
