package com.vk.dto.stickers

/** One entry of the stickers' dictionary: the words it answers to and the stickers suggested for them. */
class StickersDictionaryItem(val words: List<String>, val stickers: List<StickerItem?>)
