/*
 * Builds a viewer container id from a narrative id; for example, 42 gives narrative_42.
 */
package com.vk.dto.stories.util

/** Ids of the stories viewer's containers (a narrative's is its own, apart from any author's). */
object StoriesContainerExt {
    @JvmStatic
    fun uniqueIdForNarrative(narrativeId: Int): String = "narrative_$narrativeId"
}
