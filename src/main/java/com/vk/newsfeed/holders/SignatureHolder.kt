/*
 * Shows the name of a post's signer under the post and opens that signer's profile when the row is
 * tapped.
 */
package com.vk.newsfeed.holders

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.vk.dto.newsfeed.entries.Post
import com.vk.profile.ui.BaseProfileFragment
import com.vk.medianative.R

/**
 * Холдер подписи под записью
 */
class SignatureHolder(parent: ViewGroup) : BaseNewsEntryHolder<Post>(R.layout.item_signature, parent), View.OnClickListener {
    private val ownerNameView: TextView = itemView.findViewById(R.id.users_name)

    init {
        itemView.setOnClickListener(this)
    }

    override fun onBind(post: Post) {
        val owner = post.signer

        // The placeholder string is used both when there is no signer and when the signer's name
        // is null or empty, so the row never shows a blank name.
        var name: String
        if (owner != null) {
            val ownerName = owner.name
            name = if (ownerName != null && ownerName.length > 0) {
                ownerName
            } else {
                getString(R.string.signature_placeholder)
            }
        } else {
            name = getString(R.string.signature_placeholder)
        }
        ownerNameView.text = name
    }

    override fun onClick(v: View) {
        val post = item as Post

        val owner = post.signer
        // A tap on a post without a signer does nothing; otherwise the profile is opened by the
        // signer's uid with the parent view's context.
        if (owner != null) {
            BaseProfileFragment.ProfileNavigator(owner.uid).open(parent!!.context)
        }
    }
}
