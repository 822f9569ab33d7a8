package com.vk.dto.common.actions

/** A block's action that opens [url]. */
class ActionOpenUrl(val url: String)
