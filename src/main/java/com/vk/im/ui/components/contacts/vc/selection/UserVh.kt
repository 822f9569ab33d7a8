/*
 * Holder for one chosen profile that shows its avatar and nominative-case full name, with a close
 * button that reports that profile to the callback for removal.
 */
package com.vk.im.ui.components.contacts.vc.selection

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.vk.core.extensions.setOnClick
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.users.UserNameCase
import com.vk.im.ui.R
import com.vk.im.ui.views.avatars.AvatarView

internal class UserVh constructor(
        view: View,
        private val callback: SelectionPreviewCallback
) : RecyclerView.ViewHolder(view) {
    private val avatarView = view.findViewById<AvatarView>(R.id.vkim_avatar)
    private val closeBtn = view.findViewById<View>(R.id.vkim_close_btn)
    private val nameView = view.findViewById<TextView>(R.id.vkim_name)

    /**
     * Set by bind and read by the close handler, so the callback gets the profile last bound to
     * this holder.
     */
    private lateinit var profile: Profile

    init {
        closeBtn.setOnClick {
            callback.onProfileRemoved(profile)
        }
    }

    fun bind(profile: Profile) {
        this.profile = profile
        avatarView.bind(profile)
        nameView.text = profile.getFullNameInCase(UserNameCase.NOM)
    }
}
