/*
 * Shared base for recommended-profile cards in a list. The constructor finds the avatar, name,
 * subtitle and verification-icon views in the inflated layout and makes the whole card clickable.
 * bind fills the avatar, name and verification badge from the item's profile, and subclasses may
 * change the avatar size. A tap opens that profile, tagged with the referrer handed to
 * bindWithReferrer, which stores the value before the item is bound.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.vk.core.utils.VerifyInfoHelper
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.common.VerifyInfo
import com.vk.imageloader.view.VKImageView
import com.vk.medianative.R
import com.vk.profile.ui.BaseProfileFragment.ProfileNavigator
import com.vtosters.lite.ui.holder.RecyclerHolder

abstract class AbstractRecommendedProfileHolder(@LayoutRes layout: Int, viewGroup: ViewGroup?) : RecyclerHolder<RecommendedProfile>(layout, viewGroup), View.OnClickListener {
    protected val container: View = itemView.findViewById(R.id.container)
    protected val imageView: VKImageView
    protected val subtitleView: TextView
    private val nameView: TextView
    private val verifyIcon: View
    /**
     * Read by onClick when the card is tapped. It can only be set through bindWithReferrer, so it
     * keeps the value from the last such call.
     */
    protected var referrer: String? = null
        private set
    override fun onClick(view: View?) {
        // With no bound item, or an item without a profile, a tap does nothing.
        if (item != null) {
            val recommendedProfile = item!!.profile
            if (recommendedProfile != null) {
                val builder = ProfileNavigator(recommendedProfile.uid)
                builder.setRef(referrer)
                builder.setFrom(recommendedProfile.origin)
                builder.open(itemView.getContext())
            }
        }
    }

    /**
     * Size passed to getImageUrl when the avatar loads; a subclass overrides it, for example with
     * 144.
     */
    protected open fun getImageSize(): Int {
        return 138
    }

    private fun bindVerifyInfo(verifyInfo: VerifyInfo?) {
        val isAnyVerify = verifyInfo != null && verifyInfo.isVerified
        val isMusicVerify = verifyInfo != null && verifyInfo.isMusicVerified
        // Either flag alone shows the icon, whose background is built from both flags. With a null
        // verifyInfo both are false and the icon is set to GONE, so it takes no space.
        if (isAnyVerify || isMusicVerify) {
            verifyIcon.setBackground(VerifyInfoHelper.createVerifyIcon(isAnyVerify, isMusicVerify, parent.getContext()))
            verifyIcon.setVisibility(View.VISIBLE)
        } else {
            verifyIcon.setVisibility(View.GONE)
        }
    }

    override fun bind(item: RecommendedProfile) {
        val profile = item.profile
        // With a null profile nothing is set, so the views keep whatever an earlier item put
        // there.
        if (profile != null) {
            imageView.load(profile.getImageUrl(getImageSize()))
            nameView.setText(profile.fullName)
            bindVerifyInfo(profile.verifyInfo)
        }
    }

    fun bindWithReferrer(item: RecommendedProfile, referrer: String?) {
        this.referrer = referrer
        super.bindItem(item)
    }

    init {
        imageView = itemView.findViewById(R.id.avatar)
        subtitleView = itemView.findViewById(R.id.subtitle)
        nameView = itemView.findViewById(R.id.name)
        verifyIcon = itemView.findViewById(R.id.icon)
        itemView.setOnClickListener(this)
    }
}
