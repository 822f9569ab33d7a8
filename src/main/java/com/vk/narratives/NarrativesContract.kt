package com.vk.narratives

/** The presenter of a narrative's page of the stories player. */
interface NarrativesContract
