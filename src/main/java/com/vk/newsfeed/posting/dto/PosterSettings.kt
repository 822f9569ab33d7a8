/*
 * Holds the poster editor's options, with equality built only from the categories and their
 * backgrounds.
 */
package com.vk.newsfeed.posting.dto

import com.vk.dto.newsfeed.entries.Poster

/** The poster editor's options: the background categories and the text limits. */
class PosterSettings(val categories: List<PosterConfigCategory>, val constants: Poster.Constants?) {
    /**
     * The constants are left out, so settings differing only in those compare equal; hashCode also
     * uses only categories, which keeps it consistent with equals.
     */
    override fun equals(other: Any?): Boolean =
        other is PosterSettings && categories == other.categories && categories.map { it.backgrounds } == other.categories.map { it.backgrounds }

    override fun hashCode(): Int = categories.hashCode()
}
