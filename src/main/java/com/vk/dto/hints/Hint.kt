package com.vk.dto.hints

/** A one-time tip: its [id], [title] and [description]. */
class Hint(val id: String, val title: String?, val description: String?)
