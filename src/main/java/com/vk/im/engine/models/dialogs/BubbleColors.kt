/*
 * Holds 24 packed ARGB colours for drawing message bubbles, as slots 0 to 23, and picks a bubble's
 * background from them by direction, read state and place in a group. The named-colour constructor
 * spreads theme colours over the slots, repeating some, before the primary constructor stores
 * them. serializeTo writes every slot except 17, and CREATOR reads the 23 ints back in the same
 * order and copies slot 16 into 17, so slot 17 survives a round trip only if it already equalled
 * slot 16.
 */
package com.vk.im.engine.models.dialogs

import androidx.annotation.ColorInt
import com.vk.core.serialize.Serializer

class BubbleColors(
    @ColorInt @JvmField val bubbleColor0: Int = 0,
    @ColorInt @JvmField val bubbleColor1: Int = 0,
    @ColorInt @JvmField val bubbleColor2: Int = 0,
    @ColorInt @JvmField val bubbleColor3: Int = 0,
    @ColorInt @JvmField val bubbleColor4: Int = 0,
    @ColorInt @JvmField val bubbleColor5: Int = 0,
    @ColorInt @JvmField val bubbleColor6: Int = 0,
    @ColorInt @JvmField val bubbleColor7: Int = 0,
    @ColorInt @JvmField val bubbleColor8: Int = 0,
    @ColorInt @JvmField val bubbleColor9: Int = 0,
    @ColorInt @JvmField val bubbleColor10: Int = 0,
    @ColorInt @JvmField val bubbleColor11: Int = 0,
    @ColorInt @JvmField val bubbleColor12: Int = 0,
    @ColorInt @JvmField val bubbleColor13: Int = 0,       // Фон входящего сообщения
    @ColorInt @JvmField val bubbleColor14: Int = 0,       // Фон прочитанного входящего сообщения
    @ColorInt @JvmField val bubbleColor15: Int = 0,
    @ColorInt @JvmField val bubbleColor16: Int = 0,
    @ColorInt @JvmField val bubbleColor17: Int = 0,
    @ColorInt @JvmField val bubbleColor18: Int = 0,
    @ColorInt @JvmField val bubbleColor19: Int = 0,
    @ColorInt @JvmField val bubbleColor20: Int = 0,
    @ColorInt @JvmField val bubbleColor21: Int = 0,       // Фон исходящего непрочитанного сообщения
    @ColorInt @JvmField val bubbleColor22: Int = 0,       // Фон исходящего прочитанного сообщения
    @ColorInt @JvmField val bubbleColor23: Int = 0
) : Serializer.StreamParcelableAdapter() {

    /**
     * The colours under their names (the app's theme attributes, DefaultThemeProvider), put in the
     * slots that the message parts read: texts and tints 0..12 (2 a title, 3 an icon or button, 5
     * the text, 6 a subtitle, 7 the time, 8 an author), the bubble's backgrounds 13..22 (pickColor),
     * the divider and the expiring bubble after them. A bubble has one background here, read or not.
     */
    constructor(
        @ColorInt linkMessagePrivateMark: Int, @ColorInt attach: Int, @ColorInt text: Int, @ColorInt link: Int,
        @ColorInt placeholder: Int, @ColorInt textOverBackground: Int, @ColorInt mediaTime: Int, @ColorInt footer: Int,
        @ColorInt authorName: Int, @ColorInt forwardedAuthorLineColor: Int, @ColorInt forwardedSeparatorLineColor: Int,
        @ColorInt bubbleBackground: Int, @ColorInt bubblePressedBackground: Int, @ColorInt buttonBackground: Int,
        @ColorInt giftBackground: Int, @ColorInt giftPressedBackground: Int, @ColorInt wallpaperBubbleBackground: Int,
        @ColorInt wallpaperBubblePressedBackground: Int, @ColorInt bubbleDivider: Int, @ColorInt bubbleExpiringBackground: Int,
        @ColorInt bubbleExpiringPressedBackground: Int, @ColorInt bubbleArchivedNotifyLabelColor: Int
    ) : this(
        linkMessagePrivateMark, attach, text, link, placeholder, textOverBackground, mediaTime, footer, authorName,
        forwardedAuthorLineColor, forwardedSeparatorLineColor, buttonBackground, bubbleArchivedNotifyLabelColor,
        bubbleBackground, bubbleBackground, text, bubbleBackground, bubbleBackground, bubbleBackground, bubbleBackground,
        bubblePressedBackground, bubbleBackground, bubbleBackground, bubbleDivider
    )

    /**
     * The checks run in order. Outgoing messages return first and never look at position, isFirst
     * or isLast. For incoming ones the first-in-group case beats isLast, and each pair splits on
     * isRead. For example, isOut false, isRead true, position 3, isFirst false and isLast true
     * give slot 19. With the named-colour constructor, slots 13, 14, 16 to 19, 21 and 22 all hold
     * bubbleBackground, so every branch returns that colour.
     */
    @ColorInt
    fun pickColor(isOut: Boolean, isRead: Boolean, position: Int, isFirst: Boolean, isLast: Boolean): Int =
        when {
            isOut && isRead -> bubbleColor22
            isOut -> bubbleColor21
            // The first-in-group branch needs position == 0 as well as isFirst, so a first bubble
            // at any other position falls through to the isLast or plain branches.
            position == 0 && isFirst && isRead -> bubbleColor17
            position == 0 && isFirst -> bubbleColor16
            isLast && isRead -> bubbleColor19
            isLast -> bubbleColor18
            isRead -> bubbleColor14
            else -> bubbleColor13
        }

    /**
     * The write order is the wire format, and CREATOR reads by position. Inserting, removing or
     * reordering a slot here must be mirrored there, or data written in the old order is read into
     * the wrong slots.
     */
    override fun serializeTo(s: Serializer) {
        s.writeInt(bubbleColor0)
        s.writeInt(bubbleColor1)
        s.writeInt(bubbleColor2)
        s.writeInt(bubbleColor3)
        s.writeInt(bubbleColor4)
        s.writeInt(bubbleColor5)
        s.writeInt(bubbleColor6)
        s.writeInt(bubbleColor7)
        s.writeInt(bubbleColor8)
        s.writeInt(bubbleColor9)
        s.writeInt(bubbleColor10)
        s.writeInt(bubbleColor11)
        s.writeInt(bubbleColor12)
        s.writeInt(bubbleColor13)
        s.writeInt(bubbleColor14)
        s.writeInt(bubbleColor15)
        s.writeInt(bubbleColor16)
        // Slot 17 is not written, so the stream holds 23 ints.
        s.writeInt(bubbleColor18)
        s.writeInt(bubbleColor19)
        s.writeInt(bubbleColor20)
        s.writeInt(bubbleColor21)
        s.writeInt(bubbleColor22)
        s.writeInt(bubbleColor23)
    }

    companion object {
        @JvmField
        val CREATOR: Serializer.Creator<BubbleColors> = object : Serializer.Creator<BubbleColors>() {
            // Reads 23 ints into slots 0–16 and 18–23. Slot 17 takes slot 16's value, as a bubble
            // has one background whether read or not.
            override fun createFromSerializer(s: Serializer): BubbleColors {
                // Kotlin evaluates the arguments left to right, so the also on the seventeenth
                // read stores that value here before it is passed again as slot 17.
                var color16 = 0
                return BubbleColors(
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt().also { color16 = it },
                color16,    // bubbleColor17 не сериализуется
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt(),
                s.readInt()
            )
            }

            override fun newArray(size: Int) = arrayOfNulls<BubbleColors>(size)
        }
    }

}
