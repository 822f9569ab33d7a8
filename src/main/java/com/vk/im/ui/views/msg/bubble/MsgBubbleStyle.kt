/*
 * Maps each bubble part of a message to a theme attribute for the bubble drawable, a padding rect
 * and an optional tint mode, with one singleton per visual variant. The companion factories pick
 * the variant from the outgoing flag and an overlay flag: overlay yields a tinted style, otherwise
 * the default or light set applies, and simpleStyle yields styles with no drawable at all.
 * MsgBubbleDrawable resolves getDrawableRes through the theme and copies getPadding into its own
 * rect, so it never changes the shared Rect instances returned here.
 */
package com.vk.im.ui.views.msg.bubble

import android.graphics.PorterDuff
import android.graphics.Rect
import com.vk.core.util.Screen
import com.vk.im.ui.R
sealed class MsgBubbleStyle {
    /**
     * 0 means no drawable; MsgBubbleDrawable then clears its inner drawable, as happens for both
     * simple styles.
     */
    open fun getDrawableRes(part: MsgBubblePart): Int {
        return 0
    }

    /**
     * Returned rects are shared companion instances, so callers must copy rather than modify them.
     */
    abstract fun getPadding(part: MsgBubblePart): Rect
    /**
     * null means MsgBubbleDrawable applies no tint even when it is given a color.
     */
    open fun getTintMode(): PorterDuff.Mode? {
        return null
    }

    open fun isBubbleless(): Boolean {
        return false
    }

    /**
     * No style here overrides this, so it is false for every instance, including the tinted ones
     * returned for overlays.
     */
    open fun isOverlay(): Boolean {
        return false
    }

