/*
 * Pairs a recommended profile's button icon with its link; Link's title is private and read
 * through getTitle.
 */
package com.vk.dto.common

/** A button of a recommended profile: its [icon] name and its [link] (title, style, action). */
class ActionButton(val icon: String?, val link: Link) {

    /** What the button says and does; style "primary" is a wide button with its title, others an icon. */
    class Link(private val title: String?, val style: String?, val action: Action?) {
        fun getTitle(): String? = title
    }
}
