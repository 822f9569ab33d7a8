/*
 * Declares the host-app services that the messaging screens depend on, grouped into small
 * interfaces that one implementation hands out through accessor methods. Screens reach it through
 * ImBridge.instance(), so every call goes to whichever implementation is set at that moment. None
 * of the accessors says whether it returns a shared or a fresh object.
 */
package com.vk.im.ui.bridges

import android.content.Context
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.media.audio.AudioPlayer

/**
 * What the messaging screens need from the host app, in groups: each group is a small bridge that
 * the app hands out. The app sets its implementation in [imBridge] at start.
 */
interface ImBridge {

    /** The messaging features the app has switched on. */
    interface Features {
        /** Whether the app shows the dialogs list's header block (the business-notify entry). */
        fun isEnabled(): Boolean
    }

    /** Opens links, mail addresses and phone numbers found in messages. */
    interface Links {
        /**
         * Each opener gets the raw text found in the message and the context to start from.
         */
        fun openLink(context: Context, url: String)
        fun openMail(context: Context, email: String)
        fun dial(context: Context, phone: String)
    }

    /** Shares an attachment with others. */
    interface Sharing {
        fun share(context: Context, attach: Attach)
    }

    /** Opens an item of the site by its kind ("poll", "board_poll" ...), id and owner. */
    interface Content {
        /**
         * type picks what kind of item to open; id and ownerId together identify it.
         */
        fun open(context: Context, type: String, id: Int, ownerId: Int)
    }

    /** Plays a video attachment found in a dialog [peerId]. */
    interface VideoPlayer {
        fun open(context: Context, attach: Attach, peerId: Int)
    }

    /** The user's video albums, to put a video in. */
    interface VideoAlbums {
        fun addToAlbum(context: Context, video: AttachVideo)
    }

    /** Sets a chat member's admin rights. */
    interface Members {
        /**
         * ref names where the change was started from; isAdmin is the state passed to the app.
         */
        fun setAdmin(context: Context, memberId: Int, ref: String, isAdmin: Boolean)
    }

    /** The business notifications: their strip in a chat and the service page that it opens. */
    interface BusinessNotify {
        /** Whether the app shows a dialog's business notifications. */
        fun isEnabled(): Boolean

        /** Opens the notifications' service page for [info], told it was opened from [ref]. */
        fun open(context: Context, info: BusinessNotifyInfo, ref: String)
    }

    /**
     * These accessors have no default body, so an implementation must supply every group.
     */
    fun features(): Features

    fun businessNotify(): BusinessNotify

    fun sharing(): Sharing

    fun content(): Content

    fun links(): Links

    /** Opens a link attachment (the attachment history's links). */
    fun getLinkBridge(): ImLinkBridge

    /** The player of music attachments. */
    fun getAudioPlayer(): AudioPlayer

    fun videoPlayer(): VideoPlayer

    fun videoAlbums(): VideoAlbums

    fun getMembersBridge(): Members

    /** The way to the messaging screens (the messages list, a chat). */
    fun messagesBridge(): ImNavigationBridge

    /** The way to users' pages. */
    fun usersBridge(): com.vk.bridges.UsersBridge

    /** The player of voice messages just recorded (the composer's preview). */
    fun audioMsgPlayer(): com.vk.im.ui.r.a.AudioMsgPlayer

    /**
     * JvmStatic lets Java call ImBridge.instance() directly; it reads imBridge on each call and
     * keeps no copy of its own.
     */
    companion object {
        /** The bridge that the app has set. */
        @JvmStatic
        fun instance(): ImBridge = imBridge
    }
}
