package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import com.vtosters.lite.R

/**
 * The cards of a block of actionable recommendations (row 106), under the block's own header row
 * (107, [ActionableProfilesRecommendationsHeaderHolder]); each card does what its buttons say.
 */
class ActionableProfilesRecommendationsHolder(parent: ViewGroup) :
    BaseProfilesRecommendationsHolder(R.layout.profiles_recommendations_actionable, parent) {

    /** The strip itself takes no taps; its cards and their buttons do. */
    override fun onClick(v: View) {}
}
