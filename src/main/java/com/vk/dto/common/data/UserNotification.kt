/*
 * parse builds a notification from one object: the texts and layout come from the top level, the
 * button's label and style from "button", and what the button does from that button's nested
 * "action". Keys that are absent leave their fields null. processed and local start false and are
 * left for the caller to set.
 */
package com.vk.dto.common.data

import com.vk.dto.common.Action
import com.vk.dto.common.NotificationImage
import com.vk.dto.user.UserProfile
import org.json.JSONObject

/**
 * A notice the server puts at the top of the feed (newsfeed.get's notifications): its texts, picture,
 * the users it names, its button and what the button does, and the layout it is shown in.
 */
class UserNotification(val id: String?) {
    /** The server took the user's answer to the notice. */
    var processed = false

    var title: String? = null
    var text: String? = null
    var buttonText: String? = null
    var footerText: String? = null
    /**
     * Null when the JSON has no "users" array; an empty array gives an empty list.
     */
    var users: List<UserProfile>? = null
    var image: NotificationImage? = null

    /** "app", "info", "banner", "new_post" or "compact". */
    var layoutType: String? = null

    /** "cell", "primary", "secondary" or "btn_new_post". */
    var buttonType: String? = null

    /** "open_url", "enable_top_newsfeed" or "contacts_sync". */
    var buttonAction: String? = null
    /**
     * Set only when the button's action object has a "url".
     */
    var buttonUrl: String? = null
    var buttonUrlTarget: String? = null

    /** Made by the app itself: hiding it tells the server nothing. */
    var local = false

    /** What closing the notice also does (a tip about where the closed thing is). */
    var closeAction: Action? = null

    /** The picture at least [width] px wide (else the largest). */
    fun getImage(width: Int): NotificationImage.ImageInfo? = image?.getImageByWidth(width)

    companion object {
        // Each optString passes null as its fallback, so missing keys give null fields rather than
        // empty strings.
        @JvmStatic
        fun parse(json: JSONObject): UserNotification = UserNotification(json.optString("id", null)).apply {
            title = json.optString("title", null)
            text = json.optString("message", null)
            footerText = json.optString("footer", null)
            layoutType = json.optString("layout", null)
            image = NotificationImage.parse(json.optJSONArray("image"))
            // With no button object, all five button fields stay null. A button without "action"
            // sets only its text and style.
            json.optJSONObject("button")?.let { button ->
                buttonText = button.optString("title", null)
                buttonType = button.optString("style", null)
                button.optJSONObject("action")?.let { action ->
                    buttonAction = action.optString("type", null)
                    buttonUrl = action.optString("url", null)
                    buttonUrlTarget = action.optString("target", null)
                }
            }
            // Every entry must be an object: getJSONObject throws otherwise, and the whole parse
            // fails.
            json.optJSONArray("users")?.let { list ->
                users = (0 until list.length()).map { UserProfile(list.getJSONObject(it)) }
            }
        }
    }
}
