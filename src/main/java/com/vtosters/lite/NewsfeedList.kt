package com.vtosters.lite

/** One of the user's feed lists (the main feed is list 0). */
class NewsfeedList(val id: Int, val title: String)
