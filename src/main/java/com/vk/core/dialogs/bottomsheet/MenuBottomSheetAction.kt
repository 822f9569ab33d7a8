package com.vk.core.dialogs.bottomsheet

/** One row of a menu sheet: its id (what a tap does), icon, title and place in the menu. */
data class MenuBottomSheetAction(
    val id: Int,
    val icon: Int = 0,
    val title: Int,
    val order: Int = 0
)
