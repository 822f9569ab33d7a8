/*
 * Records which narrative was opened. One constructor copies owner and id from the narrative and
 * keeps it; the other leaves narrative null.
 */
package com.vk.narratives

import com.vk.dto.narratives.Narrative

/** Posted when a narrative is opened: the narrative itself, or only its owner and id once it has been seen. */
class NarrativeOpenEvent private constructor(val ownerId: Int, val narrativeId: Int, val narrative: Narrative?) {
    constructor(narrative: Narrative) : this(narrative.ownerId, narrative.id, narrative)

    constructor(ownerId: Int, narrativeId: Int) : this(ownerId, narrativeId, null)
}
