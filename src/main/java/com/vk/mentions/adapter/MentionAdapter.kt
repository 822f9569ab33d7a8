/*
 * Shows a list of MentionProfile rows and reports the profile of a tapped row to the callback.
 * setItems and clear replace the whole list and call notifyDataSetChanged, so every visible row
 * binds again. Each holder sets its click listener once and reads the profile last bound to it, so
 * a recycled view reports the item it shows now.
 */
package com.vk.mentions.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.imageloader.view.VKCircleImageView
import com.vk.mentions.MentionProfile
import com.vtosters.lite.R

/** The mention suggestions: avatar, full name and the handle a tap inserts. */
class MentionAdapter(private val callback: MentionAdapterCallback) : RecyclerView.Adapter<MentionAdapter.Holder>() {

    private val items = ArrayList<MentionProfile>()

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun setItems(profiles: List<MentionProfile>) {
        // The incoming list is copied into items, so later changes to profiles don't reach the
        // adapter until setItems is called again.
        items.clear()
        items.addAll(profiles)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.mention_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = holder.bind(items[position])

    inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: VKCircleImageView = view.findViewById(R.id.mention_avatar)
        private val name: TextView = view.findViewById(R.id.mention_name)
        private val domain: TextView = view.findViewById(R.id.mention_domain)
        private var profile: MentionProfile? = null

        init {
            // profile is null until the first bind, so a tap before then does nothing.
            view.setOnClickListener { profile?.let { callback.onMentionClicked(it) } }
        }

        // Called for every bind, so it overwrites profile, avatar and both texts from the new
        // item.
        fun bind(item: MentionProfile) {
            profile = item
            avatar.load(item.avatarUri)
            name.text = item.fullName
            domain.text = item.domain
        }
    }
}
