/*
 * Wraps a search suggestion as a block, under an id given separately from the suggestion.
 */
package com.vk.catalog2.core.blocks

import com.vk.dto.music.SearchSuggestion

/** A search suggestion shown as a block; a click searches for it. */
class UIBlockSearchSuggestion(blockId: String, private val suggestion: SearchSuggestion) : UIBlock(blockId) {
    fun getSuggestion() = suggestion
}
