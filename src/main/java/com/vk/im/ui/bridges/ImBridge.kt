package com.vk.im.ui.bridges

import android.content.Context
import com.vk.im.engine.models.attaches.Attach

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
        fun open(context: Context, type: String, id: Int, ownerId: Int)
    }

    fun features(): Features

    fun sharing(): Sharing

    fun content(): Content

    fun links(): Links

    /** The way to the messaging screens (the messages list, a chat). */
    fun messagesBridge(): ImNavigationBridge

    /** The way to users' pages. */
    fun usersBridge(): com.vk.bridges.UsersBridge

    companion object {
        /** The bridge that the app has set. */
        @JvmStatic
        fun instance(): ImBridge = imBridge
    }
}
