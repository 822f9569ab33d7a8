/*
 * Rebuilds its children on each setMembers call: up to MAX new AvatarViews of a fixed size, each
 * pulled left over the previous one by a negative margin. The ring colour is kept in a field, so
 * setStrokeColor restyles the current avatars and setMembers styles the new ones.
 */
package com.vk.im.ui.views.avatars

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.vk.core.util.Screen
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.ProfilesSimpleInfo

/** The avatars of a few members in a row, each over the edge of the one before. */
class StackAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val size = Screen.dp(24)
    private val overlap = Screen.dp(8)

    init {
        orientation = HORIZONTAL
    }

    /** Shows the first [MAX] of [members]; [count] is how many the chat has in all. */
    fun bind(members: List<Member>, info: ProfilesSimpleInfo) = setMembers(members, members.size, info)

    /** The ring drawn around each avatar (the colour of the bubble it stands on). */
    fun setStrokeColor(color: Int) {
        strokeColor = color
        for (i in 0 until childCount) getChildAt(i).background = ring()
    }

    private var strokeColor = 0

    /**
     * A colour of 0 means no ring.
     */
    private fun ring(): android.graphics.drawable.Drawable? = if (strokeColor == 0) null
        else android.graphics.drawable.GradientDrawable().apply {
            shape = android.graphics.drawable.GradientDrawable.OVAL
            setStroke(Screen.dp(2), strokeColor)
        }

    fun setMembers(members: List<Member>, count: Int, info: ProfilesSimpleInfo) {
        removeAllViews()
        // Shows no more than MAX avatars and no more than count.
        members.take(minOf(MAX, count)).forEachIndexed { i, member ->
            val avatar = AvatarView(context)
            avatar.bind(member, info)
            avatar.background = ring()
            // Three 24 dp avatars with an 8 dp overlap take 24 + 16 + 16 = 56 dp.
            addView(avatar, LayoutParams(size, size).also { if (i > 0) it.leftMargin = -overlap })
        }
    }

    companion object {
        const val MAX = 3
    }
}
