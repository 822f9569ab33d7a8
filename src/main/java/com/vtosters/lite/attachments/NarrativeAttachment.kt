package com.vtosters.lite.attachments

import com.vk.dto.common.Attachment
import com.vk.dto.narratives.Narrative

/** A narrative attached to a post. */
class NarrativeAttachment(@JvmField val narrative: Narrative) : Attachment()
