/*
 * Holds one suggestion row with an avatar, a display name and an optional nickname. bind stores
 * the member, and the click listener set up once in init reports whichever member is currently
 * bound.
 */
package com.vk.im.ui.components.dialog_mention.d

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView

import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesInfo
import com.vk.im.engine.models.groups.Group
import com.vk.im.engine.models.users.User
import com.vk.im.ui.R
import com.vk.im.ui.formatters.DisplayNameFormatter
import com.vk.im.ui.views.avatars.AvatarView

@UiThread
internal class VhMember(view: View) : RecyclerView.ViewHolder(view) {
    private val avatarView: AvatarView = view.findViewById(R.id.avatar)
    private val nameView: TextView = view.findViewById(R.id.name)
    private val nickNameView: TextView = view.findViewById(R.id.nickname)
    /**
     * One formatter per holder, reused on every bind.
     */
    private val formatter = DisplayNameFormatter()

    /**
     * Stays null until the first bind, so clicks before then are ignored.
     */
    private var _member: Member? = null
    var clickListener: ClickListener? = null

    private fun formatNickname(profile: Profile?): String {
        // Only User and Group profiles carry a domain. Any other profile type, or a missing
        // profile, yields null.
        val domain = (profile as? User)?.domain ?: (profile as? Group)?.domain
        // For example, domain "abc" becomes "@abc", while a null or blank domain leaves the
        // nickname empty.
        return if (domain.isNullOrBlank()) "" else "@" + domain
    }

    private fun nicknameOf(dialogMember: Member, info: ProfilesInfo): String {
        return formatNickname(info.findProfile(dialogMember))
    }

    fun bind(member: Member, info: ProfilesInfo) {
        _member = member
        avatarView.bind(member, info.toSimpleInfo())
        nameView.text = formatter.formatMember(member, info)
        nickNameView.text = nicknameOf(member, info)
    }

    interface ClickListener {
        fun onClick(member: Member)
    }

    init {
        view.setOnClickListener {
            // The member is read at click time, so a recycled holder reports its latest binding.
            _member?.let { clickListener?.onClick(it) }
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): VhMember {
            val v = inflater.inflate(R.layout.vkim_dialog_mention_item, parent, false)
            return VhMember(v)
        }
    }
}
