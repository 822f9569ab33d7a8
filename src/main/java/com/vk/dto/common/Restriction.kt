package com.vk.dto.common

/** The notice that stands over content the user may not see as it is: its title and text. */
class Restriction(val title: String?, val text: String?)
