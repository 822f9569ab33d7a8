/*
 * Deletes a narrative identified by its owner and id, both read from the given object; success
 * means the response equals 1.
 */
package com.vk.api.narratives

import com.vk.api.base.ApiRequest
import com.vk.dto.narratives.Narrative
import org.json.JSONObject

/** narratives.delete: deletes the [narrative] (its owner's own). */
class NarrativeDelete(narrative: Narrative) : ApiRequest<Boolean>("narratives.delete") {
    init {
        param("owner_id", narrative.ownerId)
        param("narrative_id", narrative.id)
    }

    override fun parse(response: JSONObject) = response.optInt("response") == 1
}
