package com.vk.dto.common

data class City(val id: Int, val title: String?)
