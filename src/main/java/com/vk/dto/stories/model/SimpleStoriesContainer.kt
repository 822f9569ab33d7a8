package com.vk.dto.stories.model

import com.vk.dto.narratives.Narrative

/** The stories of one narrative, to show in the stories viewer under its owner's name. */
class SimpleStoriesContainer(narrative: Narrative) :
    StoriesContainer(narrative.owner?.name ?: "", narrative.stories ?: emptyList(), narrative)
