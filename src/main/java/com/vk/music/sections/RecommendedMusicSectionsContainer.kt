package com.vk.music.sections

import android.annotation.SuppressLint
import android.content.Context

/**
 * The sections container of recommendations and search results: the plain error of a failed load
 * (no custom message) and its retry.
 */
@SuppressLint("ViewConstructor")
class RecommendedMusicSectionsContainer(
    context: Context,
    model: MusicSectionsModel,
    isCompactLayout: Boolean
) : MusicSectionsContainer(context, model, isCompactLayout, false)
