package com.vk.navigation.markers

/**
 * Marks a screen (or its Navigator) that the main activity shows with its bottom menu bar hidden.
 */
interface FragmentWithoutBottomMenuBar