    /**
     * Default incoming bubble: FULL_TAIL and TOP_TAIL reuse the tail-less attributes, so this set
     * draws no separate tail shape.
     */
    private class DefaultIncomingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_in_def_full
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_in_def_top
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_in_def_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_in_def_bottom
            }
        }

        /**
         * Incoming padding is wider on the left (16dp) than on the right (8dp); the 8dp vertical
         * padding appears only on the group's outer edges: top for TOP, bottom for BOTTOM, both
         * for FULL, none for MIDDLE.
         */
        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> inFullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> inTopPadding
                MsgBubblePart.MIDDLE -> inMiddlePadding
                MsgBubblePart.BOTTOM -> inBottomPadding
            }
        }

        /**
         * SRC_IN keeps the drawable's alpha shape and replaces its colors with the tint, so the
         * bubble takes the given message color exactly.
         */
        override fun getTintMode(): PorterDuff.Mode? {
            return PorterDuff.Mode.SRC_IN
        }

        companion object {
            /**
             * The private constructor plus this instance make each style a singleton, reached only
             * through the outer companion factories.
             */
            val instance: DefaultIncomingStyle = DefaultIncomingStyle()
        }
    }

    /**
     * Outgoing mirror of the default incoming style, using the out_def attributes and the out
     * paddings that move the 16dp inset to the right side.
     */
    private class DefaultOutgoingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_out_def_full
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_out_def_top
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_out_def_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_out_def_bottom
            }
        }

        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> outFullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> outTopPadding
                MsgBubblePart.MIDDLE -> outMiddlePadding
                MsgBubblePart.BOTTOM -> outBottomPadding
            }
        }

        override fun getTintMode(): PorterDuff.Mode? {
            return PorterDuff.Mode.SRC_IN
        }

        companion object {
            val instance: DefaultOutgoingStyle = DefaultOutgoingStyle()
        }
    }

    /**
     * Light incoming variant with larger insets and no tint mode, so any color passed to
     * MsgBubbleDrawable is ignored and the themed drawable shows as it is.
     */
    private class LightIncomingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_in_light_full
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_in_light_top
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_in_light_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_in_light_bottom
            }
        }

        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> fullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> topPadding
                MsgBubblePart.MIDDLE -> middlePadding
                MsgBubblePart.BOTTOM -> bottomPadding
            }
        }

        companion object {
            /**
             * Evaluated once when the companion initialises; for example, fullPadding is 24dp left
             * and 12dp top, right and bottom, and TOP drops the bottom inset to 0.
             */
            private val fullPadding: Rect = Rect(Screen.dp(24), Screen.dp(12), Screen.dp(12), Screen.dp(12))
            private val topPadding: Rect = Rect(Screen.dp(24), Screen.dp(12), Screen.dp(12), 0)
            private val middlePadding: Rect = Rect(Screen.dp(24), 0, Screen.dp(12), 0)
            private val bottomPadding: Rect = Rect(Screen.dp(24), 0, Screen.dp(12), Screen.dp(12))
            val instance: LightIncomingStyle = LightIncomingStyle()
        }
    }

    /**
     * Light outgoing variant: the same as the light incoming one with the left and right insets
     * swapped, 12dp left and 24dp right.
     */
    private class LightOutgoingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_out_light_full
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_out_light_top
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_out_light_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_out_light_bottom
            }
        }

        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> fullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> topPadding
                MsgBubblePart.MIDDLE -> middlePadding
                MsgBubblePart.BOTTOM -> bottomPadding
            }
        }

        companion object {
            private val fullPadding: Rect = Rect(Screen.dp(12), Screen.dp(12), Screen.dp(24), Screen.dp(12))
            private val topPadding: Rect = Rect(Screen.dp(12), Screen.dp(12), Screen.dp(24), 0)
            private val middlePadding: Rect = Rect(Screen.dp(12), 0, Screen.dp(24), 0)
            private val bottomPadding: Rect = Rect(Screen.dp(12), 0, Screen.dp(24), Screen.dp(12))
            val instance: LightOutgoingStyle = LightOutgoingStyle()
        }
    }

    /**
     * Bubbleless outgoing style: getDrawableRes stays 0, so no background is drawn, and every part
     * shares one rect with only horizontal insets.
     */
    private class SimpleOutgoingStyle private constructor() : MsgBubbleStyle() {
        override fun getPadding(part: MsgBubblePart): Rect {
            return Companion.padding
        }

        override fun isBubbleless(): Boolean {
            return true
        }

        companion object {
            /**
             * 12dp left and 4dp right with no vertical padding; SimpleIncomingStyle mirrors this
             * as 4dp left and 12dp right.
             */
            private val padding: Rect = Rect(Screen.dp(12), 0, Screen.dp(4), 0)
            val instance: SimpleOutgoingStyle = SimpleOutgoingStyle()
        }
    }

    private class SimpleIncomingStyle private constructor() : MsgBubbleStyle() {
        override fun getPadding(part: MsgBubblePart): Rect {
            return Companion.padding
        }

        override fun isBubbleless(): Boolean {
            return true
        }

        companion object {
            private val padding = Rect(Screen.dp(4), 0, Screen.dp(12), 0)
            val instance: SimpleIncomingStyle = SimpleIncomingStyle()
        }
    }

    /**
     * Tinted incoming style used for overlays: unlike the default set, it maps FULL_TAIL and
     * TOP_TAIL to dedicated tail attributes while sharing the other default attributes.
     */
    private class TintedIncomingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL -> R.attr.vkim_msg_in_def_full
                MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_in_def_full_tail
                MsgBubblePart.TOP -> R.attr.vkim_msg_in_def_top
                MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_in_def_top_tail
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_in_def_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_in_def_bottom
            }
        }

        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> fullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> topPadding
                MsgBubblePart.MIDDLE -> middlePadding
                MsgBubblePart.BOTTOM -> bottomPadding
            }
        }

        /**
         * MULTIPLY multiplies the tint with the drawable's own colors, so shading in the drawable
         * stays visible instead of being replaced as it is with SRC_IN.
         */
        override fun getTintMode(): PorterDuff.Mode? {
            return PorterDuff.Mode.MULTIPLY
        }

        companion object {
            /**
             * Tighter insets than the default set: 6dp top and bottom on the outer edges, 15dp on
             * the left and 5dp on the right.
             */
            private val fullPadding: Rect = Rect(Screen.dp(15), Screen.dp(6), Screen.dp(5), Screen.dp(6))
            private val topPadding: Rect = Rect(Screen.dp(15), Screen.dp(6), Screen.dp(5), Screen.dp(0))
            private val middlePadding: Rect = Rect(Screen.dp(15), Screen.dp(0), Screen.dp(5), Screen.dp(0))
            private val bottomPadding: Rect = Rect(Screen.dp(15), Screen.dp(0), Screen.dp(5), Screen.dp(6))
            val instance: TintedIncomingStyle = TintedIncomingStyle()
        }
    }

    /**
     * Outgoing counterpart of the tinted incoming style, with out_def attributes and horizontal
     * insets swapped to 5dp left and 15dp right.
     */
    private class TintedOutgoingStyle private constructor() : MsgBubbleStyle() {

        override fun getDrawableRes(part: MsgBubblePart): Int {
            return when (part) {
                MsgBubblePart.FULL -> R.attr.vkim_msg_out_def_full
                MsgBubblePart.FULL_TAIL -> R.attr.vkim_msg_out_def_full_tail
                MsgBubblePart.TOP -> R.attr.vkim_msg_out_def_top
                MsgBubblePart.TOP_TAIL -> R.attr.vkim_msg_out_def_top_tail
                MsgBubblePart.MIDDLE -> R.attr.vkim_msg_out_def_mid
                MsgBubblePart.BOTTOM -> R.attr.vkim_msg_out_def_bottom
            }
        }

        override fun getPadding(part: MsgBubblePart): Rect {
            return when (part) {
                MsgBubblePart.FULL, MsgBubblePart.FULL_TAIL -> fullPadding
                MsgBubblePart.TOP, MsgBubblePart.TOP_TAIL -> topPadding
                MsgBubblePart.MIDDLE -> middlePadding
                MsgBubblePart.BOTTOM -> bottomPadding
            }
        }

        override fun getTintMode(): PorterDuff.Mode? {
            return PorterDuff.Mode.MULTIPLY
        }

        companion object {
            private val fullPadding: Rect = Rect(Screen.dp(5), Screen.dp(6), Screen.dp(15), Screen.dp(6))
            private val topPadding: Rect = Rect(Screen.dp(5), Screen.dp(6), Screen.dp(15), Screen.dp(0))
            private val middlePadding: Rect = Rect(Screen.dp(5), Screen.dp(0), Screen.dp(15), Screen.dp(0))
            private val bottomPadding: Rect = Rect(Screen.dp(5), Screen.dp(0), Screen.dp(15), Screen.dp(6))
            val instance: TintedOutgoingStyle = TintedOutgoingStyle()
        }
    }

    companion object {
        private val empty: Rect = Rect()
        /**
         * Shared paddings for both default styles, in left, top, right, bottom order; the out set
         * below mirrors the in set horizontally.
         */
        private val inFullPadding: Rect = Rect(Screen.dp(16), Screen.dp(8), Screen.dp(8), Screen.dp(8))
        private val inTopPadding: Rect = Rect(Screen.dp(16), Screen.dp(8), Screen.dp(8), Screen.dp(0))
        private val inMiddlePadding: Rect = Rect(Screen.dp(16), Screen.dp(0), Screen.dp(8), Screen.dp(0))
        private val inBottomPadding: Rect = Rect(Screen.dp(16), Screen.dp(0), Screen.dp(8), Screen.dp(8))

        private val outFullPadding: Rect = Rect(Screen.dp(8), Screen.dp(8), Screen.dp(16), Screen.dp(8))
        private val outTopPadding: Rect = Rect(Screen.dp(8), Screen.dp(8), Screen.dp(16), Screen.dp(0))
        private val outMiddlePadding: Rect = Rect(Screen.dp(8), Screen.dp(0), Screen.dp(16), Screen.dp(0))
        private val outBottomPadding: Rect = Rect(Screen.dp(8), Screen.dp(0), Screen.dp(16), Screen.dp(8))

        @JvmStatic
        fun simpleStyle(isOut: Boolean): MsgBubbleStyle {
            val instance = if (isOut) {
                SimpleOutgoingStyle.instance
            } else {
                SimpleIncomingStyle.instance
            }
            return instance
        }

        @JvmStatic
        fun lightStyle(isOut: Boolean, isOverlay: Boolean): MsgBubbleStyle {
            return if (isOverlay) {
                tintedStyle(isOut)
            } else if (isOut) {
                LightOutgoingStyle.instance
            } else {
                LightIncomingStyle.instance
            }
        }

        @JvmStatic
        fun defaultStyle(isOut: Boolean, isOverlay: Boolean): MsgBubbleStyle {
            return if (isOverlay) {
                tintedStyle(isOut)
            } else if (isOut) {
                DefaultOutgoingStyle.instance
            } else {
                DefaultIncomingStyle.instance
            }
        }

        /**
         * Both public factories use this for the overlay case, so light and default requests
         * return the same tinted instance over an overlay.
         */
        private fun tintedStyle(isOut: Boolean): MsgBubbleStyle {
            return if (isOut) {
                TintedOutgoingStyle.instance
            } else {
                TintedIncomingStyle.instance
            }
        }
    }
}
