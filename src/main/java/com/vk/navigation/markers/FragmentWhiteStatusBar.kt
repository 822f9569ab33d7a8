package com.vk.navigation.markers

/**
 * Marks a screen that the main activity shows with a light status bar.
 */
interface FragmentWhiteStatusBar
