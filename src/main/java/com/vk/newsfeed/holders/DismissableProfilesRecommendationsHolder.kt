/*
 * Shows a dismissable block of recommended profiles with a title and a hide button, built on
 * BaseProfilesRecommendationsHolder and its adapter. Dismissal is left to dismissCallback, set
 * from outside. It is invoked by the hide button and also when the adapter reports that its list
 * has become empty. A bind may log a view event that is throttled per block, and a hide tap logs a
 * hide event; both take the block type and id from the item's trackData.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.vk.core.drawable.RecoloredDrawable
import com.vk.core.util.TimeUtils
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.newsfeed.entries.AbstractProfilesRecommendations
import com.vk.extensions.findView
import com.vk.extensions.isClickLocked
import com.vk.medianative.R
import com.vk.newsfeed.adapters.ProfilesRecommendationsAdapter
import com.vtosters.lite.data.Analytics

class DismissableProfilesRecommendationsHolder(viewGroup: ViewGroup) : BaseProfilesRecommendationsHolder(2131559020, viewGroup) {
    private val titleText: TextView = itemView.findView(R.id.title) as TextView
    private val hideButton: TextView = itemView.findView(2131363103) as TextView
    var dismissCallback: (() -> Unit)? = null

    init {
        hideButton.setOnClickListener(this)
        titleText.setOnClickListener(this)
        // The icon is tinted with the title's default text colour and placed at the end of the
        // title; if the drawable cannot be loaded, the title has no icon.
        val recoloredDrawable = ContextCompat.getDrawable(parent.context, 2131231698)?.let {
            RecoloredDrawable(it, titleText.textColors.defaultColor)
        }
        if (recoloredDrawable != null) {
            titleText.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, recoloredDrawable, null)
        }
        adapter.setListener(object :
            ProfilesRecommendationsAdapter.Listener {
            override fun onProfileRemoved(recommendedProfile: RecommendedProfile) {
                // Removes the profile from the list that the bound item's getProfiles() returns,
                // alongside the adapter's own removal.
                item!!.getProfiles().remove(recommendedProfile)
            }

            override fun onListEmpty() {
                dismissCallback?.invoke()
            }

        })
    }

    override fun onBind(recommendations: AbstractProfilesRecommendations) {
        super.onBind(recommendations)

        titleText.text = recommendations.title
        // A view event is logged only when isContextEnabled is false.
        if (!isContextEnabled) {
            logView(recommendations)
        }
    }

    override fun onClick(v: View) {
        // While isClickLocked() reports true, taps on the title and the hide button are ignored.
        if (isClickLocked()) {
            return
        }
        // Matches by view identity, so only the title and the hide button react.
        when (v) {
            titleText ->
                openFriendsRecommendations()
            hideButton -> {
                // The callback runs before the hide event is logged; logHide does nothing when
                // item or its trackData is null.
                dismissCallback?.invoke()
                logHide(item)
            }
        }
    }

    companion object TrackingLogger {

        private fun logView(entry: AbstractProfilesRecommendations) {
            val recommendationBlock = entry.trackData
            // Example: blockType "friends" and blockId 12 give the key
            // "friend_recomm_view:friends:12".
            val statKey = StringBuilder().apply {
                append("friend_recomm_view:")
                append(recommendationBlock.blockType)
                append(":")
                append(recommendationBlock.blockId)
            }.toString()

            // After an event is sent the key is throttled with 1000L, so rebinding the same block
            // within that period sends nothing.
            if (!Analytics.isThrottled(statKey)) {
                Analytics.event("view_block").apply {
                    // The blocks value is "||" followed by time, type and id, separated by "|".
                    put("blocks", StringBuilder().apply {
                        append("||")
                        append(recommendationBlock.getTime())
                        append('|')
                        append(recommendationBlock.blockType)
                        append('|')
                        append(recommendationBlock.blockId)
                    }.toString())
                }.send()

                Analytics.throttle(statKey, 1000L)
            }
        }

        private fun logHide(entry: AbstractProfilesRecommendations?) {
            entry?.trackData?.run {
                // Unlike logView, the time comes from TimeUtils.currentTime() and the value has no
                // leading "||".
                val time = TimeUtils.currentTime()
                Analytics.event("hide_block").apply {
                    put("blocks", StringBuilder().apply {
                        append(time)
                        append('|')
                        append(blockType)
                        append('|')
                        append(blockId)
                    }.toString())
                }.send()
            }
        }
    }
}
