/*
 * An adapter over a mutable list of recommended profiles with an optional leading info card. Each
 * adapter position is the list index plus offset, and offset is 1 while an info card is set.
 * setItems and appendItems change the list and notify the adapter. remove() is reached only from a
 * card's close button: it notifies the adapter and the listener, and reports the list empty once
 * the last profile is gone.
 */
package com.vk.newsfeed.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.util.Screen
import com.vk.dto.common.ActionableRecommendedProfile
import com.vk.dto.common.RecommendedProfile
import com.vk.dto.newsfeed.entries.AbstractProfilesRecommendations
import com.vk.newsfeed.holders.AbstractRecommendedProfileHolder
import com.vk.newsfeed.holders.ActionableRecommendedProfileHolder
import com.vk.newsfeed.holders.BaseRecommendedProfileHolder
import com.vtosters.lite.R

/**
 * The cards of a block of recommended profiles: the block's info card first (when it has one),
 * then a card per profile; an actionable profile gets its buttons. A card's close button removes
 * the profile and tells the [Listener].
 */
class ProfilesRecommendationsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface Listener {
        fun onProfileRemoved(recommendedProfile: RecommendedProfile)
        fun onListEmpty()
    }

    /**
     * Public and mutable. A caller that edits it directly must notify the adapter itself.
     */
    val list = ArrayList<RecommendedProfile>()
    private var infoCard: AbstractProfilesRecommendations.InfoCard? = null
    private var contactsSyncEnabled = false
    private var source: String? = null
    private var ref: String? = null
    private var listener: Listener? = null

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun setContactsSyncEnabled(enabled: Boolean) {
        contactsSyncEnabled = enabled
    }

    fun isContactsSyncEnabled(): Boolean = contactsSyncEnabled

    /**
     * Compares by identity, so passing the same card object again does nothing. Any other object,
     * even an equal one, redraws the whole list.
     */
    fun setInfoCard(card: AbstractProfilesRecommendations.InfoCard?) {
        if (infoCard !== card) {
            infoCard = card
            notifyDataSetChanged()
        }
    }

    fun setSource(source: String?) {
        this.source = source
    }

    fun setRef(ref: String?) {
        this.ref = ref
    }

    fun setItems(items: List<RecommendedProfile>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * start is taken before adding, so it already counts the info card. With a card and 3
     * profiles, the new rows begin at position 4.
     */
    fun appendItems(items: List<RecommendedProfile>) {
        val start = itemCount
        list.addAll(items)
        notifyItemRangeInserted(start, items.size)
    }

    /**
     * The adapter position of list index 0.
     */
    private val offset: Int
        get() = if (infoCard != null) 1 else 0

    override fun getItemCount(): Int = list.size + offset

    /**
     * With a card set, position 0 is the info row. Every other position maps to list[position -
     * offset].
     */
    override fun getItemViewType(position: Int): Int = when {
        position < offset -> TYPE_INFO
        list[position - offset] is ActionableRecommendedProfile -> TYPE_ACTIONABLE
        else -> TYPE_PROFILE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
        // The info card uses no layout: it is a plain TextView padded by 12 dp on every side.
        TYPE_INFO -> InfoHolder(TextView(parent.context).apply {
            val padding = Screen.dp(12)
            setPadding(padding, padding, padding, padding)
        })
        TYPE_ACTIONABLE -> ActionableRecommendedProfileHolder(parent)
        else -> ProfileHolder(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The info text is the card's title and text joined by a newline, skipping whichever of
        // them is null.
        when (holder) {
            is InfoHolder -> (holder.itemView as TextView).text = listOfNotNull(infoCard?.title, infoCard?.text).joinToString("\n")
            is AbstractRecommendedProfileHolder -> holder.bindWithReferrer(list[position - offset], ref)
        }
    }

    /**
     * Finds the profile by equality, so a profile no longer in the list does nothing. The adapter
     * is notified at index + offset before the listener hears of the removal, and onListEmpty
     * follows only when the last profile goes.
     */
    private fun remove(profile: RecommendedProfile) {
        val index = list.indexOf(profile)
        if (index < 0) return
        list.removeAt(index)
        notifyItemRemoved(index + offset)
        listener?.onProfileRemoved(profile)
        if (list.isEmpty()) listener?.onListEmpty()
    }

    private class InfoHolder(view: TextView) : RecyclerView.ViewHolder(view)

    /** A recommended profile's card: avatar, name, why, and a close button that removes it. */
    private inner class ProfileHolder(parent: ViewGroup) : BaseRecommendedProfileHolder(R.layout.profile_recommended_item, parent) {
        init {
            // A null getItem() makes the tap do nothing.
            itemView.findViewById<View>(R.id.remove_button).setOnClickListener {
                getItem()?.let { remove(it) }
            }
        }

        override fun bind(data: RecommendedProfile) {
            super.bind(data)
            // Only the first reason is shown. A missing profile or an empty reason list leaves the
            // subtitle blank.
            val reasons = data.profile?.reasons
            subtitleView.text = reasons?.firstOrNull()
        }

        /**
         * Loads only when the avatar is a VKImageView. It uses the first URL or, when the array is
         * empty, the profile's own photo.
         */
        override fun setPhotoUrls(photoUrls: Array<String>) {
            (avatar as? com.vk.imageloader.view.VKImageView)?.load(photoUrls.firstOrNull() ?: getItem()?.profile?.photo)
        }
    }

    /**
     * The view types returned by getItemViewType and matched in onCreateViewHolder. Each must stay
     * distinct.
     */
    companion object {
        private const val TYPE_INFO = 0
        private const val TYPE_PROFILE = 1
        private const val TYPE_ACTIONABLE = 2
    }
}
