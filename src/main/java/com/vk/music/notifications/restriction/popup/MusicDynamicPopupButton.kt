package com.vk.music.notifications.restriction.popup

/** A popup button: its text, and either its own action or a link that it opens. */
data class MusicDynamicPopupButton(
    val text: String?,
    val link: String? = null,
    val onPrimaryClicked: (() -> Unit)? = null
)
