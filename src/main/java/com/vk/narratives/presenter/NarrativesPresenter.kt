package com.vk.narratives.presenter

import com.vk.narratives.NarrativesContract
import com.vk.narratives.NarrativesViewContract

/** The presenter of [view], a narrative's page. */
class NarrativesPresenter(private val view: NarrativesViewContract) : NarrativesContract
