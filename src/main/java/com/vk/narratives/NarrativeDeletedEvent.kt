/*
 * Event posted after a successful delete, carrying the narrative copy flagged deleted.
 */
package com.vk.narratives

import com.vk.dto.narratives.Narrative

data class NarrativeDeletedEvent(val narrative: Narrative)
