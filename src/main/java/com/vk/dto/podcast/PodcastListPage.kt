package com.vk.dto.podcast

import com.vk.dto.common.data.VKList
import com.vk.dto.music.MusicTrack

/** The first page of a podcast's episode list: the podcast's [title] and [image], and the episodes. */
class PodcastListPage(val title: String?, val image: String?, val episodes: VKList<MusicTrack>)
