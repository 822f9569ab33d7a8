package com.vk.dto.actionlinks

/** The action links an owner may choose from for a video or a broadcast. */
class ActionLinks(val links: List<ActionLink>?)
