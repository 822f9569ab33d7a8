/*
 * Turns a profile, member, dialog or chat preview into a display name and an image list;
 * bindNameAndImages then shows both. The name becomes a LetterDrawable placeholder, and the images
 * become the remote image. Every bind path ends there, so each rebind also replaces the
 * placeholder. LetterDrawable draws a filled circle whose colour follows the name's hash, with the
 * name's first letter centred on it.
 */
package com.vk.im.ui.views.avatars

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.vk.im.engine.models.ImageList
import com.vk.im.engine.models.Member
import com.vk.im.engine.models.Profile
import com.vk.im.engine.models.ProfilesSimpleInfo
import com.vk.im.engine.models.dialogs.Dialog
import com.vk.im.ui.views.FrescoImageView

/**
 * A round avatar: the photo of a profile, a chat's picture, or a member's profile from the given info.
 * Until the photo loads (or when there is none) a coloured circle with the name's first letter shows.
 */
open class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrescoImageView(context, attrs, defStyle) {

    init {
        setIsCircle(true)
    }

    fun bind(profile: Profile?) {
        if (profile == null) {
            bindNameAndImages(null, null)
        } else {
            // A profile without an image list falls back to a list made from its single photo URL.
            bindNameAndImages(profile.displayName, profile.images ?: ImageList.of(profile.photoUrl))
        }
    }

    fun bindProfile(profile: Profile?) = bind(profile)

    /**
     * The member is looked up in info; a null info, or a member with no profile found, binds as a
     * null profile.
     */
    fun bind(member: Member?, info: ProfilesSimpleInfo?) = bind(info?.findProfile(member))

    fun bind(dialog: Dialog?, info: ProfilesSimpleInfo?) {
        val settings = dialog?.chatSettings
        // A null dialog shows the empty placeholder, and chat settings take precedence over a
        // profile. Otherwise the dialog id is used as a member id and looked up.
        when {
            dialog == null -> bind(null as Profile?)
            settings != null -> bindNameAndImages(settings.title, settings.avatar)
            else -> bind(info?.findProfile(Member(dialog.id)))
        }
    }

    fun bindDialog(dialog: Dialog?, info: ProfilesSimpleInfo?) = bind(dialog, info)

    /** A chat known by its invite link's preview: its title's letter and its photo. */
    fun bind(chat: com.vk.im.engine.models.chats.ChatPreview) = bindNameAndImages(chat.title, chat.avatar)

    fun bindImage(images: ImageList?) = setRemoteImage(images)

    fun setPlaceHolder(drawable: Drawable?) = setPlaceholder(drawable)

    private fun bindNameAndImages(name: String?, images: ImageList?) {
        // The placeholder is set first, so it shows while the images load.
        setPlaceholder(LetterDrawable(name))
        setRemoteImage(images)
    }

    /** The placeholder: a circle of a colour picked by the name, with its first letter. */
    internal class LetterDrawable(name: String?) : Drawable() {
        /**
         * A null or blank name gives an empty letter.
         */
        private val letter = name?.trim()?.firstOrNull()?.uppercaseChar()?.toString() ?: ""
        private val bg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // Clearing the sign bit keeps the index non-negative: a hash of -7 becomes 2147483641,
            // which gives index 1. A null name always gets the first colour.
            color = COLORS[((name?.hashCode() ?: 0) and Int.MAX_VALUE) % COLORS.size]
        }
        private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textAlign = Paint.Align.CENTER
        }

        override fun draw(canvas: Canvas) {
            val b = bounds
            val r = minOf(b.width(), b.height()) / 2f
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), r, bg)
            // The letter's text size equals the circle's radius.
            text.textSize = r
            canvas.drawText(letter, b.exactCenterX(), b.exactCenterY() - (text.descent() + text.ascent()) / 2, text)
        }

        override fun setAlpha(alpha: Int) {
            bg.alpha = alpha
            text.alpha = alpha
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            bg.colorFilter = colorFilter
        }

        @Suppress("OVERRIDE_DEPRECATION")
        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

        companion object {
            private val COLORS = intArrayOf(0xFFE6457A.toInt(), 0xFF5181B8.toInt(), 0xFF4BB34B.toInt(), 0xFFFFA000.toInt(), 0xFF792EC0.toInt())
        }
    }
}
