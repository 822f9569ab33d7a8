/*
 * Lists the calls the floating suggestion card's host makes on its presenter; only onDestroy has a
 * default, and it does nothing.
 */
package com.vk.newsfeed.items.posting.floating

import com.vk.dto.newsfeed.SituationalSuggest

/** The floating situational suggestion over the feed: what its card's presenter is told. */
interface FloatingSuggestContract {

    /** Shows [suggest] (null: hides the card). */
    fun bind(suggest: SituationalSuggest?)

    fun onSwiped()

    fun onDestroy() {}

    /** How many things now cover the card (a keyboard, a menu ...); while any do it stays hidden. */
    fun setSuppressionLevel(level: Int)

    fun onActionClick()

    fun setIsVisible(visible: Boolean)

    fun onClose()
}
