/*
 * Answers the messaging module's requests for links, content, players, members and users with the
 * app's own objects. Each sub-bridge is one object, made with the bridge and returned as is by its
 * getter, so callers always get the same instance. The players and the messages navigation are not
 * kept here. They are fetched from `ImRootBridgeHolder` and `ImUiModuleHolder` on each call, so
 * those holders must be filled before the first such call. Features, sharing, video albums and
 * members do nothing or answer false, and `AppStoriesBridge` answers every stories request with
 * nothing.
 */
package com.vtosters.lite.im

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.vk.bridges.LinksBridgeHolder
import com.vk.bridges.StoriesBridge
import com.vk.bridges.StoriesChangeListener
import com.vk.bridges.UsersBridge
import com.vk.bridges.UsersBridgeProvider
import com.vk.im.engine.models.attaches.Attach
import com.vk.im.engine.models.dialogs.BusinessNotifyInfo
import com.vk.im.ui.ImUiModuleHolder
import com.vk.im.engine.models.attaches.AttachLink
import com.vk.im.engine.models.attaches.AttachVideo
import com.vk.im.ui.bridges.ImBridge
import com.vk.im.ui.bridges.ImLinkBridge
import com.vk.im.ui.fragments.ChatInviteFragment
import com.vk.navigation.Navigator
import com.vk.im.ui.media.audio.AudioPlayer
import com.vk.im.ui.p.ImRootBridgeHolder
import com.vk.im.ui.bridges.ImNavigationBridge

/**
 * The app's side of the messaging screens' bridges: links open through the app's links bridge,
 * mail and phone numbers in the apps that take them.
 */
class AppImBridge : ImBridge {

    private val features = object : ImBridge.Features {
        // The app has no business-notify screen: the list's header block stays off.
        override fun isEnabled(): Boolean = false
    }

    private val links = object : ImBridge.Links {
        // Invite links are tested before the general links bridge, so they never reach it.
        override fun openLink(context: Context, url: String) {
            // A chat's invite link opens the invite (the chat's preview and "join").
            if (ChatInviteFragment.isInviteLink(url)) {
                Navigator(ChatInviteFragment::class.java).also { it.args.putString(ChatInviteFragment.LINK, url) }.open(context)
                return
            }
            // Every other address goes to the app's links bridge with `true` as the third
            // argument, as every call to it in these bridges passes.
            LinksBridgeHolder.get().openUrl(context, Uri.parse(url), true)
        }

        override fun openMail(context: Context, email: String) {
            // The address becomes a mailto URI, so only apps that handle sending mail answer this
            // `ACTION_SENDTO`.
            start(context, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email")))
        }

        override fun dial(context: Context, phone: String) {
            start(context, Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }

    // The app has no share sheet for attachments: nothing is shared.
    private val sharing = object : ImBridge.Sharing {
        override fun share(context: Context, attach: Attach) {}
    }

    // The site's items open at their address (vk.com/poll-1_1), through the app's links bridge.
    private val content = object : ImBridge.Content {
        override fun open(context: Context, type: String, id: Int, ownerId: Int) {
            LinksBridgeHolder.get().openUrl(context, Uri.parse("https://vk.com/$type${ownerId}_$id"), true)
        }
    }

    /** A dialog's business notifications open their service page (its address with the last message and the referrer). */
    private val businessNotify = object : ImBridge.BusinessNotify {
        override fun isEnabled(): Boolean = true

        override fun open(context: Context, info: BusinessNotifyInfo, ref: String) {
            // Opening goes to the messaging module's own navigation, taken from `ImUiModuleHolder`
            // when the call is made.
            ImUiModuleHolder.get().navigation.openBusinessNotify(context, info, ref)
        }
    }

    override fun features(): ImBridge.Features = features

    override fun businessNotify(): ImBridge.BusinessNotify = businessNotify

    override fun sharing(): ImBridge.Sharing = sharing

    override fun content(): ImBridge.Content = content

    /** A link attachment opens as the link it holds. */
    private val linkBridge = object : ImLinkBridge {
        override fun openLink(context: Context, attach: AttachLink, ref: String?, source: String?, peerId: Int?, msgVkId: Int?) {
            // An empty address is ignored. Any other address goes through `links.openLink`, so an
            // invite link inside an attachment also opens the invite.
            if (attach.url.isNotEmpty()) links.openLink(context, attach.url)
        }
    }

    private val videoPlayer = object : ImBridge.VideoPlayer {
        override fun open(context: Context, attach: Attach, peerId: Int) {
            // Only video attachments open, through the root bridge's video bridge; any other
            // attachment is ignored.
            if (attach is AttachVideo) ImRootBridgeHolder.getBridge().videoBridge.openVideo(context, attach)
        }
    }

    /** The app has no screen of the user's video albums: nothing opens. */
    private val videoAlbums = object : ImBridge.VideoAlbums {
        override fun addToAlbum(context: Context, video: AttachVideo) {}
    }

    /** The app has no way to make a member an admin (no screen, no such request): nothing changes. */
    private val members = object : ImBridge.Members {
        override fun setAdmin(context: Context, memberId: Int, ref: String, isAdmin: Boolean) {}
    }

    override fun getMembersBridge(): ImBridge.Members = members

    override fun getLinkBridge(): ImLinkBridge = linkBridge

    /**
     * Fetched from the root bridge on every call, so this bridge hands out the same player as the
     * root bridge's `getAudioPlayer`.
     */
    override fun getAudioPlayer(): AudioPlayer = ImRootBridgeHolder.getBridge().audioPlayer

    override fun videoPlayer(): ImBridge.VideoPlayer = videoPlayer

    override fun videoAlbums(): ImBridge.VideoAlbums = videoAlbums

    override fun links(): ImBridge.Links = links

    override fun messagesBridge(): ImNavigationBridge = ImUiModuleHolder.get().navigation

    override fun usersBridge(): UsersBridge = UsersBridgeProvider.get()

    /** The same player that the root bridge (AppImRootBridge) hands out. */
    override fun audioMsgPlayer(): com.vk.im.ui.r.a.AudioMsgPlayer = com.vk.im.ui.p.ImRootBridgeHolder.getBridge().audioMsgPlayer

    /**
     * When no app handles the intent, the `ActivityNotFoundException` is swallowed, so tapping a
     * mail address or a phone number then does nothing.
     */
    private fun start(context: Context, intent: Intent) {
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
        }
    }
}

/**
 * Stories are no part of this app: no owner has stories to show, so nothing opens and nothing
 * changes.
 */
class AppStoriesBridge : StoriesBridge {
    override fun hasStories(ownerId: Int, ref: String?): Boolean = false

    override fun openStories(context: Context, view: View, ownerId: Int, ref: String?) {}

    override fun addListener(listener: StoriesChangeListener) {}

    override fun removeListener(listener: StoriesChangeListener) {}
}
