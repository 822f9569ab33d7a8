package com.vk.im.ui.components.msg_search.vc

/** The "recent" title above the recently written dialogs, with its clear button. */
object RecentTitleItem : MsgSearchListItem

/** The "search in messages" row. */
object SearchInMsgsItem : MsgSearchListItem
