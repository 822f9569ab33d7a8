package com.vk.dto.newsfeed

/** The background of a poster the user made from his own photo, as the server saved it: its [id] and [accessHash]. */
class SaveCustomPosterResponse(@JvmField val id: Int, @JvmField val accessHash: String?)
