package com.vk.im.ui.components.viewcontrollers.msg_list

/** Where the message list stood: the stable id of the row at the bottom and its offset from the list's bottom. */
data class ScrollParams(val itemId: Long, val offset: Int)
