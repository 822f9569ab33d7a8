package com.vk.dto.discover.carousel

import com.vk.dto.common.ButtonAction

/** The "more" button of a carousel: its title and what it opens. */
class CarouselButton(val title: String?, val action: ButtonAction?)
