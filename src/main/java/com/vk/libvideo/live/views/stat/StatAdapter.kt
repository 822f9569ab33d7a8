/*
 * Shows a list of typed Item rows in a RecyclerView, where each row's Type picks both the view
 * built for it and how that view is filled. getItemViewType sends the enum ordinal, and
 * onCreateViewHolder maps it back through Type.values(), so the two must stay in step. USER and
 * ACTION_LINK views are built and bound by ActionLinksBridge; the other types use local stat
 * views. The caller fills the shared items list and must notify the adapter after changing it.
 */
package com.vk.libvideo.live.views.stat

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.vk.bridges.ActionLinksBridge
import com.vk.core.util.Screen
import com.vk.core.util.quantityString
import com.vk.dto.actionlinks.ActionLink
import com.vk.dto.user.UserProfile
import com.vk.libvideo.R
import com.vk.libvideo.live.views.stat.f.StatMore
import com.vk.libvideo.live.views.stat.f.StatStat
import com.vk.libvideo.live.views.stat.f.StatTitle

class StatAdapter(private val presenter: StatPresenter) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Positions index straight into this list, so any change must be followed by a notify call
     * before the next bind.
     */
    val items: ArrayList<Item> = ArrayList()

    override fun getItemViewType(position: Int) = items[position].type.ordinal

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item.type) {
            // ACTION_LINK items must carry a link; a null one throws here.
            Type.ACTION_LINK -> ActionLinksBridge.instance().bindActionLink(holder.itemView, item.link!!, item.count, item.badgeCount)
            // The cast holds because onCreateViewHolder builds a StatMore for both MORE and EMPTY.
            Type.EMPTY -> (holder.itemView as StatMore).title.text = holder.itemView.context.getString(R.string.live_viewers_no_users)
            // USER items must carry a profile; the presenter's addFriend is handed over as the
            // row's callback.
            Type.USER -> ActionLinksBridge.instance().bindUser(holder, item.profile!!, item.added, presenter::addFriend)
            // The plural form is picked by count, so for example 1 and 5 may get different
            // wording.
            Type.MORE -> (holder.itemView as StatMore).title.text = holder.itemView.context.quantityString(R.plurals.live_viewers_more_users, item.count)
            Type.STAT -> {
                val statStat = holder.itemView as StatStat
                statStat.title.text = item.text
                // A text value takes priority over count; with value null and count 12 the row
                // shows "12".
                if (item.value != null) {
                    statStat.count.text = item.value
                } else {
                    statStat.count.text = "${item.count}"
                }
            }
            Type.TITLE -> (holder.itemView as StatTitle).title.text = item.text
            // Delimiter rows are plain 8dp spacers with nothing to fill.
            Type.DELIMITER -> {
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        // Payload contents are ignored; a non-empty payload still triggers a full rebind, and the
        // empty case reaches the same two-argument bind through super.
        if (payloads.isNotEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (Type.values()[viewType]) {
            Type.DELIMITER -> DelimiterHolder(parent, View(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(8f))
            })
            Type.TITLE -> TitleHolder(parent, StatTitle(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(56f))
            })
            Type.STAT -> StatHolder(parent, StatStat(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(48f))
            })
            Type.ACTION_LINK -> {
                val view = ActionLinksBridge.instance().createActionLinkView(parent.context).apply {
                    layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(64f))
                }
                ActionLinkHolder(parent, view)
            }
            // The bridge builds the whole USER holder, including its layout.
            Type.USER -> ActionLinksBridge.instance().createUserHolder(parent)
            Type.MORE, Type.EMPTY -> MoreHolder(parent, StatMore(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Screen.dp(80f))
            })
        }
    }

    class ActionLinkHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)
    class DelimiterHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)
    class MoreHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)
    class TitleHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)
    class StatHolder(parent: ViewGroup, view: View) : RecyclerView.ViewHolder(view)

    /**
     * Fields that a row's type does not read keep their defaults; value and added are mutable so a
     * row can be changed in place and then rebound.
     */
    class Item(val type: Type, val profile: UserProfile? = null, val text: String? = null, val count: Int = 0, var value: String? = null, val badgeCount: Int = 0, val link: ActionLink? = null, var added: Boolean = false)

    enum class Type {
        TITLE, STAT, USER, MORE, DELIMITER, EMPTY, ACTION_LINK
    }
}
